/*
 * Robolectric tests for SettingsActivity against a local StandInServer. Each test points AppConfig
 * at the server, stores a device id in the "Preferences" prefs, opens the screen and waits until
 * its two server rows arrive. Logins go through selectServer or a list click. They are judged by
 * the toast they raise, read back through ShadowToast, and by the AppConfig fields the login
 * fills. AppConfig is static and the server is shared, so state carries between tests, and
 * openScreen rebuilds the screen each time.
 */
package com.telbetor.cyvato;

import static com.telbetor.cyvato.StartHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.PlaylistEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    String base;
    SettingsActivity activity;

    @Before
    public void openScreen() throws Exception {
        base = StartHome.pointAtStandIn();
        // The device id is stored before the activity is built, since the screen reads it on
        // creation and deviceIdView is expected to show it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // setup only starts the requests; waitFor idles the main looper until both rows have come
        // back, and the setup fails after its roughly 10 s limit.
        assertTrue(waitFor(() -> activity.servers.size() == 2));
    }

    /**
     * Logs in with a fresh entry and returns the toast it raises; resetting ShadowToast first
     * keeps an older toast from being taken as this login's answer.
     */
    String login(String url, String username, String password) throws Exception {
        PlaylistEntry entry = new PlaylistEntry();
        entry.name = "Test";
        entry.url = url;
        entry.username = username;
        entry.password = password;
        ShadowToast.reset();
        activity.selectServer(entry);
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asks the adapter for a new row view each time, so the text read is what the adapter would
     * draw now rather than a cached row.
     */
    String row(int position, int id) {
        return ((TextView) activity.serverList.getAdapter().getView(position, null, activity.serverList)
                .findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDevicePlaylistsNotificationAndKey() {
        assertEquals("Home", row(0, android.R.id.text1));
        assertEquals("Old account", row(1, android.R.id.text1));
        assertEquals("Welcome", activity.notTitleView.getText().toString());
        assertEquals("Your playlists are ready.", activity.notContentView.getText().toString());
        assertEquals("482913", activity.deviceKeyView.getText().toString());
        assertEquals("00:1A:79:00:00:01", activity.deviceIdView.getText().toString());
        assertEquals("2030-12-31", AppConfig.expireDate);
    }

    @Test
    public void choosingAPlaylistLogsInAndShowsItsExpiry() throws Exception {
        ShadowToast.reset();
        activity.serverList.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("User Successfully Added...", ShadowToast.getTextOfLatestToast());
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // The expected expiry is formatted from the same instant with the same pattern, so the
        // check follows the default time zone instead of a fixed string.
        calendar.setTimeInMillis(1924992000000L);
        String expiry = DateFormat.format("EEEE dd, MMM yyyy", calendar).toString();
        assertEquals(expiry, row(0, android.R.id.text2));
        assertEquals(expiry, AppConfig.accountExpiry);
        assertEquals("demo", AppConfig.accountUser);
        assertEquals(base, AppConfig.portalName);
    }

    @Test
    public void eachFailureGivesItsOwnToast() throws Exception {
        assertEquals("Incorrect Username Or Password...", login(base, "demo", "wrong"));
        assertEquals("User Account Is Expired...", login(base, "lapsed", "lapsed123"));
        // The third login goes to an address the test expects to fail to connect, which must give
        // the generic error rather than either account message.
        assertEquals("Error Occurred...", login("http://127.0.0.1:1", "demo", "demo123"));
    }

    @Test
    public void aRedirectingPortalIsFollowedToItsHostAndPort() throws Exception {
        String moved = "http://localhost:" + StartHome.standIn.port();
        // The redirect sends the login on to moved; afterwards the portal address kept is only
        // scheme, host and port, without the /c/ path.
        assertEquals("User Successfully Added...", login(base + "/redirect?to=" + moved + "/c/", "demo", "demo123"));
        assertEquals(moved, AppConfig.playlistUrl);
        assertEquals(moved, AppConfig.portalPassword);
        assertEquals(moved, AppConfig.portalName);
        // A secure address without a port is on 443.
        login(base + "/redirect?to=https://localhost/c/", "demo", "demo123");
        assertEquals("https://localhost:443", AppConfig.playlistUrl);
    }
}
