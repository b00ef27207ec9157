/*
 * Checks the tablet movie list and the movie detail page on their own, without HomeActivity. setUp
 * fetches the categories and streams straight from the StandInServer over HTTP and fills the
 * static caches the screens read. Tests then build MoviesOneActivity or
 * MoviesVivaDramaDetailActivity, and also hand response listeners raw strings to check how
 * partial, "n/a", empty, bracket-only and HTML answers are treated. tearDown stops the server
 * after every test.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.BackdropResponseListener;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.VodCategory;
import app.cyvato.ui.MovieInfoResponseHandler;
import app.cyvato.ui.VodStream;
import app.cyvato.ui.TrailerResponseListener;

import com.shtv.familys23.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    private StandInServer server;

    /** Starts the stand-in and loads the movie categories and movies into the caches as HomeActivity does. */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, "stubs/data/standin.json").start();
        String base = "http://127.0.0.1:" + server.port();
        // The playlist, movie-database and image addresses all point at one server, so every
        // request a screen makes is answered from standin.json.
        AppConfig.playlistUrl = base;
        AppConfig.playlistUser = "demo";
        AppConfig.playlistPassword = "demo123";
        AppConfig.movieDbUrl = base + "/3/movie/";
        AppConfig.imageBaseUrl = base + "/t/p/w780";
        // The static caches are emptied first, so entries from an earlier test's setUp cannot add
        // to this one's.
        VodCategory.items.clear();
        CategoryStore.clearAll();
        VodStream.items.clear();
        JSONArray categories = new JSONArray(playerApi("get_vod_categories"));
        for (int i = 0; i < categories.length(); i++) {
            VodCategory category = new VodCategory();
            category.id = categories.getJSONObject(i).getString("category_id");
            category.name = categories.getJSONObject(i).getString("category_name");
            // Keyed by id, which lets a test look up category "11" and remove it from the shown
            // list.
            VodCategory.items.put(category.id, category);
            CategoryStore.vodCategories.add(category);
        }
        JSONArray movies = new JSONArray(playerApi("get_vod_streams"));
        // Each stream goes through VodStream.add with its own English-locale Calendar.
        for (int i = 0; i < movies.length(); i++) VodStream.add(movies.getJSONObject(i), Calendar.getInstance(Locale.ENGLISH));
    }

    @After
    public void tearDown() {
        QueueHolder.initialize();
        server.stop();
    }

    private String playerApi(String action) throws Exception {
        // The credentials in the query match the playlistUser and playlistPassword set above.
        try (InputStream in = new URL(AppConfig.playlistUrl + AppConfig.playerApiPath
                + "?username=demo&password=demo123&action=" + action).openStream()) {
            // The \A delimiter makes the whole body a single token; an empty body would throw
            // NoSuchElementException.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms virtual time plus 50 ms real time, so about 10 s on either
        // clock before the assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String row(ListView list, int i) {
        return (String) list.getAdapter().getItem(i);
    }

    @Test
    public void tvListShowsTheShownCategoriesAndChoosingAMovieFillsItsDetails() throws Exception {
        // Taking category "11" out of the shown list leaves two rows, with Night Shift second.
        CategoryStore.vodCategories.remove(VodCategory.items.get("11"));
        MoviesOneActivity activity = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.movie_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Night Shift", row(list, 1));

        // A null view is enough here; the listener gets position and id 1.
        list.performItemClick(null, 1, 1);
        waitFor(() -> "Night Shift".contentEquals(activity.titleTextView.getText()));
        assertEquals("Action, Thriller", activity.genreTextView.getText().toString());
        assertEquals("S. Oduya", activity.directorTextView.getText().toString());
        assertEquals("16+", activity.ageTextView.getText().toString());
        assertEquals(3.4f, activity.ratingBar.getRating(), 0.01f);

        // A response holding only a rating fills every missing field with "n/a", and the rating is
        // halved onto the bar: 7.3 / 2 = 3.65.
        new MovieInfoResponseHandler(activity, "Bare").onResponse("{\"info\":{\"rating\":\"7.3\"}}");
        assertEquals("n/a", activity.genreTextView.getText().toString());
        assertEquals("n/a", activity.plotTextView.getText().toString());
        assertEquals(3.65f, activity.ratingBar.getRating(), 0.01f);
        // A rating of "n/a" sets the bar to zero instead of failing.
        new MovieInfoResponseHandler(activity, "None").onResponse("{\"info\":{\"rating\":\"n/a\"}}");
        assertEquals(0f, activity.ratingBar.getRating(), 0f);
    }

    private MoviesVivaDramaDetailActivity detail(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoviesVivaDramaDetailActivity.class);
        // "position" indexes VodStream.items, in the order setUp loaded them.
        return Robolectric.buildActivity(MoviesVivaDramaDetailActivity.class, intent.putExtra("position", position)).setup().get();
    }

    @Test
    public void detailPageLoadsBackdropAndTrailerAndIgnoresEmptyListOrHtmlAnswers() throws Exception {
        MoviesVivaDramaDetailActivity longRoad = detail(0);
        ImageView backdrop = longRoad.findViewById(R.id.mainImg);
        // Both look-ups run in the background; this waits until the trailer key and the backdrop
        // image have both arrived.
        waitFor(() -> longRoad.trailerKey != null && backdrop.getDrawable() != null);
        assertEquals("stubTrail01", longRoad.trailerKey);
        assertTrue(longRoad.trailerLoaded);

        // Quiet Harbour is not in the movie database: both look-ups fail and only get logged.
        MoviesVivaDramaDetailActivity quiet = detail(2);
        // Two seconds of virtual time let the failing look-ups finish before the answers below are
        // fed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Empty text, an empty JSON array padded with spaces, and an HTML page are each given to
        // both listeners; none of them may set the trailer or the backdrop.
        for (String answer : new String[]{"", " [] ", "<!DOCTYPE html><html></html>"}) {
            new TrailerResponseListener(quiet).onResponse(answer);
            new BackdropResponseListener(quiet).onResponse(answer);
        }
        assertFalse(quiet.trailerLoaded);
        assertNull(quiet.trailerKey);
        assertNull(((ImageView) quiet.findViewById(R.id.mainImg)).getDrawable());
    }
}
