package app.cyvato.ui;

/**
 * An entry of a series' season list. An empty seriesKey marks an old-style portal entry that is
 * opened by seasonId.
 */
public class SeasonItem {
    public String seriesKey = "";
    public String seasonId;
    public String seriesNumber;
}
