/*
 * Static, process-wide collections that the list and grid screens fill and read; nothing here is
 * persisted. setCategories, addAllChannels and addSeries are synchronized on the class, while the
 * getters and the public fields are used without locking. The caches grow across calls:
 * setCategories adds to categoryCache and lockedCategories but never removes, so entries from
 * earlier sections stay.
 */
package app.cyvato.ui;

import android.content.Context;

import app.player.core.Movie;
import app.player.core.MovieCategory;

import com.shtv.familys23.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * In-memory state shared by the screens: the categories of the open section, the channels loaded,
 * favourites and the selection handed from one screen to the next.
 */
public class AppState {
    public static Vector<Channel> allChannels = new Vector<Channel>();
    public static Map<String, Channel> channelCache = new HashMap<String, Channel>();
    public static Map<String, ChannelCategory> categoryCache = new HashMap<String, ChannelCategory>();
    // Numbers of the channels whose EPG is still to be fetched; worker threads poll it.
    public static Queue<String> epgQueue = new ConcurrentLinkedQueue<String>();
    public static Set<Integer> favouriteIds = new HashSet<Integer>();
    // Category name to lock flag; any value but 0 shows the lock.
    public static Map<String, Integer> lockedCategories = new HashMap<String, Integer>();
    public static SeriesEntry selectedSeries;
    public static SeasonItem selectedSeason;

    /**
     * A raw Vector because it holds either ChannelCategory or MovieCategory items, depending on
     * which section is open.
     */
    private static Vector categories = new Vector();
    private static Vector<String> categoryNames = new Vector<String>();

    /**
     * Keeps the categories of the open section (portal genres or series categories) and their
     * names; portal genres are also registered by id for ChannelCategory.find.
     */
    public static synchronized void setCategories(Vector list, Context context) {
        // Copied, so the inserts below never change the caller's list.
        categories = new Vector(list);
        // Series categories: favourites and history are rows 1 and 2, after "*".
        if (!list.isEmpty() && list.get(0) instanceof MovieCategory) {
            // Inserting shifts the portal's categories by two, so ["*", Drama] becomes ["*",
            // favourites, history, Drama].
            categories.add(1, new MovieCategory("favourites", "favourites", context.getString(R.string.grid_favourites), 0));
            categories.add(2, new MovieCategory("history", "history", context.getString(R.string.grid_history), 0));
        }
        // Rebuilt on each call. For live TV a "Favourites" name is inserted at index 1 after the
        // loop, so categories [*, News] give names [*, Favourites, News], and any name index above
        // 0 is one past its category's index.
        categoryNames = new Vector<String>();
        for (Object item : categories) {
            // String.valueOf calls toString, which for ChannelCategory is its title.
            categoryNames.add(String.valueOf(item));
            if (item instanceof ChannelCategory) {
                ChannelCategory category = (ChannelCategory) item;
                categoryCache.put(category.id, category);
                // Keyed by title, so two genres with the same title share one lock entry, and the
                // later one wins.
                lockedCategories.put(category.title, category.censored);
            }
        }
        // The live TV panels show the favourites in row 1, which has no genre of its own.
        if (!categories.isEmpty() && categories.get(0) instanceof ChannelCategory) categoryNames.add(1, "Favourites");
    }

    public static Vector getCategories() {
        return categories;
    }

    public static Vector<String> getCategoryNames() {
        return categoryNames;
    }

    public static synchronized void addAllChannels(Vector<Channel> channels) {
        // Appends without checking for duplicates, unlike addSeries.
        allChannels.addAll(channels);
    }

    // The series grid: every series loaded, once each (seriesCache indexes them by id), the one
    // chosen and its category, and the unfiltered favourites or history being shown.
    public static Vector<Movie> allSeries = new Vector<Movie>();
    public static Map<Integer, Movie> seriesCache = new HashMap<Integer, Movie>();
    public static Movie currentSeries;
    public static MovieCategory currentCategory;
    public static Vector<Movie> filterSource = new Vector<Movie>();

    /** Adds to allSeries the series not loaded before. */
    public static synchronized void addSeries(Vector<Movie> series) {
        for (Movie movie : series) {
            // HashMap.put returns the previous value for the id, so only a first sighting appends.
            // A repeated id replaces the cached Movie, while allSeries keeps the earlier object.
            if (seriesCache.put(movie.streamId, movie) == null) allSeries.add(movie);
        }
    }
}
