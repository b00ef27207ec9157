/*
 * Builds one ChannelItem from a JSON object; every failure is printed and turned into a null
 * return, so callers must check for null before use.
 */
package app.cyvato.ui;

import org.json.JSONObject;

/**
 * A live stream of the player API as the radio screen lists it.
 */
public class ChannelItem {
    public String streamId;
    public String name;

    /** The stream the object describes, or null when its id or name is missing. */
    public static ChannelItem fromJson(JSONObject obj) {
        try {
            ChannelItem item = new ChannelItem();
            // On Android, getString also turns a number into text, so an id of 42 becomes "42".
            item.streamId = obj.getString("stream_id");
            item.name = obj.getString("name");
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
