/*
 * Fills grid cells from Movie entries and reuses recycled cells. Each poster loads through
 * Picasso, with one drawable serving as both placeholder and error image. isFavourite decides
 * whether the mark shows: here every entry counts as a favourite, and subclasses override that
 * check.
 */
package app.player.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.core.Movie;

import com.shtv.familys23.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/** Favourite series in the grid's cells (the given layout): name, poster and the favourite mark. */
public class FavouriteAdapter extends ArrayAdapter<Movie> {
    private final int layout;

    public FavouriteAdapter(Context context, int layout, Vector<Movie> movies) {
        super(context, layout, movies);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Movie movie = getItem(position);
        ((TextView) v.findViewById(R.id.label)).setText(movie.name);
        // Errors thrown while starting the poster load are printed, and the cell's text and mark
        // are still set.
        try {
            Picasso.with(getContext()).load(movie.cover).noFade().placeholder(R.drawable.placeholderblue1)
                    .error(R.drawable.placeholderblue1).into((ImageView) v.findViewById(R.id.movie_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every bind, because a recycled cell may still show the previous entry's mark.
        v.findViewById(R.id.fav_icon).setVisibility(isFavourite(movie) ? View.VISIBLE : View.GONE);
        return v;
    }

    protected boolean isFavourite(Movie movie) {
        return true;
    }
}
