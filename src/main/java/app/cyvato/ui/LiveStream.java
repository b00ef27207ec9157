/*
 * Parses one get_live_streams object per add call into the shared items list; a failed object is
 * printed and skipped, so items only receives fully parsed streams.
 */
package app.cyvato.ui;

import org.json.JSONObject;

import java.util.Vector;

/**
 * A live stream of the player API (get_live_streams); items holds every one loaded.
 */
public class LiveStream {
    public static Vector<LiveStream> items = new Vector<LiveStream>();

    public String streamId;
    public String name;
    public String categoryId;

    /** Adds the stream the object describes; one without id, name or category is left out. */
    public static void add(JSONObject obj) {
        try {
            LiveStream stream = new LiveStream();
            stream.streamId = obj.getString("stream_id");
            stream.name = obj.getString("name");
            stream.categoryId = obj.getString("category_id");
            // optInt gives 0 when the key is missing or not a number, so only a value of exactly 1
            // marks catch-up; 2 gives false.
            stream.tvArchive = obj.optInt("tv_archive") == 1;
            items.add(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stream can be watched back (catch-up). */
    public boolean tvArchive;
}
