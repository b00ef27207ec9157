/*
 * Holds one category's id, alias name and display title, its series count, and the series and page
 * numbers loaded so far. The static helpers search or clear the categories AppState returns,
 * skipping any item that is not a MovieCategory.
 */
package app.player.core;

import app.cyvato.ui.AppState;

import java.util.Vector;

/**
 * A portal series category and the pages of its series loaded so far (ApiClient.fetchSeries
 * files them here). The categories are those AppState.setCategories keeps; "*" lists every series.
 */
public class MovieCategory {
    public String id;
    public String name;
    public String title;
    public int total;
    public int pageSize = 14;
    public boolean isSearch;
    public Vector<Movie> channels = new Vector<Movie>();
    // Numbers (from 1) of the pages loaded.
    public Vector<Integer> pages = new Vector<Integer>();

    public MovieCategory() {
    }

    /**
     * Leaves pageSize at 14 and both lists empty.
     */
    public MovieCategory(String id, String name, String title, int total) {
        set(id, name, title);
        this.total = total;
    }

    public void set(String id, String name, String title) {
        this.id = id;
        this.name = name;
        this.title = title;
    }

    /** Forgets the series loaded, so they load again. */
    public void clear() {
        channels.clear();
        pages.clear();
        // total is zeroed along with the lists, so a cleared category reports no series.
        total = 0;
    }

    /** Clears every category that AppState keeps. */
    public static void clearAll() {
        for (Object item : AppState.getCategories()) {
            if (item instanceof MovieCategory) ((MovieCategory) item).clear();
        }
    }

    public static MovieCategory findById(String id) {
        for (Object item : AppState.getCategories()) {
            // The first match wins; the result is null when nothing matches.
            if (item instanceof MovieCategory && ((MovieCategory) item).id.equals(id)) return (MovieCategory) item;
        }
        return null;
    }

    /** The category whose name (the portal's alias: its title in lower case) matches in any case. */
    public static MovieCategory findByName(String name) {
        for (Object item : AppState.getCategories()) {
            // Case is ignored, so "Drama" and "drama" find the same category.
            if (item instanceof MovieCategory && ((MovieCategory) item).name.equalsIgnoreCase(name)) return (MovieCategory) item;
        }
        return null;
    }

    @Override
    public String toString() {
        // ArrayAdapter rows, such as CategoryAdapter's, show this title.
        return title;
    }
}
