/*
 * Serializable so the favourite and history stores can keep whole entries as blobs. With no
 * declared serial version, changing its fields stops rows stored earlier from reading back.
 */
package app.player.core;

/**
 * A portal series entry as the series grid shows it. streamId is the portal's id; seriesId is the
 * same id for an entry that has seasons, 0 otherwise.
 */
public class Movie implements java.io.Serializable {
    public int streamId;
    public int seriesId;
    public String name;
    public String genre;
    public String cover;
    public String plot;
    public String cast;
    public String director;
    public String rating;
    public String releaseDate;
    public String year;
    public String duration;
    public String age;
    // A censored entry, left out of search results.
    public boolean hidden;
}
