/*
 * Robolectric tests for XExoPlayerActivity, the live channel screen, against a local
 * StandInServer. setUp sets the default time zone, stores a device id and clears the encoded MAC
 * and token so the activity opens its own portal session. It then builds the activity and waits
 * until ExoPlayer holds the first channel's stream; tearDown destroys the activity, stops the
 * server and restores the zone. The helpers drive the screen as a remote would: chooseCategory
 * fires the panel's selection listener and lets its delay pass, channelMenu selects a row and
 * presses menu, and playing reads the current media item's URI. AppConfig, ApiSession and AppState
 * are static and carry between tests, so setUp and useDevice reset what matters.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelCategory;
import app.cyvato.ui.ChannelEpg;
import app.cyvato.ui.store.FavouritesStore;

import com.shtv.familys23.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.TimeZone;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class XExoPlayerActivityTest {
    private StandInServer server;
    private ActivityController<XExoPlayerActivity> controller;
    private XExoPlayerActivity activity;
    /**
     * Read when the test object is built, before setUp replaces it, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // The stand-in's EPG runs on London time; the screen reads programme times on the device's clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        server = new StandInServer(0, "stubs/data/standin.json").start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        ApiClient.setEncodedMac(null);
        ApiSession.portal = "http://127.0.0.1:" + server.port() + "/stalker_portal/";
        // With no token the activity's first portal call opens a new session instead of reusing
        // one from an earlier test.
        ApiSession.token = null;
        AppConfig.portalPassword = "demo123";
        controller = Robolectric.buildActivity(XExoPlayerActivity.class).setup();
        activity = controller.get();
        // Matching stream=1 with the ampersand keeps it from also matching stream=10 or any longer
        // id.
        waitFor(() -> playing().contains("stream=1&"));
    }

    @After
    public void tearDown() {
        // The activity is taken through pause, stop and destroy so its player is released before
        // the server it streams from stops.
        controller.pause().stop().destroy();
        server.stop();
        TimeZone.setDefault(zone);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns an empty string when there is no player or no item, so the contains checks fail
     * instead of throwing.
     */
    private String playing() {
        return activity.exoPlayer == null || activity.exoPlayer.getCurrentMediaItem() == null ? ""
                : activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Picks a row of the category panel the way the D-pad does; the load starts once the choice settles. */
    private void chooseCategory(int row) {
        ListView panel = activity.categoryList;
        // The listener is called directly with a fresh row view; 800 ms of looper time covers the
        // delay before the load in these tests.
        panel.getOnItemSelectedListener().onItemSelected(panel, panel.getAdapter().getView(row, null, panel), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private Dialog channelMenu(int row) {
        // setSelection takes effect only after the looper idles, so the menu key then acts on that
        // row.
        activity.channelList.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Returns the last dialog shown; if the key opens none, an older dialog comes back, which
        // the favourites test checks with assertSame.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void categoriesLoadAndTheFirstChannelPlays() {
        ListView panel = activity.categoryList;
        // Six panel rows with Favourites second, and all six channels of the first category in the
        // adapter.
        assertEquals(6, panel.getAdapter().getCount());
        assertEquals("Favourites", panel.getAdapter().getItem(1));
        assertEquals("News One", activity.currentChannel.name);
        assertEquals(6, activity.channelAdapter.getCount());
    }

    /** Ends the device's session; the next portal call opens one for the given device. */
    static void useDevice(String mac) {
        // commit writes at once, so the next portal request already reads this id.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString("uniquemacidis", mac).commit();
        ApiClient.setEncodedMac(null);
        ApiSession.token = null;
    }

    /**
     * A lapsed device (profile status 1) and one asked to log in (status 2) are refused at their
     * first start, with no categories loaded before, and again at their second, when they already
     * hold a token.
     */
    @Test
    public void aLapsedDeviceGetsNoChannels() throws Exception {
        // The activity from setUp is destroyed and the saved categories emptied, so no earlier
        // load can fill the panel.
        controller.pause().stop().destroy();
        AppState.setCategories(new Vector<ChannelCategory>(), RuntimeEnvironment.getApplication());
        int starts = 0;
        for (int status = 1; status <= 2; status++) {
            // status + 1 gives the last digit: status 1 uses 00:1A:79:00:00:02 and status 2 uses
            // 00:1A:79:00:00:03, whose profiles report that status.
            useDevice("00:1A:79:00:00:0" + (status + 1));
            for (int start = 1; start <= 2; start++) {
                // starts counts builds, so the previous activity is destroyed on every pass but
                // the first, where it already was.
                if (starts++ > 0) controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(XExoPlayerActivity.class).setup();
                activity = controller.get();
                // The wait is on loadingCategories rather than on playback, since a refused device
                // never plays.
                waitFor(() -> !activity.loadingCategories);
                assertEquals(status, AppConfig.accountStatus);
                assertTrue(activity.downloadQueue.isEmpty());
                assertNull(activity.categoryList.getAdapter());
                assertEquals("", playing());
            }
        }
    }

    /** A login asked for while a channel's link is fetched gives it an empty link: the player is left as it was. */
    @Test
    public void aLoginAskedForWhileALinkIsFetchedPlaysNothingNew() throws Exception {
        useDevice("00:1A:79:00:00:03");
        // The click fetches World Report's link after useDevice ended the session, so the new
        // session is the one asked to log in.
        activity.channelList.performItemClick(null, 1, 1);
        waitFor(() -> "World Report".equals(activity.currentChannel.name));
        assertEquals(2, AppConfig.accountStatus);
        // The current channel has changed, yet the player still holds the first channel's stream.
        assertTrue(playing().contains("stream=1&"));
    }

    /** The player released by a pause comes back when the channel that was playing is chosen again. */
    @Test
    public void afterAPauseTheChannelThatWasPlayingPlaysAgainWhenChosen() throws Exception {
        controller.pause().resume();
        // Pausing released the player and resuming does not make a new one.
        assertNull(activity.exoPlayer);
        // The stand-in's stream does not decode; the replay its errors queued is dropped, so only the click plays.
        activity.handler.removeCallbacks(activity.retryRunnable);
        activity.channelList.performItemClick(null, 0, 0);
        waitFor(() -> playing().contains("stream=1&"));
    }

    @Test
    public void choosingACategoryPagesItsChannelsIn() throws Exception {
        // Row 3 is Sports with two channels; the count text ends in /2) once both are in.
        chooseCategory(3);
        assertEquals("Sports", activity.channelAdapter.category.title);
        waitFor(() -> activity.channelAdapter.category.channels.size() == 2);
        waitFor(() -> activity.channelsCountText.getText().toString().endsWith("/2)"));

        // The first page holds 3 of the 6 channels; the rows the list shows past it bring in the next.
        chooseCategory(0);
        waitFor(() -> activity.channelAdapter.category.channels.size() == 6);
        // All six channels are in by now, and row 4 comes from the second page.
        View row = activity.channelAdapter.getView(4, null, activity.channelList);
        assertEquals("Cartoon Hour", ((TextView) row.findViewById(R.id.chan_name)).getText().toString());
    }

    @Test
    public void favouritesRowAndTheChannelDialog() throws Exception {
        FavouritesStore store = new FavouritesStore(activity);
        // The second channel of the first category is saved under demo123, the password
        // AppConfig.portalPassword holds.
        store.add(activity.channelAdapter.category.channels.get(1), "demo123");
        chooseCategory(1);
        assertTrue(activity.inFavourites);
        assertEquals(1, activity.channelList.getAdapter().getCount());
        View row = activity.channelList.getAdapter().getView(0, null, activity.channelList);
        assertEquals("World Report", ((TextView) row.findViewById(R.id.chan_name)).getText().toString());
        // The number after the slash is the favourites count; it drops to 0 once the only
        // favourite is removed.
        assertEquals("(1/1)", activity.channelsCountText.getText().toString());

        Dialog menu = channelMenu(0);
        TextView favourite = menu.findViewById(R.id.movies_button);
        assertEquals("Remove From Favourites", favourite.getText().toString());
        favourite.performClick();
        assertFalse(menu.isShowing());
        assertEquals(0, store.getChannels("demo123").size());
        assertEquals("(1/0)", activity.channelsCountText.getText().toString());
        // With no favourite left, the menu key has no channel to act on.
        assertSame(menu, channelMenu(0));

        chooseCategory(0);
        // The category pages its channels in, so at least 3 is enough: row 2 needs only the first
        // page.
        waitFor(() -> activity.channelAdapter.category.channels.size() >= 3);
        menu = channelMenu(2);
        menu.findViewById(R.id.movies_button).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        // Row 2 of the first category is the channel with id 3, now stored as a favourite.
        assertTrue(store.isFavourite(3, "demo123"));
        menu = channelMenu(2);
        // Cancel closes the menu without touching the favourite.
        menu.findViewById(R.id.cancel_button).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void theFavouritesShowEachOnesProgrammeFromThePortal() throws Exception {
        FavouritesStore store = new FavouritesStore(activity);
        for (int i = 1; i < 3; i++) {
            Channel channel = activity.channelAdapter.category.channels.get(i);
            // A programme kept from when it was added is not what the favourites show.
            channel.subtitle = "Earlier programme";
            // The channel is stored with the changed subtitle, so matching the portal's programme
            // shows the rows were refreshed.
            store.add(channel, "demo123");
        }
        chooseCategory(1);
        ListView list = activity.channelList;
        for (int i = 0; i < 2; i++) {
            Channel favourite = (Channel) list.getAdapter().getItem(i);
            // The expected text is built from a separate EPG call for the channel's id with the
            // two spaces and dash the row adds; the wait lets the screen's own request fill the
            // row.
            String now = "  - " + ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, "" + favourite.id).programs.get(0).title;
            int row = i;
            waitFor(() -> now.equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.chan_epg)).getText().toString()));
        }
    }

    @Test
    public void aLockedCategoryAsksForThePin() throws Exception {
        // Row 5 is locked; choosing it opens the PIN dialog instead of loading channels.
        chooseCategory(5);
        Dialog pin = ShadowDialog.getLatestDialog();
        EditText field = pin.findViewById(R.id.lock_et);
        field.setText("1234");
        // A wrong PIN gives a toast and keeps the dialog open; 0000 closes it and loads the single
        // channel.
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());

        field.setText("0000");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(pin.isShowing());
        waitFor(() -> activity.channelAdapter.category.channels.size() == 1);
        assertEquals("Late Club", activity.channelAdapter.category.channels.get(0).name);
    }

    @Test
    public void channelUpAndDownInFullscreen() throws Exception {
        // A click on the video surface enters fullscreen, where up and down change channel.
        activity.surfaceView.performClick();
        assertTrue(activity.fullscreen);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Up moves from channel 1 to channel 2 and shows its info; down returns to channel 1.
        waitFor(() -> playing().contains("stream=2&"));
        assertEquals("World Report", activity.currentChannel.name);
        assertEquals(View.VISIBLE, activity.channelInfoLayout.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        waitFor(() -> playing().contains("stream=1&"));
    }

    @Test
    public void theGuideOpensForTheChannelAndPlaybackResumesOnReturn() throws Exception {
        ListView list = activity.channelList;
        // Selecting row 1 makes World Report the channel the guide key acts on, without playing
        // it.
        list.getOnItemSelectedListener().onItemSelected(list, null, 1, 1);
        activity.onKeyDown(AppConfig.keyGuide, new KeyEvent(KeyEvent.ACTION_DOWN, AppConfig.keyGuide));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The guide is started for a result with code 7; receiveResult later sends that intent
        // back to this activity.
        assertEquals(7, started.requestCode);
        assertEquals(TvGuideActivity.class.getName(), started.intent.getComponent().getClassName());
        Channel channel = (Channel) started.intent.getSerializableExtra("currentChannelObj");
        assertEquals("World Report", channel.name);

        TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, started.intent).setup().get();
        ChannelEpg epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, "2");
        // The guide is complete when it lists one row per programme of the same EPG, each row
        // ending with the title.
        waitFor(() -> guide.programmes.getCount() == epg.programs.size());
        assertTrue(guide.programmes.getItem(0).endsWith(epg.programs.get(0).title));

        // The channel dialog's guide button opens it the same way.
        channelMenu(1).findViewById(R.id.series_button).performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Pausing releases the player, and the cancelled guide result must bring the first channel
        // back.
        controller.pause();
        assertNull(activity.exoPlayer);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> playing().contains("stream=1&"));
    }

    @Test
    public void anEpgAnswerFillsTheShortEpgAndItsProgress() throws Exception {
        // Both the two short EPG entries and the programme title must be in before the progress is
        // read.
        waitFor(() -> activity.shortEpgAdapter.getCount() == 2 && activity.channelFullProgram.length() > 0);
        ChannelEpg.Program now = activity.currentChannel.epgInfo.programs.get(0);
        assertEquals(now.title, activity.channelFullProgram.getText().toString());
        assertEquals(now.durationSec / 60 + " Min", activity.curProgDuration.getText().toString());
        LocalTime clock = LocalTime.now(ZoneId.of("Europe/London"));
        LocalTime start = LocalTime.parse(now.startLabel);
        // Elapsed whole minutes times 6000 over the duration in seconds is a percentage: 30
        // minutes into a 3600 s programme gives 30 * 6000 / 3600 = 50. The tolerance of 1 covers
        // the minute turning between reads.
        long expected = (clock.toSecondOfDay() / 60 - start.toSecondOfDay() / 60) * 6000L / now.durationSec;
        assertTrue(Math.abs(activity.shortEpgProgress.getProgress() - expected) <= 1);
        assertEquals(activity.shortEpgProgress.getProgress(), activity.epgProgress.getProgress());
    }
}
