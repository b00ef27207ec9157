/*
 * Checks the parsers that turn portal JSON into app entries. LiveStream, VodStream and SeriesEntry
 * append to static items lists and skip entries that lack required keys. ChannelItem and
 * PlaylistEntry each build a single object. setUp empties the three static lists, because static
 * state survives from one test to the next. TimeCalculator's timer formatting and progress
 * conversions are checked last.
 */
package app.cyvato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    /**
     * A UTC calendar makes the formatted added date the same on any machine, whatever its local
     * time zone.
     */
    private final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    @Before
    public void setUp() {
        LiveStream.items.clear();
        VodStream.items.clear();
        SeriesEntry.items.clear();
    }

    @Test
    public void liveStreamsWithoutACategoryAreLeftOut() throws Exception {
        LiveStream.add(new JSONObject("{\"stream_id\":12,\"name\":\"News\",\"category_id\":\"3\"}"));
        // This entry has no category_id, so it is dropped and only stream 12 remains. Its numeric
        // stream_id is kept as the string "12".
        LiveStream.add(new JSONObject("{\"stream_id\":13,\"name\":\"Broken\"}"));
        assertEquals(1, LiveStream.items.size());
        assertEquals("12", LiveStream.items.get(0).streamId);
    }

    @Test
    public void moviesKeepTheirAddedDateAsTheSortFormat() throws Exception {
        // added is in epoch seconds. With the UTC calendar it is formatted as month-day-year with
        // a 24-hour time.
        VodStream.add(new JSONObject("{\"stream_id\":7,\"name\":\"Film\",\"category_id\":\"2\",\"added\":\"1700000000\"}"), cal);
        // This movie has no stream_id, so it is dropped and only the first movie is stored.
        VodStream.add(new JSONObject("{\"name\":\"No id\",\"category_id\":\"2\"}"), cal);
        assertEquals(1, VodStream.items.size());
        assertEquals("11-14-2023 22:13:20", VodStream.items.get(0).date);
    }

    @Test
    public void seriesWithoutACategoryAreLeftOut() throws Exception {
        SeriesEntry.add(new JSONObject("{\"series_id\":4,\"name\":\"Show\",\"category_id\":\"5\"}"), cal);
        SeriesEntry.add(new JSONObject("{\"series_id\":5,\"name\":\"Other\",\"category_id\":\"5\"}"), cal);
        // An entry with only series_id has no name or category and is dropped. That leaves two
        // entries, in the order they were added.
        SeriesEntry.add(new JSONObject("{\"series_id\":6}"), cal);
        assertEquals(2, SeriesEntry.items.size());
        assertEquals("4", SeriesEntry.items.get(0).seriesNumber);
    }

    @Test
    public void radioItemsAndPlaylistsFromJson() throws Exception {
        assertEquals("Jazz", ChannelItem.fromJson(new JSONObject("{\"stream_id\":3,\"name\":\"Jazz\"}")).name);
        // With no stream_id, fromJson returns null rather than a partly filled item.
        assertNull(ChannelItem.fromJson(new JSONObject("{\"name\":\"Jazz\"}")));

        PlaylistEntry full = PlaylistEntry.fromJson(new JSONObject(
                "{\"name\":\"Home\",\"url\":\"http://s:8080\",\"username\":\"u\",\"password\":\"p\"}"));
        assertEquals("http://s:8080", full.url);
        assertEquals("p", full.password);
        // url is missing, so parsing stops there. name, read before it, is kept, while username
        // stays null even though the JSON has it.
        PlaylistEntry broken = PlaylistEntry.fromJson(new JSONObject("{\"name\":\"Home\",\"username\":\"u\"}"));
        assertEquals("Home", broken.name);
        assertNull(broken.username);
    }

    @Test
    public void timeCalculatorFormatsAndConverts() {
        TimeCalculator tc = new TimeCalculator();
        // 65000 ms is 1 min 5 s, shown as "1:05". 3723000 ms is 1 h 2 min 3 s, so an hours field
        // is added in front.
        assertEquals("1:05", tc.milliSecondsToTimer(65000));
        assertEquals("1:02:03", tc.milliSecondsToTimer(3723000));
        // Progress is a percentage of the duration: 1800000 of 3600000 ms gives 50, and
        // progressToTimer maps 50 back to 1800000.
        assertEquals(50, tc.computeProgress(1800000, 3600000));
        assertEquals(1800000, tc.progressToTimer(50, 3600000));
    }
}
