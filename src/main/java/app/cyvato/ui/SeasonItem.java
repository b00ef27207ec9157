/*
 * Plain holder shared by season lists and episode lists; seriesKey starts as an empty string, so
 * an item whose key is never set goes the old-style way in SeasonDetailClickListener.
 */
package app.cyvato.ui;

/**
 * An entry of a series' season list. An empty seriesKey marks an old-style portal entry that is
 * opened by seasonId.
 */
public class SeasonItem {
    public String seriesKey = "";
    public String seasonId;
    public String seriesNumber;
    // An episode of a season (player API get_series_info): its stream id, title and file extension;
    // title is also the name of a portal season or episode (ApiClient.fetchSeasons).
    public String id;
    public String title;
    public String extension;
}
