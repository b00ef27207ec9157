/*
 * Static lists of LiveCategory, VodCategory and SeriesCategory items, plus the seasons map, shared
 * across screens.
 */
package app.cyvato.ui;

import app.cyvato.ui.model.Season;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The categories shown for the active playlist (hidden ones left out) and the seasons of the open
 * series by number.
 */
public class CategoryStore {
    public static Vector<LiveCategory> liveCategories = new Vector<LiveCategory>();
    public static Vector<VodCategory> vodCategories = new Vector<VodCategory>();
    public static Vector<SeriesCategory> seriesCategories = new Vector<SeriesCategory>();
    public static Map<Integer, Season> seasonsByNumber = new HashMap<Integer, Season>();

    public static void clearAll() {
        // Clears the existing collections in place instead of replacing them, so any screen
        // holding a reference sees them empty.
        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        seasonsByNumber.clear();
    }
}
