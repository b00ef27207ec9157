/*
 * Holds one live TV channel parsed from a portal JSON object and keeps static indexes of built
 * channels by name and by number. fromJson fills the fields and derives the lock flag, category
 * and logo URL. It also queues the channel number for EPG loading and appends the channel to its
 * cached category, unless the listing is favorites. The static maps and lastId are shared across
 * calls.
 */
package app.cyvato.ui;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel implements Serializable {
    /**
     * Holds the id of the last channel built, not the highest seen, so a fallback id is one past
     * whichever channel came just before.
     */
    public static int lastId;
    /**
     * Keyed by the raw JSON string; a later channel with the same name or number replaces the
     * earlier entry.
     */
    public static Map<String, Channel> channelsByName = new HashMap<String, Channel>();
    public static Map<String, Channel> channelsByNumber = new HashMap<String, Channel>();

    public int id;
    public String number;
    public String name;
    public String logoUrl;
    public String subtitle;
    public int flag;
    public String label;
    public String cmd;
    public int cmdId;
    public String currentProgram = "";
    public ChannelEpg epgInfo;
    public String archive;
    public boolean locked;
    public String category;
    public String epgKey;

    public String genreId;
    public boolean useHttpTempLink;

    /**
     * Builds a channel and also registers it in the static name and number maps,
     * AppState.epgQueue and the category cache. Any exception is logged and the partly
     * filled channel is still returned.
     */
    public static Channel fromJson(JSONObject obj, String host, final String basePath, String categoryName) {

        Channel channel = new Channel();
        try {
            // A JSON null reads as the text "null", which triggers the fallback id. A missing key
            // throws and ends parsing through the outer catch. Example: ids "5" then null give 5
            // then 6.
            if (obj.getString("id") != null && !obj.getString("id").equals("null")) {
                channel.id = Integer.parseInt(obj.getString("id"));
            } else {
                channel.id = ++lastId;
            }
            lastId = channel.id;

            String ChannelNum = obj.getString("number");

            // Queued before the remaining fields are read, so the number stays queued even if a
            // later key is missing and parsing stops.
            AppState.epgQueue.add(ChannelNum);

            channel.subtitle = "";
            channel.flag = 0;
            channel.label = "";

            channel.cmd = obj.getString("cmd");
            channel.genreId = obj.getString("tv_genre_id");

            if (obj.has("name"))
                channel.name = obj.getString("name");

            if (Integer.parseInt(obj.getString("use_http_tmp_link")) == 1) {
                channel.useHttpTempLink = true;
            } else {
                channel.useHttpTempLink = false;
            }

            // A cmd pointing at localhost is forced onto the temp-link path whatever the flag
            // said.
            if (channel.cmd.contains("http://localhost")) {
                channel.useHttpTempLink = true;
            }

            if (obj.getString("censored").equals("1")) {
                channel.locked = true;
            } else {
                channel.locked = false;
            }

            // "lock" can only set the flag; it never clears a channel already marked censored.
            if (!channel.locked && obj.has("lock")) {
                if (obj.getString("lock").equals("1")) {
                    channel.locked = true;
                } else {
                    channel.locked = false;
                }
            }

            Log.d("Channel", "fromJSON: called " + categoryName);

            ChannelCategory cat;
            // The "ALL" listing files every channel under the "*" category; other listings look up
            // the channel's genre id. Both fall back to "All" when the category is not cached.
            if (categoryName.equalsIgnoreCase("ALL")) {
                cat = ChannelCategory.find("*");

                if (cat != null)
                    channel.category = cat.title;
                else
                    channel.category = "All";
            } else {
                cat = ChannelCategory.find(channel.genreId);

                if (cat == null) {
                    channel.category = "All";
                } else {
                    channel.category = cat.title;
                }
            }

            // The category title overrides both flags: anything filed under "for adults" ends up
            // locked.
            if (channel.category.equalsIgnoreCase("for adults")) {
                channel.locked = true;
            }

            String logo = obj.getString("logo");
            if (logo != null && !logo.isEmpty()) {
                if (logo.startsWith("http://") || logo.startsWith("https://")) {
                    channel.logoUrl = logo;
                } else {
                    channel.logoUrl = PortalConfig.scheme + "://" + host + basePath + "/misc/logos/320/" + logo;
                }
            } else {
                channel.logoUrl = "";
            }

            channel.number = obj.getString("number");
            channel.archive = obj.getString("archive");

            if (obj.has("cmds")) {
                try {
                    JSONArray arr = obj.getJSONArray("cmds");
                    // Only the first command's id is kept; an empty array or a missing id leaves
                    // cmdId at 0 without stopping the parse.
                    JSONObject cmd = arr.getJSONObject(0);
                    channel.cmdId = cmd.getInt("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            channel.currentProgram = obj.getString("cur_playing");
            if (channel.currentProgram.contains("No channel info")) {
                channel.currentProgram = "";
            }

            try {
                channelsByName.put(channel.name, channel);
            } catch (Exception e) {

            }

            try {
                channelsByNumber.put(channel.number, channel);
            } catch (Exception e) {

            }

            // In memory Cache
            if (!categoryName.equalsIgnoreCase("FAV")) {
                if (cat != null) {
                    cat.channels.add(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return channel;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Channel)) {
            return false;
        }
        // Equality compares names only, so channels with different numbers but the same name are
        // equal.
        return ((Channel) obj).name.equals(this.name);
    }

    public String getCategory() {
        return this.category;
    }

    public static Channel findByNumber(String number) {
        return channelsByNumber.get(number);
    }

    public static void clearAll() {
        // Only the lookup maps are emptied; lastId and the channel lists held by cached categories
        // keep their contents.
        channelsByName.clear();
        channelsByNumber.clear();
    }

    /** A list row: id and name, then the programme the EPG loaders left on it, if any. */
    @Override
    public String toString() {
        return id + " " + name + (subtitle.isEmpty() ? "" : "  - " + subtitle);
    }
}
