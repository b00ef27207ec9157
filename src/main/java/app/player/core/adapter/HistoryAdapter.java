/*
 * Reuses the favourite grid cells for history entries, showing the mark only when the entry's
 * streamId is among AppState.favouriteIds.
 */
package app.player.core.adapter;

import android.content.Context;

import app.cyvato.ui.AppState;
import app.player.core.Movie;

import java.util.Vector;

/** The series history in the grid's cells, marked when a favourite (AppState.favouriteIds). */
public class HistoryAdapter extends FavouriteAdapter {

    public HistoryAdapter(Context context, int layout, Vector<Movie> movies) {
        super(context, layout, movies);
    }

    @Override
    protected boolean isFavourite(Movie movie) {
        // Looked up on every bind, so the mark follows whatever the ids are at draw time.
        return AppState.favouriteIds.contains(movie.streamId);
    }
}
