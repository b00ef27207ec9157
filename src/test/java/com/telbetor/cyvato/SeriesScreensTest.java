/*
 * Robolectric tests for the series list, info and detail screens, run against a local HTTP server.
 * setUp points AppConfig at the server, resets the static caches and refills them from the
 * server's categories and series, so every screen starts from the same data. api() posts one
 * player_api action, waitFor drives the main looper until async loads land, and click() fires list
 * item clicks without needing a laid-out row. tearDown stops the server after each test.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.SeriesCategory;
import app.cyvato.ui.SeriesEntry;
import app.cyvato.ui.TvSeriesOneResponseListener;

import com.shtv.familys23.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.server.StandInServer;

/** Series screens of issue 10, started with the caches filled as HomeActivity fills them. */
@RunWith(RobolectricTestRunner.class)
public class SeriesScreensTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The base URL is built from server.port() after start, so the tests follow whatever port
        // the server reports instead of assuming a fixed one.
        server = new StandInServer(0, "stubs/data/standin.json").start();
        // The chained assignment gives playlistUrl and portalName the same base; the episode URLs
        // asserted later are built on portalName.
        AppConfig.playlistUrl = AppConfig.portalName = "http://127.0.0.1:" + server.port();
        AppConfig.playlistUser = "demo";
        AppConfig.playlistPassword = "demo123";
        QueueHolder.initialize();
        // These holders are static and outlive a single test, so they are emptied before
        // refilling; otherwise leftovers from an earlier test would mix into the lists.
        SeriesCategory.items.clear();
        CategoryStore.clearAll();
        SeriesEntry.items.clear();
        // As HomeActivity.loadSeriesCategories / loadSeriesStreams, with "Comedy" hidden.
        JSONArray categories = new JSONArray(api("get_series_categories"));
        for (int i = 0; i < categories.length(); i++) {
            SeriesCategory category = new SeriesCategory();
            category.id = categories.getJSONObject(i).getString("category_id");
            category.name = categories.getJSONObject(i).getString("category_name");
            SeriesCategory.items.put(category.id, category);
            // Every category goes into SeriesCategory.items, but only the shown ones go into
            // CategoryStore, so screens that list by shown category leave out series filed under
            // Comedy.
            if (!category.name.equals("Comedy")) CategoryStore.seriesCategories.add(category);
        }
        JSONArray series = new JSONArray(api("get_series"));
        for (int i = 0; i < series.length(); i++) SeriesEntry.add(series.getJSONObject(i), Calendar.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String api(String action) throws Exception {
        // setDoOutput plus writing a body turns the request into a POST carrying the form fields;
        // the try closes the stream before the response is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.playlistUrl + "/player_api.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=demo&password=demo123&action=" + action).getBytes());
        }
        // The \A delimiter makes the whole body a single token; an empty body would make next()
        // throw NoSuchElementException.
        return new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 200 rounds of idle plus a 50 ms sleep, about 10 s; the condition is checked
        // once more in the assert, so a timeout fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static void click(AdapterView<?> list, int position) {
        // The row is built straight from the adapter with no convert view, and the position
        // doubles as the id, so the click works even though the list was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    @Test
    public void tvAndPhoneListTheSeriesOfTheShownCategories() {
        // Both the TV and the phone screen must show exactly one series, the one whose category is
        // not hidden.
        for (Class<? extends Activity> screen : new Class[]{TvSeriesOneActivity.class, TvSeriesMobileActivity.class}) {
            ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.series_list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Harbour Lights", list.getAdapter().getItem(0));
        }
    }

    @Test
    public void choosingASeriesFillsItsInfo() throws Exception {
        final TvSeriesOneActivity activity = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();
        click((ListView) activity.findViewById(R.id.series_list), 0);
        // The info arrives through an async request, so the test waits for the name before
        // checking the other fields.
        waitFor(() -> "Harbour Lights".equals(activity.nameText.getText().toString()));
        assertEquals("Crime", activity.genreText.getText().toString());
        assertEquals("2018-09-10", activity.releaseDateText.getText().toString());
        assertEquals("P. Evans", activity.directorText.getText().toString());
        assertEquals(4.1f, activity.ratingBar.getRating(), 0.01f);

        // Feeds the listener directly. Missing cast and plot show n/a, and a rating of 9 in the
        // response becomes 4.5 on the bar, half its value. A response with no rating leaves the
        // bar at 0.
        new TvSeriesOneResponseListener(activity).onResponse("{\"info\":{\"name\":\"Bare\",\"rating\":\"9\"}}");
        assertEquals("n/a", activity.castText.getText().toString());
        assertEquals("n/a", activity.plotText.getText().toString());
        assertEquals(4.5f, activity.ratingBar.getRating(), 0.01f);
        new TvSeriesOneResponseListener(activity).onResponse("{\"info\":{\"name\":\"Unrated\"}}");
        assertEquals(0f, activity.ratingBar.getRating(), 0.01f);
    }

    @Test
    public void detailListsSeasonsAndEpisodesAndPlaysInThePreferredPlayer() throws Exception {
        Intent intent = new Intent().putExtra("seriesnumber", "201");
        final TvSeriesM3uDetailActivity activity = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, intent).setup().get();
        final ListView seasons = activity.findViewById(R.id.season_list);
        // Seasons load asynchronously; series 201 has two, and the second one (index 1) holds
        // three episodes.
        waitFor(() -> seasons.getAdapter() != null && seasons.getAdapter().getCount() == 2);
        click(seasons, 1);
        assertEquals(3, activity.listView.getAdapter().getCount());

        // With no appplayer preference stored, an episode opens the Exo player. The url joins
        // portalName, the series path with the credentials, and the episode's file.
        click(activity.listView, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoTvSeriesPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppConfig.portalName + "/series/demo/demo123/2021.mkv", started.getStringExtra("url"));
        assertEquals("Harbour Lights2New Watch", started.getStringExtra("name"));

        // Storing vodvlcplayer switches later episode clicks to the Ijk TV player; commit writes
        // synchronously, so the next click already sees the value.
        activity.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodvlcplayer").commit();
        click(activity.listView, 2);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IjkTvSeriesPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppConfig.portalName + "/series/demo/demo123/2023.mkv", started.getStringExtra("url"));
    }

    @Test
    public void listAndGridOpenTheSeasonsOfTheChosenSeries() throws Exception {
        TvSeriesActivity list = Robolectric.buildActivity(TvSeriesActivity.class).setup().get();
        click((ListView) list.findViewById(R.id.series_list), 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertSame(SeriesEntry.items.get(0), AppState.selectedSeries);
        assertEquals("201", started.getStringExtra("seriesnumber"));

        // Cleared so the next assertSame proves that the grid itself sets the selected series.
        AppState.selectedSeries = null;
        TvSeriesGridActivity grid = Robolectric.buildActivity(TvSeriesGridActivity.class).setup().get();
        // The grid is shown inside a dialog, so it is found through the latest dialog rather than
        // through the activity.
        click((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.series_grid), 0);
        started = shadowOf(grid).getNextStartedActivity();
        assertSame(SeriesEntry.items.get(0), AppState.selectedSeries);
        assertEquals(TvSeriesM3uDetailActivity.class.getName(), started.getComponent().getClassName());

        // The intent started by the grid is reused as is, showing its extras are enough for the
        // detail screen to load the two seasons.
        TvSeriesM3uDetailActivity detail = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, started).setup().get();
        final ListView seasons = detail.findViewById(R.id.season_list);
        waitFor(() -> seasons.getAdapter() != null && seasons.getAdapter().getCount() == 2);
    }
}
