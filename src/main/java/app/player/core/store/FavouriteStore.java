/*
 * Wraps an ObjectTable of Movie keyed by streamId within each playlist key. The package-private
 * constructor lets HistoryStore reuse the same logic on its own table.
 */
package app.player.core.store;

import android.content.Context;

import app.cyvato.ui.data.ObjectTable;
import app.player.core.Movie;

import java.util.Vector;

/**
 * The series grid's favourite series, kept apart per playlist (the key callers pass) in the app's
 * database, in the order they were added.
 */
public class FavouriteStore {
    private final ObjectTable<Movie> table;

    public FavouriteStore(Context context) {
        this(context, "seriesfavtable");
    }

    FavouriteStore(Context context, String table) {
        this.table = new ObjectTable<Movie>(context, table);
    }

    /** Adds the series at the end; adding it again moves it there. */
    public void add(Movie movie, String portal) {
        // Keyed by streamId, so two entries with the same streamId share one row.
        table.put(portal, movie.streamId, movie);
    }

    public void remove(Movie movie, String portal) {
        table.delete(portal, movie.streamId);
    }

    public boolean contains(int id, String portal) {
        return table.has(portal, id);
    }

    public Vector<Movie> getAll(String portal) {
        // Entries come back in rowid order, oldest first.
        return table.all(portal);
    }

    public Vector<Integer> getIds(String portal) {
        return table.ids(portal);
    }
}
