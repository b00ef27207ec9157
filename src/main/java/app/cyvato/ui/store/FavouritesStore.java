/*
 * Wraps an ObjectTable of Channel over favtable, keyed by channel id within each playlist key.
 * Reading the favourites back also prepares each channel for the live screens.
 */
package app.cyvato.ui.store;

import android.content.Context;

import app.cyvato.ui.AppState;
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
        // The whole channel is serialized, including whatever programme fields it carried;
        // getChannels clears those fields when reading.
        table.put(portal, channel.id, channel);
    }

    public void remove(Channel channel, String portal) {
        table.delete(portal, channel.id);
    }

    public boolean isFavourite(int id, String portal) {
        return table.has(portal, id);
    }

    /**
     * The stored channels, each made ready as Channel.fromJson(..., "FAV") makes one: its number
     * queued in AppState.epgQueue, found by name and number, and no programme yet (the EPG fetchers
     * load the current one).
     */
    public Vector<Channel> getChannels(String portal) {
        Vector<Channel> channels = table.all(portal);
        for (Channel channel : channels) {
            // Numbers are queued again on every call, so each read hands them to the EPG queue
            // afresh.
            AppState.epgQueue.add(channel.number);
            channel.subtitle = "";
            channel.flag = 0;
            channel.label = "";
            channel.epgInfo = null;
            // In these shared static maps, a later channel with the same name or number replaces
            // the earlier one.
            Channel.channelsByName.put(channel.name, channel);
            Channel.channelsByNumber.put(channel.number, channel);
        }
        return channels;
    }

    public Vector<Integer> getIds(String portal) {
        return table.ids(portal);
    }
}
