/*
 * Mutable holder for one genre, filled by ApiClient.getGenres and getChannels and registered for
 * lookup by AppState.setCategories.
 */
package app.cyvato.ui;

import java.util.Vector;

/**
 * A portal genre and the pages of its channels loaded so far. The genre "*" lists every channel.
 */
public class ChannelCategory {
    public String id;
    public String title;
    // 0 opens at once; any other mode asks for the PIN first.
    public int mode;
    public int censored;
    public int totalCount;
    /**
     * Used until a page answer reports max_page_items.
     */
    public int pageSize = 14;
    public Vector<Channel> channels = new Vector<Channel>();

    /** The category with the given id among those AppState.setCategories registered, or null. */
    public static ChannelCategory find(String id) {
        return AppState.categoryCache.get(id);
    }

    /** Forgets the channels loaded for every registered category, so they load again. */
    public static void clearAll() {
        for (ChannelCategory category : AppState.categoryCache.values()) {
            category.channels.clear();
            // pageSize is kept, so the size learned from the portal survives a reload.
            category.totalCount = 0;
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
