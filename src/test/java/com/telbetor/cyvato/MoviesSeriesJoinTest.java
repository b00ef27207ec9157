/*
 * Drives the app from HomeActivity's launcher start into its movie and series screens under
 * Robolectric, and checks where each tap leads: info panels, player addresses, the movie detail
 * page, the seasons screen, the list order and hidden categories. Every test builds home with
 * home(), taps a section through open(), and then follows each started Intent with next(), which
 * takes that Intent off the queue and builds the screen it names. setUp points AppConfig at the
 * StandInServer through StartHome and seeds shared preferences before any screen exists. The
 * screens then share the static caches that home fills, such as VodStream.items and CategoryStore.
 * Time moves only when the main looper is idled, so every wait pairs idling with polling.
 */
package com.telbetor.cyvato;

import static com.telbetor.cyvato.StartHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.VodStream;

import com.google.android.exoplayer2.Player;
import com.shtv.familys23.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** Home's movies and series lead on to their players, the movie detail page and the seasons screen. */
@RunWith(RobolectricTestRunner.class)
public class MoviesSeriesJoinTest {
    /**
     * The Robolectric application; setUp writes its shared preferences before any activity is
     * built.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server base returned by StartHome.pointAtStandIn; expected player addresses are built on it,
     * e.g. base + "/movie/demo/demo123/102.mkv".
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Runs first in every test, before StartHome re-points the app and before any screen is
        // built.
        QueueHolder.initialize();
        base = StartHome.pointAtStandIn();
        // Movie-database look-ups go to the same server, so the detail page's trailer key
        // "stubTrail01" comes from its data.
        AppConfig.movieDbUrl = base + "/3/movie/";
        // commit() writes synchronously and returns only when done, so both values are stored
        // before home() builds HomeActivity.
        app.getSharedPreferences("Preferences", 0).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        app.getSharedPreferences("home_prefs", 0).edit().putString("home_pref_1991", "good").commit();
    }

    /** Home as the launcher opens it on a later run, once it has logged in to the device's playlist. */
    private HomeActivity home() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);
        // setup() takes the activity through create, start and resume in one call.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // One second of virtual time lets the delayed work home posts on the main looper run;
        // without idling, nothing posted there runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A non-empty username field is the sign that the playlist login has finished; waitFor
        // only reports whether it happened, so the assert stops the test rather than letting it go
        // on half loaded.
        assertTrue(waitFor(() -> home.usernameText.length() > 0));
        return home;
    }

    /** The screen built from the Intent the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        // peekNextStartedActivity only looks, so polling does not consume the Intent that the next
        // line takes.
        assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        // getNextStartedActivity removes the Intent, so a later next() on the same activity sees
        // only what that screen started afterwards.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on the wrong screen before it is built, showing the class that was actually
        // started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from that same Intent keeps its extras, such as "position", for the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(HomeActivity home, View section, Class<T> screen) throws Exception {
        // The tap goes to the home section view itself, and home must start the screen in reply
        // for next() to find it.
        section.performClick();
        return next(home, screen);
    }

    private static void click(AdapterView<?> list, int position) {
        // Hands the listener a real row view from the adapter, with the id equal to the position,
        // as a touch on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void longPress(AdapterView<?> list, int position) {
        // Calls the long-click listener directly with a null view; if the list has none set, this
        // throws NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Whether done comes true while the clock runs on: the player's thread and its loader's retries wait on it. */
    private static boolean onPlayerClock(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 200 ms virtual time, so up to 20 s on the player's clock, each
        // round with 20 ms of real sleep for the player's own thread. Unlike waitFor, it does not
        // assert; the caller does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static String playing(ExoMoviesMobilePlayerActivity player) {
        // Reads the address of the media item loaded into the player; throws NullPointerException
        // if none has been set.
        return player.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * sw600dp gives a tablet-width screen, so home opens MoviesOneActivity with its info panel
     * instead of the phone list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMovieShowsItsInfoThenPlaysAndLongPressOpensItsDetail() throws Exception {
        HomeActivity home = home();
        MoviesOneActivity movies = open(home, home.moviesLayout, MoviesOneActivity.class);
        ListView list = movies.findViewById(R.id.movie_list);
        // The first tap on a row only fills the info panel; the assertNull below proves that
        // nothing was started.
        click(list, 1);
        assertTrue(waitFor(() -> "Night Shift".contentEquals(movies.titleTextView.getText())));
        assertNull(shadowOf(movies).getNextStartedActivity());
        // A second tap on the same row starts the player with that movie's address.
        click(list, 1);
        assertEquals(base + "/movie/demo/demo123/102.mkv", playing(next(movies, ExoMoviesMobilePlayerActivity.class)));

        longPress(list, 2);
        // Read without waiting: the long press must already have started the detail page by the
        // time it returns.
        Intent detail = shadowOf(movies).getNextStartedActivity();
        assertEquals(MoviesVivaDramaDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The "position" extra indexes VodStream.items; if it were missing, the default -1 would
        // make get throw IndexOutOfBoundsException.
        assertEquals("Quiet Harbour", VodStream.items.get(detail.getIntExtra("position", -1)).name);
    }

    @Test
    public void phoneMoviePlaysAtItsAddressUntilTheAccountExpires() throws Exception {
        HomeActivity home = home();
        MoviesMobileActivity movies = open(home, home.moviesLayout, MoviesMobileActivity.class);
        ListView list = movies.findViewById(R.id.movie_list);
        click(list, 0);
        ExoMoviesMobilePlayerActivity player = next(movies, ExoMoviesMobilePlayerActivity.class);
        assertEquals(base + "/movie/demo/demo123/103.mp4", playing(player));
        // The stand-in's movie file holds no track: loaded, it plays through at once.
        assertTrue(onPlayerClock(() -> player.player.getPlaybackState() == Player.STATE_ENDED));
        // No error was recorded, so the ENDED state above means a finished load and not a failed
        // one.
        assertNull(player.player.getPlayerError());

        // Once the account has expired, its movie address is refused and the player says so.
        AppConfig.playlistUser = "lapsed";
        AppConfig.playlistPassword = "lapsed123";
        click(list, 0);
        ExoMoviesMobilePlayerActivity refused = next(movies, ExoMoviesMobilePlayerActivity.class);
        // The refusal reaches the player through its loader's retries, hence the player clock
        // rather than waitFor.
        assertTrue(onPlayerClock(() -> refused.player.getPlayerError() != null));
        // The newest dialog Robolectric recorded must be on screen: the player's notice of the
        // refusal.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressOpensThatMoviesDetailPage() throws Exception {
        HomeActivity home = home();
        MoviesMobileActivity movies = open(home, home.moviesLayout, MoviesMobileActivity.class);
        // Newest first: The Long Road is third on the phone, first of the loaded movies.
        longPress((ListView) movies.findViewById(R.id.movie_list), 2);
        MoviesVivaDramaDetailActivity detail = next(movies, MoviesVivaDramaDetailActivity.class);
        // Lets main-looper work posted by the detail page run before polling for the trailer key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(waitFor(() -> detail.trailerKey != null));
        assertEquals("stubTrail01", detail.trailerKey);
    }

    @Test
    public void phoneMoviesOpenNewestFirstWithTheUndatedOnesLast() throws Exception {
        // 46 movies: a morning and an evening one of the same day, then 44 loaded in a mixed
        // order, "Day n" added n days back at 12:30 for n < 40 and the five others undated.
        ZonedDateTime day = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault());
        // Morning and Evening share a day, at 9:00 and 21:00, so their own order is decided by the
        // time of day alone.
        JSONArray vod = new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Morning").put("category_id", "10").put("added", day.plusHours(9).toEpochSecond()))
                .put(new JSONObject().put("id", 2).put("name", "Evening").put("category_id", "10").put("added", day.plusHours(21).toEpochSecond()));
        List<String> expected = new ArrayList<>(List.of("Evening", "Morning")), undated = new ArrayList<>();
        for (int i = 0; i < 44; i++) {
            // Because 17 and 44 share no factor, i * 17 % 44 takes each value from 0 to 43 once,
            // so ages 1 to 44 each appear once in a shuffled order: i = 0, 1, 2, 3 give 1, 18, 35,
            // 8. Ages 40 to 44 are the five undated movies.
            int age = 1 + i * 17 % 44;
            // Ids 100 + age run from 101 to 144, clear of ids 1 and 2 above.
            JSONObject movie = new JSONObject().put("id", 100 + age).put("name", (age < 40 ? "Day " : "Undated ") + age).put("category_id", "10");
            // 750 minutes is 12:30, so "Day 1" is older than the same-day Morning at 9:00 and
            // follows it in the expected list.
            if (age < 40) movie.put("added", day.minusDays(age).plusMinutes(750).toEpochSecond());
            else undated.add(movie.getString("name"));
            vod.put(movie);
        }
        // Day 1 is the newest dated movie after the two same-day ones, and Day 39 is the oldest.
        for (int age = 1; age < 40; age++) expected.add("Day " + age);
        // Undated names are expected in the order they were put into vod, so the sort must keep
        // their load order.
        expected.addAll(undated);
        Path file = Files.createTempFile("movies", ".json");
        // The copy keeps the rest of standin.json and replaces only its "vod" array.
        Files.writeString(file, new JSONObject(Files.readString(Path.of("stubs/data/standin.json"))).put("vod", vod).toString());
        // Port 0 lets the server choose a free port, which port() reads back.
        StandInServer server = new StandInServer(0, file.toString()).start();
        try {
            // Re-points the app from the setUp server to this one before home() is built.
            StartHome.pointAt("http://127.0.0.1:" + server.port());
            HomeActivity home = home();
            ListView list = open(home, home.moviesLayout, MoviesMobileActivity.class).findViewById(R.id.movie_list);
            List<Object> rows = new ArrayList<>();
            // The adapter's items are the row names; comparing the whole list makes any misplaced
            // row fail.
            for (int i = 0; i < list.getCount(); i++) rows.add(list.getAdapter().getItem(i));
            assertEquals(expected, rows);
        } finally {
            server.stop();
        }
    }

    @Test
    public void phoneSeriesOpensItsSeasonsAndAnEpisodePlaysAtItsAddress() throws Exception {
        HomeActivity home = home();
        TvSeriesMobileActivity series = open(home, home.seriesLayout, TvSeriesMobileActivity.class);
        // On the phone, one tap on a series row opens its seasons screen directly, with no info
        // step.
        click((ListView) series.findViewById(R.id.series_list), 0);
        TvSeriesM3uDetailActivity detail = next(series, TvSeriesM3uDetailActivity.class);
        ListView seasons = detail.findViewById(R.id.season_list);
        // The seasons arrive asynchronously, and the adapter is set only once they are in.
        assertTrue(waitFor(() -> seasons.getAdapter() != null));
        // Picks the second season, then the first episode in the detail screen's own episode list.
        click(seasons, 1);
        click(detail.listView, 0);
        ExoTvSeriesPlayerActivity player = next(detail, ExoTvSeriesPlayerActivity.class);
        assertEquals(base + "/series/demo/demo123/2021.mkv", player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSeriesShowsItsInfoThenOpensItsSeasons() throws Exception {
        HomeActivity home = home();
        TvSeriesOneActivity series = open(home, home.seriesLayout, TvSeriesOneActivity.class);
        ListView list = series.findViewById(R.id.series_list);
        // The same two-tap pattern as the tablet movie list: the first tap fills the panel, the
        // second opens the screen.
        click(list, 1);
        assertTrue(waitFor(() -> "Flat Share".equals(series.nameText.getText().toString())));
        assertNull(shadowOf(series).getNextStartedActivity());
        click(list, 1);
        ListView seasons = next(series, TvSeriesM3uDetailActivity.class).findViewById(R.id.season_list);
        assertTrue(waitFor(() -> seasons.getAdapter() != null));
        // The series on row 1 has a single season.
        assertEquals(1, seasons.getCount());
    }

    @Test
    public void hiddenMovieAndSeriesCategoriesAreLeftOutOfHomesLoads() throws Exception {
        HomeActivity home = home();
        SettingActivity settings = open(home, home.settingsLayout, SettingActivity.class);
        // Settings first starts a storage-permission request; taking it off the queue lets
        // next(settings, …) below find the hide screen instead.
        shadowOf(settings).getNextStartedActivity(); // the storage permission request
        settings.findViewById(R.id.manage_cat_tv).performClick();
        // idle() runs the fragment transaction, so the panel's view exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = settings.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container).getView();
        ((EditText) panel.findViewById(R.id.parent_pass_et)).setText("0000");
        // The password typed above is accepted, as the hide screen opening next shows.
        panel.findViewById(R.id.req_send_button).performClick();
        HideMobileCatActivity hide = next(settings, HideMobileCatActivity.class);
        // Waits for all nine category rows to load.
        assertTrue(waitFor(() -> hide.rowNames.size() == 9));
        for (String name : new String[]{"Drama", "Comedy"}) {
            int row = hide.rowNames.indexOf(name);
            // Rows are found by name, so their order does not matter; indexOf gives -1 for a
            // missing name, and that -1 would then be clicked.
            hide.categoryList.performItemClick(null, row, row);
        }

        // Reopening each section makes home load its categories again, now without the hidden
        // ones: only Action remains for movies and only Crime for series.
        open(home, home.moviesLayout, MoviesMobileActivity.class);
        assertEquals("[Action]", CategoryStore.vodCategories.stream().map(c -> c.name).toList().toString());
        open(home, home.seriesLayout, TvSeriesMobileActivity.class);
        assertEquals("[Crime]", CategoryStore.seriesCategories.stream().map(c -> c.name).toList().toString());
    }
}
