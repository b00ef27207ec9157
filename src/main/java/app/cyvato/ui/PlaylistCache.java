package app.cyvato.ui;

import android.text.format.DateFormat;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Vector;

/**
 * A series of the player API (get_series); items holds every one loaded.
 */
public class PlaylistCache {
    public static Vector<PlaylistCache> items = new Vector<PlaylistCache>();

    public String seriesNumber;
    public String name;
    public String categoryId;
    public String cover;
    public String plot;
    public String rating;
    // Last change, "MM-dd-yyyy hh:mm:ss" in the calendar's zone; null if not given.
    public String date;

    /**
     * Adds the series the object describes; one without id, name or category is left out. The
     * calendar is reused to turn the "last_modified" seconds into the date.
     */
    public static void add(JSONObject obj, Calendar cal) {
        try {
            PlaylistCache series = new PlaylistCache();
            series.seriesNumber = obj.getString("series_id");
            series.name = obj.getString("name");
            series.categoryId = obj.getString("category_id");
            series.cover = obj.optString("cover");
            series.plot = obj.optString("plot");
            series.rating = obj.optString("rating");
            if (obj.has("last_modified")) {
                cal.setTimeInMillis(obj.getLong("last_modified") * 1000L);
                series.date = DateFormat.format("MM-dd-yyyy hh:mm:ss", cal).toString();
            }
            items.add(series);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
