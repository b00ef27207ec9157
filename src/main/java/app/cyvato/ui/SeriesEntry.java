/*
 * Parses one get_series object per add call into the shared items list. A failed object is printed
 * and skipped; nothing here clears items, so adding the same object twice stores two entries.
 */
package app.cyvato.ui;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Vector;

/**
 * A series of the player API (get_series); items holds every one loaded.
 */
public class SeriesEntry {
    public static Vector<SeriesEntry> items = new Vector<SeriesEntry>();

    public String seriesNumber;
    public String name;
    public String categoryId;

    /**
     * Adds the series the object describes; one without id, name or category is left out. The
     * calendar the caller passes is not needed: no screen shows or sorts series by date.
     */
    public static void add(JSONObject obj, Calendar cal) {
        try {
            SeriesEntry series = new SeriesEntry();
            series.seriesNumber = obj.getString("series_id");
            series.name = obj.getString("name");
            series.categoryId = obj.getString("category_id");
            // items.add runs last, so a missing key throws first and nothing partial is stored.
            items.add(series);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
