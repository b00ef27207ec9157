/*
 * A single callback that receives the category whose series finished loading, or null for the
 * category list.
 */
package app.player.core;

/** Told when a download of series (or of the categories, category null) has finished. */
public interface MovieListListener {
    void onMovieListLoaded(MovieCategory category);
}
