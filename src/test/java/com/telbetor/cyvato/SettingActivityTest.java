/*
 * Robolectric tests for the settings screen, whose menu entries swap panels into one frame and
 * update a header. setUp resets the request queue, points the app at the local server through
 * StartHome.pointAtStandIn, whose returned base later checks rely on, and stores a MAC address for
 * the info panel. Tests read the same preference files the panels write, through pref(), to see
 * what a panel stored. open() clicks a menu entry and returns whatever fragment then sits in the
 * container. Some flows end in delayed toasts, a restart or a process exit, which the tests reach
 * by idling the main looper for set times.
 */
package com.telbetor.cyvato;

import static com.telbetor.cyvato.StartHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.UpdateFragment;
import app.cyvato.ui.data.DbHelper;

import com.shtv.familys23.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Uses the application context rather than an activity, so preference reads and writes reach
     * the same named files the screen uses, whichever activity is live.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the local server, needed to predict the update download link.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        QueueHolder.initialize();
        base = StartHome.pointAtStandIn();
        // Stored before any screen is built, because the info panel shows this value.
        context.getSharedPreferences("Preferences", 0).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
    }

    private AppCompatActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static Fragment open(AppCompatActivity activity, int menuId) {
        activity.findViewById(menuId).performClick();
        // Idling lets work posted by the click, such as a fragment transaction, run before the
        // container is queried; without it the previous panel could still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container);
    }

    private String pref(String file, String key) {
        // Returns null when the key is absent, so an assert against a value also catches a write
        // that never happened.
        return context.getSharedPreferences(file, 0).getString(key, null);
    }

    @Test
    public void menuLoadsEachPanelWithItsHeader() {
        AppCompatActivity activity = settings();
        TextView header = activity.findViewById(R.id.current_option);
        // Before any click, the screen starts on the network panel with its header.
        assertEquals("WifiStatusFragment", activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container).getClass().getSimpleName());
        assertEquals("Network", header.getText().toString());
        Object[][] menu = {
                {R.id.main_screen_options_tv, "MainScreenOptionsFragment", "Main Screen Options"},
                {R.id.vod_options_tv, "VodStyleFragment", "VOD Screen Options"},
                {R.id.live_options_tv, "LiveOptionsFragment", "LIVE Screen Options"},
                {R.id.stbplayer_live, "LivePlayerFragment", "Choose Live Player"},
                {R.id.stb_background, "WallpaperFragment", "Change Main Wallpaper"},
                {R.id.update_tv, "UpdateFragment", "Check For Updates"},
                {R.id.appinfo_tv, "AppInfoFragment", "Application Info"},
                {R.id.clearcache_tv, "ClearCacheFragment", "Clear Application Cache"},
                {R.id.stbhw_tv, "StbHardwareFragment", "STB Hardware"},
                {R.id.stbmodel_tv, "StbModelFragment", "STB Model"},
                {R.id.stbplayer_tv, "PlayerSelectFragment", "Choose VOD Player"},
                {R.id.allsettings_tv, "AllSettingsFragment", "All Settings"},
                {R.id.manage_cat_tv, "HideCatFragment", "Manage Categories"},
                {R.id.parental_control_tv, "ParentalControlFragment", "Parental Control"},
                {R.id.user_account_tv, "LogoutFragment", "User Account"},
                {R.id.wifi_tv, "WifiStatusFragment", "Network"},
        };
        // Each entry must swap the panel and rewrite the header; the last row returns to the
        // starting panel, so switching back to it is covered too.
        for (Object[] entry : menu) {
            assertEquals(entry[1], open(activity, (Integer) entry[0]).getClass().getSimpleName());
            assertEquals(entry[2], header.getText().toString());
        }
        // Reopening the info panel must show the MAC address seeded in setUp.
        assertEquals("00:1A:79:00:00:01", ((TextView) open(activity, R.id.appinfo_tv).getView().findViewById(R.id.device_mac)).getText().toString());
    }

    @Test
    public void eachPanelReadsAndWritesItsPreference() {
        AppCompatActivity activity = settings();
        // menu entry, box clicked, box shown for the value stored before, file, key, stored before, stored after
        Object[][] panels = {
                {R.id.stbplayer_tv, R.id.android_player_checkbox, R.id.vlc_player_checkbox, "playerPreferences", "appplayer", "vodexoplayer", "vodvlcplayer"},
                {R.id.stbplayer_live, R.id.live_android_checkbox, R.id.live_exo_checkbox, "liveplayerPreferences", "liveappplayer", "liveexoplayer", "liveandroidplayer"},
                {R.id.vod_options_tv, R.id.list_checkbox, R.id.grid_checkbox, "vodPreferences", "vodstyle", "gridstyle", "liststyle"},
                {R.id.main_screen_options_tv, R.id.option_checkbox, 0, "MainScreenPreferences", "stbmainscreen", "", "stbmainscreenitalic"},
                {R.id.live_options_tv, R.id.option_checkbox, 0, "livetvPreferences", "tvlivestyle", "", "tvsmartstyle"},
                {R.id.stbmodel_tv, R.id.option_checkbox, 0, "Preferences", "stbmodelis", "", "mag250"},
                {R.id.stbhw_tv, R.id.option_checkbox, 0, "StbHwPreferences", "stbhwis", "", "hw17"},
                {R.id.stb_background, R.id.option_checkbox, 0, "backgroundPref", "backgroundis", "", "back113"},
        };
        for (Object[] p : panels) {
            // The value is stored before the panel opens, so the panel has to read it when it is
            // created; an empty seed leaves the clicked box unchecked on single-box panels.
            context.getSharedPreferences((String) p[3], 0).edit().putString((String) p[4], (String) p[5]).commit();
            View view = open(activity, (Integer) p[0]).getView();
            CheckBox clicked = view.findViewById((Integer) p[1]);
            assertFalse(clicked.isChecked());
            // Rows with a nonzero third column are two-way choices: the seeded value checks that
            // box, and clicking the other box unchecks it.
            if ((Integer) p[2] != 0) {
                assertTrue(((CheckBox) view.findViewById((Integer) p[2])).isChecked());
            }
            clicked.performClick();
            assertEquals(p[6], pref((String) p[3], (String) p[4]));
            if ((Integer) p[2] != 0) {
                assertFalse(((CheckBox) view.findViewById((Integer) p[2])).isChecked());
            }
            // Opening the panel afresh shows the clicked box checked, so the choice is read back
            // from the stored preference and not carried over from the old view.
            assertTrue(((CheckBox) open(activity, (Integer) p[0]).getView().findViewById((Integer) p[1])).isChecked());
        }
    }

    @Test
    public void parentalPinGuardsTheHideScreen() {
        AppCompatActivity activity = settings();
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
        View pinPanel = open(activity, R.id.parental_control_tv).getView();
        ((EditText) pinPanel.findViewById(R.id.parental_pin_et)).setText("4321");
        // Saving writes the PIN as portalpass in the main Preferences file, and the hide screen
        // checks entries against that value.
        pinPanel.findViewById(R.id.parental_save_btn).performClick();
        assertEquals("4321", pref("Preferences", "portalpass"));

        View hidePanel = open(activity, R.id.manage_cat_tv).getView();
        EditText pin = hidePanel.findViewById(R.id.parent_pass_et);
        View send = hidePanel.findViewById(R.id.req_send_button);
        // An empty field and a wrong PIN each give a toast and start nothing; only the saved PIN
        // opens the hide screen.
        send.performClick();
        assertEquals("Field cannot be empty", ShadowToast.getTextOfLatestToast());
        pin.setText("0000");
        send.performClick();
        assertEquals("Please enter correct parent password", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        pin.setText("4321");
        send.performClick();
        // A phone opens the phone screen.
        assertEquals(HideMobileCatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckShowsNoUpdateOrTheNewFile() throws Exception {
        AppCompatActivity activity = settings();
        // 1.1 gets no update while 1.0 gets one, matching the 1.1 file offered. The panel is
        // reopened for each version, so each check starts from a new fragment.
        for (String version : new String[]{"1.1", "1.0"}) {
            AppConfig.appVersion = version;
            final UpdateFragment fragment = (UpdateFragment) open(activity, R.id.update_tv);
            // The check is asynchronous; waiting for non-empty status text avoids reading the
            // result before the reply arrives.
            assertTrue(waitFor(() -> fragment.updateStatus.getText().length() > 0));
            if (version.equals("1.1")) {
                assertEquals("No update available", fragment.updateStatus.getText().toString());
                // With no update the download link stays empty; with one, it points to a file
                // under the server base.
                assertEquals("", fragment.apkUrl);
            } else {
                assertEquals("An update is available", fragment.updateStatus.getText().toString());
                assertEquals(base + "/files/familys23-1.1.apk", fragment.apkUrl);
            }
        }
    }

    @Test
    public void clearCacheNeedsThePasswordThenRemovesTheFiles() throws Exception {
        // The controller is kept so the activity can be torn down partway through the delayed work
        // later.
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        AppCompatActivity activity = screen.get();
        // One file in the cache dir and one in the files dir, so the test shows clearing reaches
        // both.
        File cached = new File(context.getCacheDir(), "c.tmp");
        File kept = new File(context.getFilesDir(), "f.tmp");
        assertTrue(cached.createNewFile() && kept.createNewFile());
        View panel = open(activity, R.id.clearcache_tv).getView();
        EditText password = panel.findViewById(R.id.clearcache_et);
        password.setText("1234");
        // A wrong password sets an error on the field and deletes nothing; the accepted one
        // removes both files.
        panel.findViewById(R.id.clear_cache_btn).performClick();
        assertEquals("Please Enter the Correct Password", password.getError().toString());
        assertTrue(kept.exists());
        password.setText("0000");
        panel.findViewById(R.id.clear_cache_btn).performClick();
        assertFalse(cached.exists() || kept.exists());
        // Leaving the screen before the 3 s are up still ends with the toasts.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Please Restart your box. Recommended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheLoginAndSchedulesTheRestart() {
        context.getSharedPreferences("loginauthprefs", 0).edit().putString("usernameauth", "demo").commit();
        AppCompatActivity activity = settings();
        View panel = open(activity, R.id.user_account_tv).getView();
        panel.findViewById(R.id.login_logout_btn).performClick();
        // Logout removes the login key at once; the restart message only appears after 2 s of
        // idling.
        assertFalse(context.getSharedPreferences("loginauthprefs", 0).contains("usernameauth"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Application Is Going To Restart....", shadowOf(dialog).getMessage().toString());
        // The last step ends the process after scheduling the restart: stop it there.
        SecurityManager before = System.getSecurityManager();
        // Only checkExit throws, turning the exit into an exception this test can catch.
        // checkPermission is emptied because the default check could refuse other operations,
        // including putting the old manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        // The exception is expected once the exit is reached, so it is swallowed, and the old
        // manager is restored whether or not it fired.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // The alarm scheduled before the exit must relaunch HomeActivity.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent restart = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals("com.telbetor.cyvato.HomeActivity", shadowOf(restart).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theFourthMenuKeyRefreshesTheVersion() {
        AppCompatActivity activity = settings();
        AppConfig.appVersion = "old";
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // Three menu presses leave the version alone and the fourth sets it to 1.0, so the press
        // count has to carry across separate key events.
        for (int i = 0; i < 3; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        }
        assertEquals("old", AppConfig.appVersion);
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals("1.0", AppConfig.appVersion);
    }

    @Test
    public void hidingACategoryTakesItOffTheHomeList() throws Exception {
        // Points the playlist at the local server with the same credentials; portalPassword serves
        // as the prefix of stored hidden-category names.
        AppConfig.playlistUrl = base;
        AppConfig.playlistUser = "demo";
        AppConfig.playlistPassword = "demo123";
        AppConfig.portalPassword = "http://playlist-a/";
        // The phone screen is built but held as HideCatActivity, so both screens share the
        // categoryList and rowNames fields used here.
        final HideCatActivity activity = Robolectric.buildActivity(HideMobileCatActivity.class).setup().get();
        // The nine categories load asynchronously; Kids is looked up by name, so the test does not
        // depend on its position.
        assertTrue(waitFor(() -> activity.categoryList.getCount() == 9));
        int kids = activity.rowNames.indexOf("Kids");
        ListView list = activity.categoryList;
        // A null view is enough for the click. The stored entry is prefixed with the current
        // playlist, so the same category name under another playlist stays shown.
        list.performItemClick(null, kids, kids);

        // HomeActivity keeps the categories whose playlist-prefixed name is not in catptable.
        Vector<String> hidden = new DbHelper(context).readTable("catptable");
        assertEquals(1, hidden.size());
        assertTrue(hidden.contains(AppConfig.portalPassword + "Kids"));
        assertFalse(hidden.contains("http://playlist-b/Kids"));

        // The TV screen, built afresh, reads the table and shows Kids checked; clicking it again
        // removes the entry and leaves the table empty.
        final HideCatActivity again = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        assertTrue(waitFor(() -> again.categoryList.getCount() == 9));
        assertTrue(again.categoryList.isItemChecked(kids));
        again.categoryList.performItemClick(null, kids, kids);
        assertTrue(new DbHelper(context).readTable("catptable").isEmpty());
    }
}
