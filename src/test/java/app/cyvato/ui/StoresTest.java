/*
 * Checks FavouritesStore and DbHelper.readTable. FavouritesStore keeps favourite channels keyed by
 * channel id and a portal string. readTable returns the name column of a table's rows. Both work
 * on the app's database in the Robolectric application context, so a second store built on the
 * same context reads what the first one wrote.
 */
package app.cyvato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import app.cyvato.ui.data.DbHelper;
import app.cyvato.ui.store.FavouritesStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal Channel. The getChannels assert compares freshly built channels with stored
     * ones, so two channels built here with the same arguments must compare equal.
     */
    private static Channel channel(int id, String name) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = name;
        channel.number = String.valueOf(id);
        channel.epgInfo = new ChannelEpg();
        return channel;
    }

    @Test
    public void favouritesAreKeptApartPerPortal() {
        FavouritesStore store = new FavouritesStore(context);
        store.add(channel(1, "One"), "http://a/");
        store.add(channel(2, "Two"), "http://a/");
        // Channel 1 is also saved under a second portal, so removing it from the first portal must
        // leave this copy in place.
        store.add(channel(1, "One"), "http://b/");

        assertTrue(store.isFavourite(2, "http://a/"));
        assertFalse(store.isFavourite(2, "http://b/"));
        // A new store on the same context reads back both of the first portal's channels, in the
        // order they were added.
        assertEquals(Arrays.asList(channel(1, "One"), channel(2, "Two")), new FavouritesStore(context).getChannels("http://a/"));

        store.remove(channel(1, "One"), "http://a/");
        assertEquals(Arrays.asList(2), store.getIds("http://a/"));
        assertEquals(Arrays.asList(1), store.getIds("http://b/"));
    }

    @Test
    public void readTableGivesTheHiddenCategoryNames() {
        DbHelper db = new DbHelper(context);
        for (String name : new String[]{"http://a/News", "http://a/Kids"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            db.getWritableDatabase().insert("movieptable", null, values);
        }
        assertEquals(Arrays.asList("http://a/News", "http://a/Kids"), db.readTable("movieptable"));
        // A table with no rows gives an empty list.
        assertTrue(db.readTable("catptable").isEmpty());
    }
}
