/*
 * Drives TvSeriesNewGridActivity against the StandInServer's unedited data: the category list and
 * first page, refused devices, the info panel, the seasons dialog and the Intents it starts,
 * favourites and search. start() builds the grid and makes the first category selection. select()
 * calls the category list's listener and lets the load run. longPress() returns the dialog the
 * grid opened. waitFor is shared with PortalSeriesTest. Session state in ApiSession and AppConfig
 * is static and is reset in setUp, and the server is stopped after every test.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.SeasonItem;
import app.player.core.Movie;

import com.shtv.familys23.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SeriesGridTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A relative path, read from the directory the tests run in; port 0 picks a free port.
        server = new StandInServer(0, "stubs/data/standin.json").start();
        ApiSession.portal = "http://127.0.0.1:" + server.port() + "/stalker_portal/";
        // Cleared so the first request starts without any session left from an earlier test.
        ApiSession.token = null;
        ApiClient.setEncodedMac(null);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        // An empty category list before the grid loads its own.
        AppState.setCategories(new Vector(), context);
        AppConfig.portalPassword = ApiSession.portal;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * idle() runs only work that is already due and does not move the clock, so delayed tasks need
     * idleFor, as select does. 200 rounds with 50 ms of real sleep give background loads about 10
     * s before the assert fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Started as the host starts it: the categories and the first page of "*" load. */
    private TvSeriesNewGridActivity start() throws InterruptedException {
        TvSeriesNewGridActivity activity = Robolectric.buildActivity(TvSeriesNewGridActivity.class).setup().get();
        waitFor(() -> activity.movieAdapter != null && !activity.downloading);
        select(activity, 0); // the list's first selection only arms the later ones
        return activity;
    }

    /** Chooses a category row and lets its load settle (500 ms debounce, then the download). */
    private static void select(TvSeriesNewGridActivity activity, int position) throws InterruptedException {
        // Passes the row's own view from the adapter, with position and id both equal to the row.
        activity.categoryList.getOnItemSelectedListener().onItemSelected(activity.categoryList,
                activity.categoryList.getAdapter().getView(position, null, activity.categoryList), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        waitFor(() -> !activity.downloading);
    }

    private static String name(TvSeriesNewGridActivity activity, int position) {
        return ((Movie) activity.movieGrid.getAdapter().getItem(position)).name;
    }

    private static Dialog longPress(TvSeriesNewGridActivity activity, int position) {
        // Calls the long-click listener directly with a null view.
        activity.movieGrid.getOnItemLongClickListener().onItemLongClick(activity.movieGrid, null, position, position);
        // The newest dialog is taken to be the one this press opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesAndTheFirstPageOfACategory() throws Exception {
        TvSeriesNewGridActivity activity = start();
        // Five category rows, with "Favourites" at 1 and "Crime" at 3.
        assertEquals(5, activity.categoryList.getAdapter().getCount());
        assertEquals("Favourites", activity.categoryList.getAdapter().getItem(1).toString());
        assertEquals("Crime", activity.categoryList.getAdapter().getItem(3).toString());
        // Row 0's first page holds two series, Flat Share second.
        assertEquals(2, activity.movieGrid.getAdapter().getCount());
        assertEquals("Flat Share", name(activity, 1));

        select(activity, 3);
        // The label has two spaces on each side of the bar.
        assertEquals("Group  |  Crime", activity.categoryText.getText().toString());
        assertEquals(1, activity.movieGrid.getAdapter().getCount());
        assertEquals("Harbour Lights", name(activity, 0));
        assertEquals(2, AppState.allSeries.size());
    }

    /** A lapsed device (profile status 1) and one asked to log in (status 2) get no series, and the download ends. */
    @Test
    public void aRefusedDeviceGetsNoSeries() throws Exception {
        for (int status = 1; status <= 2; status++) {
            // String concatenation picks the device: status 1 uses ":02" as the last part, status
            // 2 uses ":03".
            XExoPlayerActivityTest.useDevice("00:1A:79:00:00:0" + (status + 1));
            TvSeriesNewGridActivity activity = Robolectric.buildActivity(TvSeriesNewGridActivity.class).setup().get();
            // Not start(): with no page expected, only the end of the download is awaited.
            waitFor(() -> !activity.downloading);
            // The profile status is recorded, the queue is empty and no adapter was made, so the
            // grid never got a page.
            assertEquals(status, AppConfig.accountStatus);
            assertTrue(activity.downloadQueue.isEmpty());
            assertNull(activity.movieAdapter);
        }
    }

    @Test
    public void theInfoPanelShowsTheSelectedSeries() throws Exception {
        TvSeriesNewGridActivity activity = start();
        // Calls the grid's selection listener directly, with a null view and position 1.
        activity.movieGrid.getOnItemSelectedListener().onItemSelected(activity.movieGrid, null, 1, 1);
        assertEquals("Flat Share", activity.movieNameText.getText().toString());
        assertEquals("Comedy", activity.genreText.getText().toString());
        assertEquals("A. Shaw", activity.directorText.getText().toString());
        assertEquals("Four strangers, one flat.", activity.descriptionText.getText().toString());
        assertEquals("January 2020", activity.pubDateText.getText().toString());
        // Compared with a tolerance of 0.05.
        assertEquals(3.55f, ((RatingBar) activity.findViewById(R.id.rating_bar)).getRating(), 0.05f);
        // Position 1 of two series, shown one-based as "2 / 2".
        assertEquals("2 / 2", activity.countText.getText().toString());
    }

    @Test
    public void aSeriesOpensItsSeasonsAndASeasonItsDetailScreen() throws Exception {
        TvSeriesNewGridActivity activity = start();
        // Tapping series 0 loads its seasons and shows them in a dialog, which the wait looks for.
        activity.movieGrid.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Harbour Lights", AppState.currentSeries.name);
        ListView seasons = ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
        assertEquals(2, seasons.getAdapter().getCount());
        assertEquals("Season 2", ((SeasonItem) seasons.getAdapter().getItem(1)).title);

        seasons.performItemClick(null, 1, 1);
        // The season screen is started for a result; both kinds of season screen get request code
        // 7274.
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7274, detail.requestCode);
        assertEquals(TvSeriesDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // "201" is Harbour Lights' id, the same id the favourites test finds in favouriteIds.
        assertEquals("201", detail.intent.getStringExtra("seriesnumber"));

        // An entry without a series key opens the old-style screen with its season id.
        activity.seasonEpisodes.get(0).seriesKey = "";
        // The same dialog again, now with entry 0 having no series key.
        seasons.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult old = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7274, old.requestCode);
        assertEquals("201:1", old.intent.getStringExtra("seasonid"));
    }

    @Test
    public void favouritesAreListedAddedAndDeleted() throws Exception {
        TvSeriesNewGridActivity activity = start();
        Dialog add = longPress(activity, 0);
        assertEquals("Do you want to add Harbour Lights to Favourite?", text(add, R.id.fav_text));
        // dialog_okay confirms the add; the toast and the id 201 in favouriteIds show that it
        // took.
        add.findViewById(R.id.dialog_okay).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.favouriteIds.contains(201));

        // Row 1 lists the favourites, now only Harbour Lights.
        select(activity, 1);
        assertEquals(1, activity.movieGrid.getAdapter().getCount());
        assertEquals("Harbour Lights", ((Movie) activity.movieGrid.getAdapter().getItem(0)).name);
        Dialog remove = longPress(activity, 0);
        // The same long press now offers removal, because the series is already a favourite.
        assertEquals("Do you want to remove Harbour Lights from Favorite?", text(remove, R.id.fav_text));
        remove.findViewById(R.id.dialog_okay).performClick();
        // The grid empties at once, without waiting for a load.
        assertEquals(0, activity.movieGrid.getAdapter().getCount());
        assertFalse(AppState.favouriteIds.contains(201));
    }

    private static void search(TvSeriesNewGridActivity activity, String query) {
        // The MENU key opens the search dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_et)).setText(query);
        dialog.findViewById(R.id.search_ok_button).performClick();
    }

    @Test
    public void searchFiltersTheSeries() throws Exception {
        TvSeriesNewGridActivity activity = start();
        // Text made only of spaces is refused with a toast, so no search runs.
        search(activity, "  ");
        assertEquals("no text found to search", ShadowToast.getTextOfLatestToast());

        // The portal searches the category shown.
        search(activity, "flat");
        waitFor(() -> activity.movieAdapter.category.isSearch && !activity.downloading);
        assertEquals(1, activity.movieGrid.getAdapter().getCount());
        assertEquals("Flat Share", name(activity, 0));

        // Favourites are filtered here, by name in any case.
        for (Movie movie : AppState.allSeries) activity.favouriteStore.add(movie, AppConfig.portalPassword);
        // With every series stored as a favourite by the loop above, row 1 now shows both.
        select(activity, 1);
        assertEquals(2, activity.movieGrid.getAdapter().getCount());
        // No match empties the grid.
        search(activity, "zzz");
        assertEquals(0, activity.movieGrid.getAdapter().getCount());
        // "HARB ", with its trailing space and upper case, still finds Harbour Lights, so neither
        // the case nor that space matters.
        search(activity, "HARB ");
        assertEquals(1, activity.movieGrid.getAdapter().getCount());
        assertEquals("Harbour Lights", ((Movie) activity.movieGrid.getAdapter().getItem(0)).name);
    }
}
