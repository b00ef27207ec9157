/*
 * Checks how Channel.fromJson turns one portal JSON channel item into a Channel. It checks the id,
 * the lock state, the category title, the logo URL, and which registered ChannelCategory's
 * channels list the channel is added to. setUp registers three categories through AppState and
 * clears the category cache first. item builds a complete channel object, and each test then
 * overrides single fields with put before parsing.
 */
package app.cyvato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Categories registered in setUp. Tests read their channels lists to see where fromJson filed
     * each parsed channel.
     */
    private ChannelCategory all, news, adults;

    private static ChannelCategory genre(String id, String title) {
        ChannelCategory category = new ChannelCategory();
        category.id = id;
        category.title = title;
        return category;
    }

    /**
     * A null id is written as JSONObject.NULL, so the "id" key is present but null, which is the
     * case the id-continuation test relies on. Every other field gets a fixed value, and a later
     * put on the returned object replaces it.
     */
    private static JSONObject item(String id, String genre) throws Exception {
        return new JSONObject().put("id", id == null ? JSONObject.NULL : id).put("number", "5")
                .put("name", "Five").put("cmd", "ffrt http://s/ch/5").put("tv_genre_id", genre)
                .put("use_http_tmp_link", "0").put("censored", "0").put("logo", "")
                .put("archive", "0").put("cur_playing", "No channel info");
    }

    @Before
    public void setUp() {
        all = genre("*", "All");
        news = genre("7", "News");
        adults = genre("9", "For adults");
        // Clearing first means categories cached by an earlier test cannot decide where this
        // test's channels are filed.
        AppState.categoryCache.clear();
        AppState.setCategories(new Vector<ChannelCategory>(Arrays.asList(all, news, adults)), RuntimeEnvironment.getApplication());
    }

    @Test
    public void channelsWithoutIdContinueFromTheLastId() throws Exception {
        assertEquals(41, Channel.fromJson(item("41", "7"), "h", "/p", "News").id);
        // This item has a null id, and its id comes out as 42: one past the 41 parsed on the line
        // before.
        assertEquals(42, Channel.fromJson(item(null, "7"), "h", "/p", "News").id);
    }

    @Test
    public void aChannelIsLockedByCensoredByLockOrByAnAdultCategory() throws Exception {
        assertFalse(Channel.fromJson(item("1", "7"), "h", "/p", "News").locked);
        assertTrue(Channel.fromJson(item("2", "7").put("censored", "1"), "h", "/p", "News").locked);
        assertTrue(Channel.fromJson(item("3", "7").put("lock", "1"), "h", "/p", "News").locked);
        // Genre 9 is the category titled "For adults", so this item is locked even though censored
        // is "0" and no lock key is set.
        assertTrue(Channel.fromJson(item("4", "9"), "h", "/p", "For adults").locked);
    }

    @Test
    public void channelsAreFiledUnderStarTheirGenreOrAll() throws Exception {
        Channel listed = Channel.fromJson(item("1", "7"), "h", "/p", "ALL");
        Channel inGenre = Channel.fromJson(item("2", "7"), "h", "/p", "News");
        // Genre 99 matches no registered category, so this channel's category falls back to "All".
        Channel unknown = Channel.fromJson(item("3", "99"), "h", "/p", "Sports");
        Channel favourite = Channel.fromJson(item("4", "7"), "h", "/p", "FAV");
        assertEquals("All", listed.category);
        assertEquals("News", inGenre.category);
        assertEquals("All", unknown.category);
        // Only the channel parsed under the "ALL" listing is added to the All category, and only
        // the one parsed under its own genre is added to News. The unknown-genre and FAV channels
        // carry a title but are added to neither list.
        assertEquals(Arrays.asList(listed), all.channels);
        assertEquals(Arrays.asList(inGenre), news.channels);
        assertEquals("News", favourite.category);

        // Before the categories are cached, the "ALL" listing still files its channels under "All".
        AppState.categoryCache.clear();
        // archive is set to "1" to show that the other fields are still parsed on this uncached
        // path.
        Channel uncached = Channel.fromJson(item("5", "7").put("archive", "1"), "h", "/p", "ALL");
        assertEquals("All", uncached.category);
        assertEquals("1", uncached.archive);
    }

    @Test
    public void relativeLogosResolveAgainstThePortal() throws Exception {
        // A relative logo is joined to scheme, host, portal path and a fixed logos directory. An
        // absolute logo is kept as given, and an empty logo stays empty.
        assertEquals("http://h:80/stalker_portal/misc/logos/320/a.png",
                Channel.fromJson(item("1", "7").put("logo", "a.png"), "h:80", "/stalker_portal", "News").logoUrl);
        assertEquals("https://cdn/b.png",
                Channel.fromJson(item("2", "7").put("logo", "https://cdn/b.png"), "h", "/p", "News").logoUrl);
        assertEquals("", Channel.fromJson(item("3", "7"), "h", "/p", "News").logoUrl);
    }
}
