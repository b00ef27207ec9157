/*
 * Success side of the home screen's device request: it parses the "urls" array into PlaylistEntry
 * objects, picks one and hands it to HomeActivity.activatePlaylist.
 */
package app.cyvato.ui;

import android.content.Context;

import com.android.volley.Response;
import com.telbetor.cyvato.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The maker's answer for this device (authUrl + MAC + androidPath): logs in to the playlist last
 * activated, or the first one, so the home screen shows its account.
 */
public class HomeExpiryCallback implements Response.Listener<String> {
    public final HomeActivity activity;

    public HomeExpiryCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // The spinner goes first, so it is hidden even when the answer fails to parse.
            activity.hideConnecting();
            JSONObject obj = new JSONObject(response);
            JSONArray urls = obj.getJSONArray("urls");
            String active = activity.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE)
                    .getString("Server_Activated_Playlist_Pref_Name", "");
            PlaylistEntry entry = null;
            for (int i = 0; i < urls.length(); i++) {
                PlaylistEntry server = PlaylistEntry.fromJson(urls.getJSONObject(i));
                // The first entry is kept unless a later one matches the stored playlist and the
                // kept one does not. For A, B, C with B stored, A is taken, then B replaces it and
                // C does not; with no match A stays, and of several matches the first wins.
                if (entry == null || server.url.equals(active) && !entry.url.equals(active)) {
                    entry = server;
                }
            }
            // An empty array leaves entry null, so nothing is activated.
            if (entry != null) {
                activity.activatePlaylist(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
