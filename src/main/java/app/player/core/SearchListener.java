/*
 * A single callback that takes the search text and a filter string.
 */
package app.player.core;

/** Searches the series of the category shown for a query. */
public interface SearchListener {
    void searchMovies(String query, String filter);
}
