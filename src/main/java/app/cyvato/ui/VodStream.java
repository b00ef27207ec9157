/*
 * Parses one get_vod_streams object per add call into the shared items list; a movie is stored
 * only after all its fields are parsed, so items never receives a half-filled movie.
 */
package app.cyvato.ui;

import android.text.format.DateFormat;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Vector;

/**
 * A movie of the player API (get_vod_streams); items holds every one loaded.
 */
public class VodStream {
    public static Vector<VodStream> items = new Vector<VodStream>();

    public String streamId;
    public String name;
    public String categoryId;
    // The file extension of its player-API address (container_extension).
    public String extension;
    // When it was added, "MM-dd-yyyy HH:mm:ss" in the calendar's zone; null if not given.
    public String date;

    /**
     * Adds the movie the object describes; one without id, name or category is left out. The
     * calendar is reused to turn the "added" seconds into the date; one whose "added" is missing or
     * null is kept undated.
     */
    public static void add(JSONObject obj, Calendar cal) {
        try {
            VodStream movie = new VodStream();
            movie.streamId = obj.getString("stream_id");
            movie.name = obj.getString("name");
            movie.categoryId = obj.getString("category_id");
            // optString gives an empty string when the key is missing, so extension is never null.
            movie.extension = obj.optString("container_extension");
            // isNull is true both for a missing key and for JSON null, so either case skips the
            // date.
            if (!obj.isNull("added")) {
                // Seconds times 1000L gives milliseconds in long arithmetic; the shared calendar's
                // time is overwritten for every dated movie. A non-numeric "added" throws, and the
                // whole movie is left out.
                cal.setTimeInMillis(obj.getLong("added") * 1000L);
                movie.date = DateFormat.format("MM-dd-yyyy HH:mm:ss", cal).toString();
            }
            items.add(movie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
