/*
 * Maps one element of the maker's "urls" array to four string fields; fromJson reads them in a
 * fixed order and stops at the first failure, keeping the partly filled entry.
 */
package app.cyvato.ui;

import org.json.JSONObject;

/**
 * A playlist (server) of the app maker's playlist answer: its name, server address and account.
 */
public class PlaylistEntry {
    public String name;
    public String url;
    public String username;
    public String password;

    /**
     * Never returns null. If a key is missing, the fields read before it stay set and the rest
     * stay null.
     */
    public static PlaylistEntry fromJson(JSONObject obj) {
        PlaylistEntry entry = new PlaylistEntry();
        try {
            // For example, an object without "username" yields name and url set, and username and
            // password null.
            entry.name = obj.getString("name");
            entry.url = obj.getString("url");
            entry.username = obj.getString("username");
            entry.password = obj.getString("password");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }
}
