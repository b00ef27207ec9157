/*
 * Drives the portal series grid when the portal serves one item per page: setUp copies
 * standin.json with max_page_items changed from 3 to 1, so each grid item, episode or search
 * result after the first needs its own page load. grid() builds TvSeriesNewGridActivity and makes
 * the first selection, season() opens a series and its first season's detail screen, and play()
 * starts an episode in PlayerActivity. Tests chain these steps, then advance virtual time to see
 * one episode follow another. Waits use SeriesGridTest.waitFor, which idles the main looper and
 * asserts, while advance() moves the clock.
 */
package com.telbetor.cyvato;

import static com.telbetor.cyvato.SeriesGridTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.SeasonItem;
import app.player.core.Movie;

import com.shtv.familys23.R;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Vector;

import stub.server.StandInServer;

/** The portal series grid's seasons, episodes, player, history and search, one item a page. */
@RunWith(RobolectricTestRunner.class)
public class PortalSeriesTest {
    /**
     * TemporaryFolder gives each test its own edited data file and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFile();
        // replace needs that exact text; if standin.json spelled it differently, nothing would
        // change and the page size would stay as it is.
        Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/data/standin.json")))
                .replace("\"max_page_items\": 3", "\"max_page_items\": 1").getBytes());
        server = new StandInServer(0, data.getPath()).start();
        // Session state is static: the portal points at this test's port, and the token and
        // encoded MAC are cleared so nothing from an earlier test is reused.
        ApiSession.portal = "http://127.0.0.1:" + server.port() + "/stalker_portal/";
        ApiSession.token = null;
        ApiClient.setEncodedMac(null);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        context.getSharedPreferences("playerintro", 0).edit().putString("playerinfois", "yes").commit();
        // Starts from an empty category list.
        AppState.setCategories(new Vector(), context);
        // portalPassword holds the portal address; SeriesGridTest passes the same value to
        // favouriteStore.add.
        AppConfig.portalPassword = ApiSession.portal;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void advance(int seconds) {
        // Moves the main looper's virtual clock without any real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static TvSeriesNewGridActivity grid() throws InterruptedException {
        TvSeriesNewGridActivity grid = Robolectric.buildActivity(TvSeriesNewGridActivity.class).setup().get();
        // Ready once the grid has its adapter and no download is running.
        waitFor(() -> grid.movieAdapter != null && !grid.downloading);
        select(grid, 0);
        return grid;
    }

    private static void select(TvSeriesNewGridActivity grid, int row) throws InterruptedException {
        grid.categoryList.getOnItemSelectedListener().onItemSelected(grid.categoryList,
                grid.categoryList.getAdapter().getView(row, null, grid.categoryList), row, row);
        // 700 ms of virtual time lets the delayed category load begin before the wait for it to
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> !grid.downloading);
    }

    /** Chooses the grid's series at position (its page loads first), then its first season. */
    private static TvSeriesDetailActivity season(TvSeriesNewGridActivity grid, int position, boolean oldStyle) throws Exception {
        // With one item per page, getItem returns null until that item's page has loaded, so this
        // waits for it; position 1 lies on the second page.
        waitFor(() -> grid.movieGrid.getAdapter().getItem(position) != null);
        // The previous dialog is kept so the wait below sees a new one, not one left over from an
        // earlier season() call.
        Dialog before = ShadowDialog.getLatestDialog();
        grid.movieGrid.performItemClick(null, position, position);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // An empty series key on the first season sends it to the old-style screen, as the class
        // check below expects.
        if (oldStyle) grid.seasonEpisodes.get(0).seriesKey = "";
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        Class<? extends TvSeriesDetailActivity> screen = oldStyle ? TvSeriesOldStalkerDetailActivity.class : TvSeriesDetailActivity.class;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The old-style screen is also a TvSeriesDetailActivity, so both paths return the same
        // type.
        TvSeriesDetailActivity detail = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> episodes(detail).getAdapter() != null);
        return detail;
    }

    private static ListView episodes(TvSeriesDetailActivity detail) {
        return detail.findViewById(R.id.series_list);
    }

    /** Chooses an episode and opens the player from the Intent the screen built. */
    private static PlayerActivity play(TvSeriesDetailActivity detail, int position) throws Exception {
        episodes(detail).performItemClick(null, position, position);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The player counts as started once its video view is playing and retrying is set.
        waitFor(() -> player.videoView.isPlaying() && player.retrying);
        return player;
    }

    private static String title(ListView list, int position) {
        return ((SeasonItem) list.getAdapter().getItem(position)).title;
    }

    @Test
    public void aSeasonsEpisodePlaysAtItsLinkAndTheNextFollows() throws Exception {
        TvSeriesDetailActivity detail = season(grid(), 0, false);
        assertEquals(2, episodes(detail).getAdapter().getCount());
        assertEquals("Low Tide", title(episodes(detail), 1));
        PlayerActivity player = play(detail, 0);
        assertTrue(player.url.contains("/play/movie.php?stream=2011."));
        assertEquals("Arrival", player.channelName);
        assertEquals(201, player.videoId);
        // After 13 s of virtual time, the player has moved on to the second episode, stream 2012,
        // by itself.
        advance(13);
        waitFor(() -> player.url.contains("/play/movie.php?stream=2012.") && player.videoView.isPlaying());
    }

    @Test
    public void theOldStyleScreenListsEveryPageAndPlaysTheSameWay() throws Exception {
        // Even with one item per page, the old-style screen lists both episodes and plays the
        // second one from its link.
        TvSeriesDetailActivity detail = season(grid(), 0, true);
        assertEquals(2, episodes(detail).getAdapter().getCount());
        assertEquals("Low Tide", title(episodes(detail), 1));
        assertTrue(play(detail, 1).url.contains("/play/movie.php?stream=2012."));
    }

    @Test
    public void aPlayedSeriesShowsInHistoryLastFirstAndIsDeletedThere() throws Exception {
        TvSeriesNewGridActivity grid = grid();
        // Opening a season is enough to record the series: first series 0, then series 1.
        season(grid, 0, false);
        season(grid, 1, false);
        // Row 2 lists what was opened, newest first, so Flat Share (opened last) leads.
        select(grid, 2);
        assertEquals(2, grid.movieGrid.getAdapter().getCount());
        assertEquals("Flat Share", ((Movie) grid.movieGrid.getAdapter().getItem(0)).name);
        assertEquals("Harbour Lights", ((Movie) grid.movieGrid.getAdapter().getItem(1)).name);
        grid.movieGrid.getOnItemLongClickListener().onItemLongClick(grid.movieGrid, null, 0, 0);
        // Confirming the dialog removes the entry at once, leaving Harbour Lights.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertEquals(1, grid.movieGrid.getAdapter().getCount());
        assertEquals("Harbour Lights", ((Movie) grid.movieGrid.getAdapter().getItem(0)).name);
    }

    @Test
    public void aSearchLoadsEveryPageOfItsResultsOnce() throws Exception {
        TvSeriesNewGridActivity grid = grid();
        grid.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText("a");
        dialog.findViewById(R.id.search_ok_button).performClick();
        // Waits until the grid shows the search category and its first page is done.
        waitFor(() -> grid.movieAdapter.category.isSearch && !grid.downloading);
        assertEquals(2, grid.movieGrid.getAdapter().getCount());
        // The grid asks for a result not loaded yet: its page loads, once.
        waitFor(() -> grid.movieGrid.getAdapter().getItem(1) != null && !grid.downloading);
        assertEquals("Flat Share", ((Movie) grid.movieGrid.getAdapter().getItem(1)).name);
        // Exactly two results are held, so the second page was not added twice.
        assertEquals(2, grid.searchCategory.channels.size());
    }

    @Test
    public void afterAnAudioChangeTheNextEpisodeStartsAtZero() throws Exception {
        PlayerActivity player = play(season(grid(), 0, false), 0);
        // Five seconds in, so the track switch has a position to resume from.
        advance(5);
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
        // Row 1 of the language dialog is "deu".
        assertEquals("deu", languages.getAdapter().getItem(1));
        // A track switch replaces ijkPlayer; keeping the old reference lets the wait below see the
        // new one.
        Object before = player.ijkPlayer;
        languages.performItemClick(null, 1, 1);
        // The switch itself resumes where it was, with the chosen track.
        waitFor(() -> player.ijkPlayer != before && player.videoView.isPlaying());
        // At least 5000 ms shows that playback resumed instead of restarting.
        assertTrue(player.videoView.getCurrentPosition() >= 5000);
        assertEquals(2, player.ijkPlayer.getSelectedTrack(2));
        // Eight more seconds, 13 in all as in the first test, brings on the next episode.
        advance(8);
        waitFor(() -> player.url.contains("/play/movie.php?stream=2012.") && player.videoView.isPlaying());
        // The next episode starts under 1 s, so the resume position was not carried over to it.
        assertTrue(player.videoView.getCurrentPosition() < 1000);
    }
}
