package app.cyvato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.player.core.Movie;
import app.player.core.MovieCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Vector;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private StandInServer server;
    private String portal;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, and port() gives it back for the portal
        // address.
        server = new StandInServer(0, "stubs/data/standin.json").start();
        portal = "http://127.0.0.1:" + server.port() + "/stalker_portal/";
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
        // Clears the static state an earlier test may have left.
        ApiClient.setEncodedMac(null);
        ApiClient.lockPin = "";
        token = ApiClient.handshake(portal, null);
        // A profile status of 0 marks a known device, and every test relies on this session.
        assertEquals(0, ApiClient.getProfile(portal, null, token, context));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void handshakeAndProfileOpenTheSessionOfTheKnownDevice() {
        assertNotNull(token);
        assertEquals(0, ApiClient.responseCode);
        assertEquals(0, AppConfig.accountStatus);
        // The profile reply sets the lock pin that setUp cleared.
        assertEquals("0000", ApiClient.lockPin);
        // Another MAC is unknown to the portal.
        ApiClient.setEncodedMac("00%3A1A%3A79%3A00%3A00%3A99");
        // With the other MAC, a fresh handshake is followed by a profile status of 1.
        assertEquals(1, ApiClient.getProfile(portal, null, ApiClient.handshake(portal, null), null));
    }

    @Test
    public void genresAndPagesOfChannels() {
        Vector<ChannelCategory> genres = ApiClient.getGenres(portal, null, token);
        // Genres print by name in the server's order, with All first.
        assertEquals("[All, News, Sports, Kids, For adults]", genres.toString());
        // The fifth genre, For adults, reports mode 1.
        assertEquals(1, genres.get(4).mode);
        AppState.setCategories(genres, RuntimeEnvironment.getApplication());

        Vector<Channel> news = ApiClient.getChannels(portal, null, token, genres.get(1), 0, 1);
        assertEquals("[1 News One, 2 World Report]", news.toString());
        assertTrue(news.get(0).useHttpTempLink);
        // The call with 1 and 2 yields channels 4 to 6, the second page of three out of six, which
        // matches the totalCount and pageSize then read from the genre.
        Vector<Channel> all = ApiClient.getChannels(portal, null, token, genres.get(0), 1, 2);
        assertEquals("[4 Goal TV, 5 Cartoon Hour, 6 Late Club]", all.toString());
        assertEquals(6, genres.get(0).totalCount);
        assertEquals(3, genres.get(0).pageSize);
        // The last channel of that page is marked locked.
        assertTrue(all.get(2).locked);
    }

    @Test
    public void shortEpgStartsWithTheProgrammeOnNow() {
        // The expected title depends on the hour in the Europe/London zone, in four blocks: before
        // 6, before 11, before 16, and later.
        int hour = ZonedDateTime.now(ZoneId.of("Europe/London")).getHour();
        ChannelEpg epg = ApiClient.fetchEpg(portal, null, token, "1");
        assertEquals(hour < 6 ? "Night News" : hour < 11 ? "Morning Briefing" : hour < 16 ? "Midday Report" : "Evening News",
                epg.programs.get(0).title);
        // Programmes follow each other with no gap: one ends where the next starts.
        assertEquals(epg.programs.get(0).endLabel, epg.programs.get(1).startLabel);
        // A channel with no guide gives an empty list, not null.
        assertTrue(ApiClient.fetchEpg(portal, null, token, "4").programs.isEmpty());
    }

    @Test
    public void streamLinksArePlayablePlaylists() throws Exception {
        String link = ApiClient.createLink(portal, null, token, "http://localhost/ch/3_");
        assertTrue(link, link.startsWith("http://127.0.0.1:" + server.port() + "/play/live.php?stream=3"));
        // The link serves an M3U playlist.
        assertTrue(fetch(link).startsWith("#EXTM3U"));

        Vector<MovieCategory> categories = ApiClient.fetchCategories(portal, null, token);
        Vector<Movie> series = ApiClient.fetchSeries(portal, null, token, categories.get(0), 0, 1);
        assertEquals("Harbour Lights", series.get(0).name);
        // Season page 1 of the first series; its key is then used directly as the episode command.
        Vector<SeasonItem> seasons = ApiClient.fetchSeasons(portal, null, token, categories.get(0), series.get(0), 1, "0", "0");
        assertEquals("/series/201/1", seasons.get(0).seriesKey);
        String episode = fetch(ApiClient.resolveStreamUrl(portal, null, token, seasons.get(0).seriesKey, "1", ""));
        // Splitting gives one more piece than there are matches, so this checks for two
        // "TYPE=AUDIO" entries in the episode playlist.
        assertEquals(2, episode.split("TYPE=AUDIO").length - 1);
    }

    @Test
    public void refusedTokenAndUnreachablePortalTakeTheErrorPath() {
        // A refused token gives an empty genre list and leaves 403 in responseCode.
        assertTrue(ApiClient.getGenres(portal, null, "STALE").isEmpty());
        assertEquals(403, ApiClient.responseCode);
        // On refusal, createLink returns an empty string rather than null.
        assertEquals("", ApiClient.createLink(portal, null, "STALE", "http://localhost/ch/1_"));
        assertEquals(403, ApiClient.responseCode);

        // With the server stopped the calls cannot connect, so handshake and fetchEpg return null
        // and responseCode is non-zero.
        server.stop();
        assertNull(ApiClient.handshake(portal, null));
        assertNotEquals(0, ApiClient.responseCode);
        assertNull(ApiClient.fetchEpg(portal, null, token, "1"));
        assertNotEquals(0, ApiClient.responseCode);
    }

    /**
     * Opens the address, asserts status 200, and returns the body decoded as UTF-8.
     */
    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
