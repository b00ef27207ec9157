/*
 * Checks the live list screens and the ExoPlayer screen directly, without HomeActivity. Before
 * each test a StandInServer is started on stubs/data/standin.json, AppConfig is pointed at it, and
 * the static category and stream caches are filled from its player API. After each test the server
 * stops and the caches are emptied, so the next test starts clean. The tests build screens with no
 * Intent, read the items their list adapters hold, and drive the ExoPlayer screen by calling the
 * player's own listeners through reflection.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoListener;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.LiveCategory;
import app.cyvato.ui.LiveStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private StandInServer server;

    /** Fills the caches from the stand-in's player API as HomeActivity does, with "For adults" hidden. */
    @Before
    public void loadLive() throws Exception {
        // The server is created with port 0, and its actual port is read back from server.port()
        // to build the portal address.
        server = new StandInServer(0, "stubs/data/standin.json").start();
        AppConfig.portalName = "http://127.0.0.1:" + server.port();
        AppConfig.playlistUser = "demo";
        AppConfig.playlistPassword = "demo123";
        JSONArray categories = playerApi("get_live_categories");
        for (int i = 0; i < categories.length(); ++i) {
            LiveCategory category = new LiveCategory();
            category.id = categories.getJSONObject(i).getString("category_id");
            category.name = categories.getJSONObject(i).getString("category_name");
            // Every category goes into LiveCategory.items by id, but For adults is left out of
            // CategoryStore.liveCategories.
            LiveCategory.items.put(category.id, category);
            if (!category.name.equals("For adults")) CategoryStore.liveCategories.add(category);
        }
        JSONArray streams = playerApi("get_live_streams");
        // LiveStream.add takes each stream's JSON object exactly as the API returned it.
        for (int i = 0; i < streams.length(); ++i) LiveStream.add(streams.getJSONObject(i));
    }

    @After
    public void clear() {
        server.stop();
        LiveCategory.items.clear();
        LiveStream.items.clear();
        CategoryStore.clearAll();
    }

    private JSONArray playerApi(String action) throws IOException, org.json.JSONException {
        // Username and password are fixed in the query and match the AppConfig values set in
        // loadLive.
        URL url = new URL(AppConfig.portalName + "/player_api.php?username=demo&password=demo123&action=" + action);
        // The whole response body is decoded as UTF-8 into one JSON array; a body that is not an
        // array throws JSONException.
        return new JSONArray(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static List<Object> listed(LiveListActivity activity) {
        // Collects the adapter's items in row order; on these screens they are the names the tests
        // compare.
        ListAdapter adapter = activity.streamList.getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) names.add(adapter.getItem(i));
        return names;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void liveScreensListTheShownStreamsAndCatchUpTheArchivedOnes() {
        // Seven names in the server's order; all four live screens, phone and TV, Exo and Ijk,
        // must list exactly these.
        List<Object> shown = Arrays.asList("News One", "World Report", "Sport Live", "Goal TV", "Cartoon Hour", "City Radio", "Jazz Waves");
        for (Class<? extends LiveListActivity> screen : Arrays.asList(XExoPlayerM3UActivity.class, ExoMobileChannelsActivity.class,
                IjkClassicTvPlayerActivity.class, IjkMobileTvSectionActivity.class)) {
            assertEquals(screen.getSimpleName(), shown, listed(Robolectric.buildActivity(screen).setup().get()));
        }
        // Catch Up keeps only the streams that have an archive.
        assertEquals(Arrays.asList("News One", "Sport Live"), listed(Robolectric.buildActivity(CatchUpTvActivity.class).setup().get()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void exoScreenPlaysTheChosenStreamAndActsOnPlayerEvents() throws Exception {
        XExoPlayerM3UActivity activity = Robolectric.buildActivity(XExoPlayerM3UActivity.class).setup().get();
        // Row 2 is the third stream, whose id is 3, hence 3.m3u8.
        activity.streamList.performItemClick(null, 2, 2);
        assertEquals(AppConfig.portalName + "/live/demo/demo123/3.m3u8",
                activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        // After a channel is chosen, the loading overlay stays up until the player shows a frame.
        assertEquals(View.VISIBLE, activity.loadingOverlay.getVisibility());

        // The first frame, as the player reports it to its video listeners, clears the overlay.
        for (VideoListener listener : (Set<VideoListener>) field(activity.player, "videoListeners")) {
            listener.onRenderedFirstFrame();
        }
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());

        // The ready state and errors, through the player's own event listeners, once the video format is known.
        ListenerSet<Player.EventListener> listeners = (ListenerSet<Player.EventListener>)
                field(field(activity.player, "player"), "listeners");
        // The format is set on both currentTrack and trackInfo before the ready event, and the
        // expected resolutionText comes from it: width 1920 and height 1080 give "1920 x 1080".
        activity.currentTrack.format = activity.trackInfo = new Format.Builder().setWidth(1920).setHeight(1080).setCodecs("HEVC").build();
        activity.loadingOverlay.setVisibility(View.VISIBLE);
        // sendEvent is given -1 as the event flag and calls the lambda on every registered
        // listener.
        listeners.sendEvent(-1, listener -> listener.onPlayerStateChanged(true, Player.STATE_READY));
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
        assertEquals("1920 x 1080", activity.resolutionText);

        activity.loadingOverlay.setVisibility(View.VISIBLE);
        // A source error shows the loading view at once; after two seconds of looper time both the
        // loading view and the overlay are hidden, so the screen's delayed clean-up must run
        // within that time.
        listeners.sendEvent(-1, listener -> listener.onPlayerError(ExoPlaybackException.createForSource(new IOException("gone"))));
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.GONE, activity.loadingOverlay.getVisibility());
    }
}
