/*
 * Robolectric tests for PlayerActivity and RadioPlayerActivity against a local StandInServer.
 * setUp points AppConfig and ApiSession at the server and opens a portal session with handshake
 * and getProfile before any activity exists, since the activities read these statics. tearDown
 * sets up the request queue again and stops the server. Video tests play local HLS playlists
 * written to a temporary folder and drive the player with key events and looper time. They then
 * check position, dialogs and retry flags on the activity's fields. The "playerintro" prefs decide
 * whether the intro dialog shows.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Context context;

    /** The stand-in answers the player API and the portal; the known device holds a portal session. */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, "stubs/data/standin.json").start();
        String base = "http://127.0.0.1:" + server.port();
        AppConfig.playlistUrl = base;
        AppConfig.portalName = base;
        AppConfig.playlistUser = "demo";
        AppConfig.playlistPassword = "demo123";
        ApiSession.portal = base + "/stalker_portal/";
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        // Clearing the encoded MAC makes ApiClient work it out again from the id just stored
        // rather than keep one from an earlier test.
        ApiClient.setEncodedMac(null);
        // The token from the handshake is needed by getProfile on the next line, so the handshake
        // must come first.
        ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
        ApiClient.getProfile(ApiSession.portal, null, ApiSession.token, context);
    }

    @After
    public void tearDown() {
        // QueueHolder.initialize runs after every test, so the next test begins with its request
        // queue set up anew.
        QueueHolder.initialize();
        server.stop();
    }

    /**
     * Same polling as StartHome.waitFor, but it fails the test instead of returning false once
     * about 10 s pass.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the looper clock without real waiting; the playback positions these tests check follow
     * this clock.
     */
    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A local HLS playlist of segments 10 s long. */
    private String playlist(int segments) throws Exception {
        File file = folder.newFile();
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < segments; i++) text.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        Files.write(file.toPath(), text.append("#EXT-X-ENDLIST\n").toString().getBytes());
        return Uri.fromFile(file).toString();
    }

    private PlayerActivity player(Intent intent) throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // The player counts as ready only when the video plays and retrying is set; a stream that
        // never plays fails this wait.
        waitFor(() -> activity.videoView.isPlaying() && activity.retrying);
        return activity;
    }

    private Intent intent(String url) {
        return new Intent(context, PlayerActivity.class).putExtra("url", url);
    }

    /**
     * Sends a full press, down then up, as a remote would.
     */
    private void press(PlayerActivity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void introShowsOnlyOnceAndTheUrlPlays() throws Exception {
        PlayerActivity first = player(intent(playlist(20)));
        assertTrue(first.introDialog.isShowing());
        assertEquals(200000, first.videoView.getDuration());
        // The first player marks the intro as seen, so a second player never creates the dialog
        // and the field stays null.
        assertNull(player(intent(playlist(20))).introDialog);
    }

    @Test
    public void seekKeysMoveForwardAndBackAndCenterTogglesPause() throws Exception {
        PlayerActivity activity = player(intent(playlist(20)));
        advance(50);
        for (int i = 0; i < 3; i++) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, activity.seekLayout.getVisibility());
        advance(3);
        // 3 s of playing and 30 s forward from 50 s, applied once the keys rest for 2 s.
        assertEquals(83000, activity.videoView.getCurrentPosition(), 100);
        assertEquals(View.GONE, activity.seekLayout.getVisibility());
        // Two left presses from 83 s, plus 3 s of play: 83 - 20 + 3 = 66 s, so each press moves 10
        // s, as the right presses did.
        for (int i = 0; i < 2; i++) press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        advance(3);
        assertEquals(66000, activity.videoView.getCurrentPosition(), 100);

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(activity.videoView.isPlaying());
        // Once the center key has paused playback, the play button is what resumes it.
        activity.playButton.performClick();
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void midPlayErrorsAreRetriedTwiceThenTheDialogShows() throws Exception {
        // Marking the intro as seen keeps its dialog out of ShadowDialog, so getLatestDialog can
        // only return the error dialog.
        context.getSharedPreferences("playerintro", 0).edit().putString("playerinfois", "yes").commit();
        PlayerActivity activity = player(intent(playlist(20)));
        // After 20 s of play the last position seen is at least 19500 ms, which the retry must
        // reopen at.
        advance(20);
        // The player reports an error it is not told was handled, then completion: the stream is
        // opened again at the last position seen.
        activity.onError(activity.ijkPlayer, 1, -1004);
        activity.onCompletion(activity.ijkPlayer);
        waitFor(() -> activity.videoView.isPlaying() && activity.retrying);
        assertEquals(activity.savedPosition, activity.videoView.getCurrentPosition());
        assertTrue(activity.savedPosition >= 19500);
        assertNull(ShadowDialog.getLatestDialog());

        // Two more errors leave a retry pending with no dialog; the third goes past the allowance
        // and the maintenance dialog shows.
        activity.onError(activity.ijkPlayer, 1, -1004);
        activity.onError(activity.ijkPlayer, 1, -1004);
        assertTrue(activity.retryPending);
        assertNull(ShadowDialog.getLatestDialog());
        activity.onError(activity.ijkPlayer, 1, -1004);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Under Maintenance. Please Try Later.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aStreamThatCannotOpenShowsTheDialogAtOnce() throws Exception {
        context.getSharedPreferences("playerintro", 0).edit().putString("playerinfois", "yes").commit();
        // The server has no file at this path; the activity is built directly, because the player
        // helper would wait for playback that never starts.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent(AppConfig.playlistUrl + "/missing.m3u8")).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(activity.playbackFailed);
    }

    @Test
    public void completionMovesToTheNextEpisodeOfTheSeason() throws Exception {
        // The intent names episode position 1 in a season list of two. The one-segment playlist
        // ends after 10 s, so advancing 11 s reaches completion. The next stream then comes from
        // the portal for cmd, with episodePosition reading 0 and a 12000 ms duration.
        Intent intent = intent(playlist(1)).putExtra("cmd", "/series/201/1").putExtra("epPos", 1)
                .putStringArrayListExtra("series", new ArrayList<>(Arrays.asList("1", "2")));
        PlayerActivity activity = player(intent);
        advance(11);
        waitFor(() -> activity.url.contains("/play/movie.php?stream=2011.") && activity.videoView.isPlaying());
        assertEquals(0, activity.episodePosition);
        assertEquals(12000, activity.videoView.getDuration());
    }

    @Test
    public void radioListFillsFromThePortalAndAChannelPlays() throws Exception {
        RadioPlayerActivity activity = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        // The adapter is set only when the portal's answer arrives, so its presence marks the load
        // as done.
        waitFor(() -> activity.channelList.getAdapter() != null);
        assertEquals(8, activity.channelList.getAdapter().getCount());
        assertEquals("City Radio", activity.channelItems.get(6).name);
        activity.channelList.performItemClick(null, 6, 6);
        waitFor(() -> activity.mediaPlayer.isPlaying());
        assertEquals("City Radio", activity.channelNameView.getText().toString());
        // Five looper seconds after the channel starts, durationView reads 0:04 in minutes and
        // seconds.
        advance(5);
        assertEquals("0:04", activity.durationView.getText().toString());
    }

    @Test
    public void aFailedRadioListIsLoggedAndLeavesTheList() throws Exception {
        // An address the test expects to fail to connect; the failure only reaches the log tagged
        // mylog, so the wait reads ShadowLog.
        AppConfig.playlistUrl = "http://127.0.0.1:1";
        RadioPlayerActivity activity = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        waitFor(() -> ShadowLog.getLogsForTag("mylog").stream().anyMatch(l -> l.msg.startsWith("Volley error : ")));
        assertNull(activity.channelList.getAdapter());
        assertTrue(activity.channelItems.isEmpty());
    }
}
