/*
 * Only swaps the table name, so adding a series that was viewed again moves it to the newest end.
 */
package app.player.core.store;

import android.content.Context;

/**
 * The series history, per playlist, oldest first; kept like the favourites, in a table of its own.
 */
public class HistoryStore extends FavouriteStore {

    public HistoryStore(Context context) {
        super(context, "serieshistorytable");
    }
}
