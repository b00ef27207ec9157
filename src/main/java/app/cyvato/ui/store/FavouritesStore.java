package app.cyvato.ui.store;

import android.content.Context;

import app.cyvato.ui.Channel;
import app.cyvato.ui.data.ObjectTable;

import java.util.Vector;

/**
 * Favourite channels, kept apart per playlist (the key callers pass is AppConfig.portalPassword)
 * in the app's database, in the order they were added.
 */
public class FavouritesStore {
    private final ObjectTable<Channel> table;

    public FavouritesStore(Context context) {
        table = new ObjectTable<Channel>(context, "favtable");
    }

    /** Adds the channel; adding it again replaces the stored copy. */
    public void add(Channel channel, String portal) {
        table.put(portal, channel.id, channel);
    }

    public void remove(Channel channel, String portal) {
        table.delete(portal, channel.id);
    }

    public boolean isFavourite(int id, String portal) {
        return table.has(portal, id);
    }

    public Vector<Channel> getChannels(String portal) {
        return table.all(portal);
    }

    public Vector<Integer> getIds(String portal) {
        return table.ids(portal);
    }
}
