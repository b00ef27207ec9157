/*
 * Runs ExoSmartTvPlayerActivity against a StandInServer serving stubs/data/standin.json. setUp
 * does what the host does before it opens the screen: it stores the MAC, handshakes for a token,
 * loads the profile and genres, registers the genres as categories and clears the shared channel
 * list. start launches the screen on a category position. playFirst waits for that category's
 * channels and clicks the first to play it. The tests then drive keys, item clicks, dialogs, PIN
 * entry and player callbacks, and check the current item, the stream URI and the on-screen fields.
 * tearDown destroys the last started screen before stopping the server.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelCategory;
import app.cyvato.ui.ExoPlayerEventListener;
import app.cyvato.ui.StalkerPlayListener;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.shtv.familys23.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExoSmartTvPlayerActivityTest {
    private StandInServer server;
    /**
     * Genres as fetched in setUp. catPos 1 opens the favourites list, so the genre at index k here
     * is opened with catPos k + 1 when k is at least 1.
     */
    private Vector<ChannelCategory> genres;
    /**
     * Holds the last started screen so tearDown can run it down. Tests that start a second screen
     * destroy the first one themselves.
     */
    private ActivityController<ExoSmartTvPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, "stubs/data/standin.json").start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        // The host names the portal and fetches its genres before starting the screen.
        ApiSession.portal = "http://127.0.0.1:" + server.port() + "/stalker_portal/";
        ApiClient.setEncodedMac(null);
        // The handshake token is stored in ApiSession and used by the profile, genre and channel
        // calls that follow.
        ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
        ApiClient.getProfile(ApiSession.portal, null, ApiSession.token, context);
        genres = ApiClient.getGenres(ApiSession.portal, null, ApiSession.token);
        AppState.setCategories(genres, context);
        // Left empty here. The login test fills it itself to act as a host that already loaded
        // every channel.
        AppState.allChannels.clear();
    }

    @After
    public void tearDown() {
        // Runs the screen down in lifecycle order before the server it talks to is stopped.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private ExoSmartTvPlayerActivity start(int catPos) {
        // catName is always "All" here. Only catPos chooses which list the screen loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoSmartTvPlayerActivity.class)
                .putExtra("catPos", catPos).putExtra("catName", "All");
        controller = Robolectric.buildActivity(ExoSmartTvPlayerActivity.class, intent).setup();
        return controller.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Same polling as in the channel screens' tests, about 10 s at most. This version asserts
        // the condition at the end, so a timeout fails right here.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        assertTrue(condition.getAsBoolean());
    }

    private static String uri(ExoSmartTvPlayerActivity a) {
        // The current media item's URI is the stream link the screen built. It is an empty string
        // when the portal gave no link.
        return a.mediaPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Loads the first category and plays its first channel; returns the screen. */
    private ExoSmartTvPlayerActivity playFirst() throws InterruptedException {
        final ExoSmartTvPlayerActivity a = start(0);
        // Waits until at least three channels are parsed and the list adapter shows all six rows,
        // then clicks.
        await(() -> a.channelItems.size() >= 3 && a.channelList.getAdapter().getCount() == 6);
        a.channelList.performItemClick(null, 0, 0);
        // The click plays asynchronously, so both the player and currentItem are awaited.
        await(() -> a.mediaPlayer != null && a.currentItem != null);
        return a;
    }

    @Test
    public void firstCategoryListsItsChannelsAndTheFirstPlays() throws Exception {
        final ExoSmartTvPlayerActivity a = playFirst();
        assertEquals("News One", a.currentItem.name);
        assertEquals(0, a.channelIndex);
        // The live link names its stream: stream=1 for News One here, and in later tests stream=2
        // for World Report and stream=6 for Late Club.
        assertTrue(uri(a), uri(a).contains("/play/live.php?stream=1&"));
        assertEquals("News One", a.nowPlayingName.getText().toString());
        // The channel's programme guide arrives and fills the now/next lines.
        await(() -> a.channelFullProgram.getText().length() > 0);
        assertTrue(a.nextProgramName.getText().length() > 0);
    }

    /** The portal asks the device to log in (profile status 2) when the screen opens a new session. */
    @Test
    public void aLoginAskedForGivesAnEmptyLinkAndEndsTheCategoryDownload() throws Exception {
        // The host has loaded every channel; then the device's session ends.
        AppState.addAllChannels(ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, genres.get(0), 0, 2));
        AppState.epgQueue.clear();
        // Switches the stored MAC to a device that the server answers with profile status 2.
        XExoPlayerActivityTest.useDevice("00:1A:79:00:00:03");
        final ExoSmartTvPlayerActivity a = start(0);
        // Row 1 is World Report. The click still sets currentItem, but the link comes back empty.
        a.channelList.performItemClick(null, 1, 1);
        await(() -> a.currentItem != null);
        assertEquals("World Report", a.currentItem.name);
        // accountStatus keeps the status from the profile answer, 2.
        assertEquals(2, AppConfig.accountStatus);
        assertEquals("", uri(a));

        // A genre not loaded yet asks for its first page, which the refused session ends.
        controller.pause().stop().destroy();
        // With the token cleared, the new screen must open its own session, which the server
        // refuses for this device.
        ApiSession.token = null;
        final ExoSmartTvPlayerActivity genre = start(2);
        // Waits until the download queue is drained and no download runs. The refused session
        // leaves this genre with no channels.
        await(() -> genre.downloadQueue.isEmpty() && !genre.downloadRunning);
        assertEquals(0, genre.channelItems.size());
    }

    @Test
    public void readyStateShowsTheResolutionAndAnErrorShowsTheInfoAndRetries() throws Exception {
        ExoSmartTvPlayerActivity a = playFirst();
        // The video renderer reports the stream's format to the player, then the player is ready.
        Field renderers = a.mediaPlayer.getClass().getDeclaredField("componentListener");
        renderers.setAccessible(true);
        ((VideoRendererEventListener) renderers.get(a.mediaPlayer)).onVideoInputFormatChanged(new Format.Builder().setWidth(1920).setHeight(1080).build(), null);
        ExoPlayerEventListener listener = new ExoPlayerEventListener(a);
        // 3 is ExoPlayer's STATE_READY. On it the listener shows the stored format as "width x
        // height".
        listener.onPlayerStateChanged(true, 3);
        assertEquals("1920 x 1080", a.channelResolution.getText().toString());

        // The stand-in's stream does not decode: the player's own errors, arriving at any moment,
        // would show the panel again. Released, it calls no listener any more.
        a.mediaPlayer.release();
        // The mini player view hides channelInfoLayout, and removing pending currentItemRefresher
        // runs means the only one left below is the one the error schedules.
        a.showMiniPlayer();
        a.handler.removeCallbacks(a.currentItemRefresher);
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
        listener.onPlayerError(ExoPlaybackException.createForSource(new IOException("stream lost")));
        assertEquals(View.VISIBLE, a.channelInfoLayout.getVisibility());
        // The error shows the info panel and schedules currentItemRefresher. Within two seconds of
        // looper time that run hides the panel again.
        assertTrue(a.handler.hasCallbacks(a.currentItemRefresher));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, a.channelInfoLayout.getVisibility());
    }

    @Test
    public void channelUpAndDownInFullScreenStepThroughTheList() throws Exception {
        final ExoSmartTvPlayerActivity a = playFirst();
        a.showFullScreenPlayer();
        // In full screen, up moves from index 0 to index 1 and plays stream 2, and down moves
        // back.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        await(() -> "World Report".equals(a.currentItem.name));
        assertEquals(1, a.channelIndex);
        assertTrue(uri(a).contains("stream=2&"));
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        await(() -> "News One".equals(a.currentItem.name));
        assertEquals(0, a.channelIndex);
        // At the first channel, down plays the current one again.
        a.playPreviousChannel();
        assertEquals(0, a.channelIndex);
    }

    @Test
    public void lockedCategoryAndLockedChannelAskForThePin() throws Exception {
        // Finds the first genre whose censored flag is not 0. The screen opens it at the offset
        // catPos.
        int adults = 0;
        while (genres.get(adults).censored == 0) adults++;
        final ExoSmartTvPlayerActivity a = start(adults + 1);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        // While the category PIN dialog is up, the list has no adapter, so no channels are shown
        // yet.
        assertEquals(null, a.channelList.getAdapter());
        ((EditText) pin.findViewById(R.id.lock_et)).setText("1234");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.lock_et)).setText(ApiClient.lockPin);
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(pin.isShowing());
        await(() -> a.channelItems.size() == 1);

        // Late Club is locked too: clicking it asks for the PIN before it plays.
        Channel late = a.channelItems.get(0);
        assertTrue(late.locked);
        a.channelList.performItemClick(null, 0, 0);
        Dialog channelPin = ShadowDialog.getLatestDialog();
        // Clicking the locked channel opens a second, separate PIN dialog, and nothing plays until
        // it is answered.
        assertTrue(channelPin != pin && channelPin.isShowing());
        assertEquals(null, a.currentItem);
        ((EditText) channelPin.findViewById(R.id.lock_et)).setText(ApiClient.lockPin);
        channelPin.findViewById(R.id.lock_ok_button).performClick();
        await(() -> a.currentItem == late && a.mediaPlayer != null);
        assertTrue(uri(a).contains("stream=6&"));
    }

    private Dialog openChannelDialog(ExoSmartTvPlayerActivity a, int position) {
        // The list takes focus and the row is selected before the menu key, which opens the dialog
        // for that row.
        a.channelList.requestFocusFromTouch();
        a.channelList.setSelection(position);
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void dialogTogglesAFavouriteAndRefreshesTheFavouritesList() throws Exception {
        final ExoSmartTvPlayerActivity a = start(0);
        await(() -> a.channelItems.size() >= 3);
        Channel first = a.channelItems.get(0);
        Dialog dialog = openChannelDialog(a, 0);
        // Adding from a category closes the dialog and records the id in two places: the database,
        // under the portal password, and AppState.favouriteIds.
        dialog.findViewById(R.id.movies_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.favouriteDb.isFavourite(first.id, AppConfig.portalPassword));
        assertTrue(AppState.favouriteIds.contains(first.id));
        // The first screen is destroyed here, so tearDown only has the favourites screen left to
        // run down.
        controller.pause().stop().destroy();

        // The favourites list (position 1) shows it; the dialog there removes it from the list.
        final ExoSmartTvPlayerActivity favourites = start(1);
        // catPos 1 puts the screen in favouritesMode, listing only the one saved channel.
        assertTrue(favourites.favouritesMode);
        assertEquals(1, favourites.channelList.getAdapter().getCount());
        dialog = openChannelDialog(favourites, 0);
        dialog.findViewById(R.id.movies_button).performClick();
        // In favourites mode removal takes the row off the list at once and clears the id from
        // both the database and favouriteIds.
        assertEquals(0, favourites.channelList.getAdapter().getCount());
        assertFalse(favourites.favouriteDb.isFavourite(first.id, AppConfig.portalPassword));
        assertFalse(AppState.favouriteIds.contains(first.id));
    }

    @Test
    public void guideButtonOpensTheGuideAndPlayResumesOnReturn() throws Exception {
        final ExoSmartTvPlayerActivity a = playFirst();
        Channel playing = a.currentItem;
        Dialog dialog = openChannelDialog(a, 0);
        dialog.findViewById(R.id.series_button).performClick();
        assertFalse(dialog.isShowing());
        Intent guide = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TvGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is opened for the playing channel, matched by id.
        assertEquals(playing.id, ((Channel) guide.getSerializableExtra("currentChannelObj")).id);

        controller.pause();
        // Pausing releases the player and leaves mediaPlayer null.
        assertEquals(null, a.mediaPlayer);
        // After a RESULT_OK return from the guide, resume builds a new player on the same stream=1
        // link.
        shadowOf(a).receiveResult(guide, android.app.Activity.RESULT_OK, null);
        controller.resume();
        await(() -> a.mediaPlayer != null);
        assertTrue(uri(a).contains("stream=1&"));
    }

    @Test
    public void tracksAreListedFromThePlayingStream() throws Exception {
        ExoSmartTvPlayerActivity a = playFirst();
        // The player maps the stream's track groups on its renderers, then draws the first frame.
        Renderer[] renderers = new DefaultRenderersFactory(a, 2).createRenderers(a.handler,
                new VideoRendererEventListener() { }, new AudioRendererEventListener() { }, cues -> { }, metadata -> { });
        RendererCapabilities[] capabilities = new RendererCapabilities[renderers.length];
        for (int i = 0; i < renderers.length; i++) capabilities[i] = renderers[i].getCapabilities();
        // Five groups: one video at 4000000 bit/s, English and German audio, French WebVTT text
        // and an English CEA-608 caption track.
        TrackGroupArray groups = new TrackGroupArray(group("video/avc", null, 4000000), group("audio/mp4a-latm", "en", 0),
                group("audio/mp4a-latm", "de", 0), group("text/vtt", "fr", 0), group("application/cea-608", "en", 0));
        // Activating the selection gives the selector its mapped track info. onRenderedFirstFrame
        // then reads that info into the screen's track lists.
        a.trackSelector.onSelectionActivated(a.trackSelector.selectTracks(capabilities, groups,
                new MediaSource.MediaPeriodId(new Object()), a.mediaPlayer.getCurrentTimeline()).info);
        new StalkerPlayListener(a).onRenderedFirstFrame();

        // Both audio groups are listed in group order and labelled by language, so German is
        // second.
        assertEquals(2, a.audioTracks.size());
        assertEquals("de", a.audioTracks.get(1).label);
        // Video tracks are labelled by average bitrate.
        assertEquals("4000000", a.videoTracks.get(0).label);
        // Closed captions are left out; a leading entry stands for "no subtitles".
        assertEquals(2, a.textTracks.size());
        // The leading text entry has renderer index -1. The French WebVTT track follows, and the
        // CEA-608 track is not listed.
        assertEquals(-1, a.textTracks.get(0).rendererIndex);
        assertEquals("fr", a.textTracks.get(1).label);
    }

    /**
     * Builds a group holding one format from mime type, language and average bitrate. Video passes
     * a null language.
     */
    private static TrackGroup group(String mime, String language, int bitrate) {
        return new TrackGroup(new Format.Builder()
                .setSampleMimeType(mime).setLanguage(language).setAverageBitrate(bitrate).build());
    }
}
