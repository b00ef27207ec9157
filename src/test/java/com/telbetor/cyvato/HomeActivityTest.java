/*
 * Drives HomeActivity under Robolectric against the server whose address StartHome.pointAtStandIn
 * returns. It checks the first-run hand-off to InstructionsActivity, the later-run home screen
 * (clock, network, weather, account, update offer), account refusals, the screen each section
 * opens, and the refresh after Playlists and Settings return. Every test starts from setUp, which
 * initializes the request queue, fetches the base address and commits the device MAC before any
 * activity is built. launch then seeds or omits the later-run marker and builds Home to the
 * resumed state. started pops launched intents one at a time, so successive clicks can be checked
 * in order.
 */
package com.telbetor.cyvato;

import static com.telbetor.cyvato.StartHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.PlaylistEntry;
import app.cyvato.ui.data.DbHelper;

import com.shtv.familys23.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class HomeActivityTest {
    /**
     * Base address for the current test, set in setUp; it is static so that the static helper hide
     * can prefix table rows with it.
     */
    static String base;
    Application app;

    /**
     * Order matters: the queue is initialized before the address is fetched, and the MAC is
     * committed before any test builds HomeActivity, which reads it on launch.
     */
    @Before
    public void setUp() throws Exception {
        QueueHolder.initialize();
        base = StartHome.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        setMac("00:1A:79:00:00:01");
    }

    void setMac(String mac) {
        // commit, not apply, so the value is written before the next line runs and an activity
        // built afterwards sees it. accountRefusals calls this again to overwrite the MAC written
        // in setUp.
        app.getSharedPreferences("Preferences", 0).edit().putString("uniquemacidis", mac).commit();
    }

    /**
     * With firstRun true no marker is written, so Home takes its first-run path; the first-run
     * test expects Home to write home_pref_1991 = "good" itself, finish, and start
     * InstructionsActivity. setup() takes the activity through create, start and resume before
     * returning.
     */
    HomeActivity launch(boolean firstRun) {
        if (!firstRun) {
            app.getSharedPreferences("home_prefs", 0).edit().putString("home_pref_1991", "good").commit();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /** A later run past its first half second, when the maker's endpoint and the lookups are asked. */
    HomeActivity launchAndCheck() {
        HomeActivity home = launch(false);
        // The main looper only advances when told to, so idling it for a second runs the work Home
        // posted with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    void loggedIn(String user, String password) {
        // Writes the static AppConfig fields as if a playlist were logged in, without going
        // through activatePlaylist; the section clicks in the tests below give different results
        // depending on the user and password set here.
        AppConfig.playlistUrl = base;
        AppConfig.portalPassword = base;
        AppConfig.playlistUser = user;
        AppConfig.playlistPassword = password;
    }

    /** Whether a picture's colour is the placeholder's (Glide's decoding may shift it by a step). */
    static boolean isColor(int expected, Drawable drawable) {
        // Anything other than a BitmapDrawable, such as a colour drawable, counts as a mismatch,
        // so a passing check also shows that a bitmap was set.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        int actual = ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is never compared. Each channel
        // may differ by at most 2: expected 0x1565C0 matches pixel 0xFF1666BF (each channel off by
        // 1) but not 0xFF1565C4 (blue off by 4).
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 255) - (actual >> shift & 255)) > 2) {
                return false;
            }
        }
        return true;
    }

    static String started(Activity activity) throws InterruptedException {
        // peek leaves the intent queued so the wait can poll it. get then removes it, so the next
        // call waits for a new launch instead of seeing this one again.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void hide(String table, String name) {
        // Opens a writable database through DbHelper and inserts one row whose name is base plus
        // the given name. The phone-sections test expects a row in this form to keep that category
        // out of CategoryStore. The name is bound as a parameter; the table name is concatenated
        // into the SQL.
        new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO " + table + " (name) VALUES (?)", new Object[]{base + name});
    }

    @Test
    public void firstRunSeedsPreferencesAndShowsTheDeviceKey() throws Exception {
        // With no later-run marker, the first-run branch seeds the live player, portal password
        // and marker preferences, then finishes Home.
        HomeActivity home = launch(true);
        assertEquals("liveexoplayer", app.getSharedPreferences("liveplayerPreferences", 0).getString("liveappplayer", ""));
        assertEquals("0000", app.getSharedPreferences("Preferences", 0).getString("portalpass", ""));
        assertEquals("good", app.getSharedPreferences("home_prefs", 0).getString("home_pref_1991", ""));
        assertTrue(home.isFinishing());

        // The intent Home started is built into InstructionsActivity, whose device key is filled
        // in asynchronously, hence the wait before it is read.
        Intent next = shadowOf(home).getNextStartedActivity();
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, next).setup().get();
        waitFor(() -> instructions.deviceKeyText.length() > 0);
        assertEquals("482913", instructions.deviceKeyText.getText().toString());
    }

    @Test
    public void laterRunShowsClockNetworkBackgroundWeatherAccountAndUpdate() throws Exception {
        // A connected Wi-Fi network is made the active one before launch, so the network icon
        // shows its connected picture when Home first checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        HomeActivity home = launchAndCheck();
        // The date is compared with today's date at assertion time; the time must be in a 12-hour
        // form such as 09:05 PM.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), home.dateTextView.getText().toString());
        assertTrue(home.timeTextView.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(isColor(0x1565C0, home.networkConImg.getDrawable()));

        // The account, the weather and the update offer come from separate requests in no fixed
        // order, so one wait covers all three before any of their fields are read.
        waitFor(() -> home.usernameText.length() > 0 && home.weatherCityText.length() > 0 && home.serverInfoDialog != null);
        assertEquals("demo", home.usernameText.getText().toString());
        assertEquals(DateFormat.format("EEEE dd, MMM yyyy", 1924992000000L).toString(), home.expiryText.getText().toString());
        assertEquals("London, GB", home.weatherCityText.getText().toString());
        assertEquals("Feels Like 13°C", home.weatherText.getText().toString());
        assertEquals("16°C", home.maxWeatherTempText.getText().toString());
        assertEquals("12°C", home.minWeatherTempText.getText().toString());
        assertTrue(isColor(0xF2C94C, home.weatherConImg.getDrawable()));
        assertTrue(isColor(0x2E4A6B, home.topLayout.getBackground()));
        // The server records each report it receives; a report carrying the MAC from setUp shows
        // that Home reported this device.
        assertTrue(StartHome.standIn.reports.stream().anyMatch(r -> r.get("macid").equals("00:1A:79:00:00:01")));

        // The update offer: "Later" closes it.
        assertTrue(home.serverInfoDialog.isShowing());
        // idle() runs what the click posted to the main looper before the dialog is checked.
        home.serverInfoDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.serverInfoDialog.isShowing());
    }

    @Test
    public void updateDownloadsOnceStorageIsGrantedAndAsksToInstall() throws Exception {
        HomeActivity home = launchAndCheck();
        waitFor(() -> home.serverInfoDialog != null);
        // Accepting the update first asks for storage permission with request code 4123 instead of
        // downloading at once.
        home.serverInfoDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4123, shadowOf(home).getLastRequestedPermission().requestCode);
        // Removes the activity the click queued, if any, so the later peek sees only the install
        // intent.
        shadowOf(home).getNextStartedActivity();

        // The permission is granted and package installs are allowed before the result is
        // delivered by hand with the same request code 4123; the download and install prompt
        // follow from that result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        home.onRequestPermissionsResult(4123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The install prompt is a VIEW intent typed as an Android package, whose data URI carries
        // the app's provider authority rather than a raw file path.
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.shtv.familys23.provider", install.getData().getAuthority());
        // The file saved as download/app.apk on external storage must match
        // stubs/data/files/familys23-1.1.apk, both read in full and compared as text.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/app.apk");
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/files/familys23-1.1.apk"))),
                new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void accountRefusals() throws Exception {
        // An unknown MAC replaces the one from setUp before launch, so the device lookup is
        // refused: Home shows the error toast and hides its connecting spinner.
        setMac("00:1A:79:00:00:99");
        HomeActivity home = launchAndCheck();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error Occurred...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.connecting_indicator).getVisibility());

        for (String[] account : new String[][]{{"lapsed", "lapsed123", "User Account Is Expired..."},
                {"demo", "wrong", "Incorrect Username Or Password..."}}) {
            // Clearing the toast record makes the wait below see only the toast this account
            // produces, not one left from the previous pass.
            ShadowToast.reset();
            PlaylistEntry entry = new PlaylistEntry();
            entry.url = base;
            entry.username = account[0];
            entry.password = account[1];
            // A refused account, whether expired or given a wrong password, gets its own toast and
            // leaves the username field empty.
            home.activatePlaylist(entry);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(account[2], ShadowToast.getTextOfLatestToast());
            assertEquals(0, home.usernameText.length());
        }
    }

    @Test
    public void aPortalMovedToASecureAddressWithoutAPortIsAskedOn443() throws Exception {
        HomeActivity home = launch(false);
        PlaylistEntry entry = new PlaylistEntry();
        entry.url = base + "/redirect?to=https://localhost/c/";
        home.activatePlaylist(entry);
        waitFor(() -> AppConfig.playlistUrl.startsWith("https"));
        assertEquals("https://localhost:443", AppConfig.playlistUrl);
    }

    @Test
    public void anExpiredAccountGetsNoListsAValidOneDoes() throws Exception {
        HomeActivity home = launch(false);
        loggedIn("lapsed", "lapsed123");
        home.tvLayout.performClick();
        // A condition that never holds makes waitFor use its whole wait, giving the refused load
        // time to finish before checking that nothing started and no categories were stored.
        waitFor(() -> false);
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        assertTrue(CategoryStore.liveCategories.isEmpty());

        loggedIn("demo", "demo123");
        home.tvLayout.performClick();
        assertEquals(ExoMobileChannelsActivity.class.getName(), started(home));
        // All five live categories are stored when none are hidden; compare four in the next test,
        // where Sports is hidden.
        assertEquals(5, CategoryStore.liveCategories.size());
    }

    @Test
    public void phoneSectionsLoadVisibleCategoriesAndOpenTheirScreens() throws Exception {
        // The hidden rows are written before launch so Home's category loads see them; Sports then
        // drops out of the live list and Drama leaves a single VOD category.
        hide("catptable", "Sports");
        hide("movieptable", "Drama");
        HomeActivity home = launch(false);
        loggedIn("demo", "demo123");

        home.tvLayout.performClick();
        assertEquals(ExoMobileChannelsActivity.class.getName(), started(home));
        assertEquals("[News, Kids, For adults, Radio]", CategoryStore.liveCategories.stream().map(c -> c.name).toList().toString());
        // The player preference is read at click time, so changing it between two clicks changes
        // which screen Live TV opens.
        app.getSharedPreferences("liveplayerPreferences", 0).edit().putString("liveappplayer", "liveandroidplayer").commit();
        home.tvLayout.performClick();
        assertEquals(IjkMobileTvSectionActivity.class.getName(), started(home));
        home.catchupLayout.performClick();
        assertEquals(CatchUpTvActivity.class.getName(), started(home));

        home.moviesLayout.performClick();
        assertEquals(MoviesMobileActivity.class.getName(), started(home));
        assertEquals(1, CategoryStore.vodCategories.size());
        home.seriesLayout.performClick();
        assertEquals(TvSeriesMobileActivity.class.getName(), started(home));
        assertEquals(2, CategoryStore.seriesCategories.size());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-tvdpi")
    public void tvSectionsOpenTheirScreens() throws Exception {
        // Besides the television qualifiers, the UiModeManager mode type is set to television
        // before launch; Home then opens the TV variant of each section instead of the phone one.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        HomeActivity home = launch(false);
        loggedIn("demo", "demo123");
        home.tvLayout.performClick();
        assertEquals(XExoPlayerM3UActivity.class.getName(), started(home));
        app.getSharedPreferences("liveplayerPreferences", 0).edit().putString("liveappplayer", "liveandroidplayer").commit();
        home.tvLayout.performClick();
        assertEquals(IjkClassicTvPlayerActivity.class.getName(), started(home));
        home.moviesLayout.performClick();
        assertEquals(MoviesOneActivity.class.getName(), started(home));
        home.seriesLayout.performClick();
        assertEquals(TvSeriesOneActivity.class.getName(), started(home));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void failedLoadHidesTheSpinner() throws Exception {
        HomeActivity home = launch(false);
        loggedIn("demo", "demo123");
        // A loopback address on port 1 replaces the logged-in URL after loggedIn, so the movie
        // load fails. The spinner shows at once on click and must be hidden again when the failure
        // arrives, with no screen started.
        AppConfig.playlistUrl = "http://127.0.0.1:1";
        View spinner = home.findViewById(R.id.connecting_indicator);
        home.moviesLayout.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void playlistsAndSettingsRefreshTheHomeScreenAndBackTwiceExits() throws Exception {
        HomeActivity home = launch(false);
        home.playlistLayout.performClick();
        // Playlists opens SettingsActivity; on RESULT_OK, Home fills the account fields from
        // AppConfig.accountUser and accountExpiry, which are set here before the result is
        // delivered.
        Intent playlists = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), playlists.getComponent().getClassName());
        AppConfig.accountUser = "demo";
        AppConfig.accountExpiry = "Unlimited";
        shadowOf(home).receiveResult(playlists, Activity.RESULT_OK, null);
        assertEquals("demo", home.usernameText.getText().toString());
        assertEquals("Unlimited", home.expiryText.getText().toString());

        home.settingsLayout.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The background preference changes before the Settings result, so Home applies the new
        // background on return; the picture loads asynchronously, hence the wait.
        app.getSharedPreferences("backgroundPref", 0).edit().putString("backgroundis", "back15").commit();
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        waitFor(() -> isColor(0x203040, home.topLayout.getBackground()));
        assertTrue(isColor(0x203040, home.topLayout.getBackground()));

        // The first back press only shows a toast and keeps Home open; the second one finishes it.
        home.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
