/*
 * A plain Volley StringRequest under its own type for the settings screen: method, URL and both
 * listeners pass through unchanged, and nothing is overridden.
 */
package app.cyvato.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.telbetor.cyvato.SettingsActivity;

/**
 * Asks the app maker's endpoint for the device's playlists. The activity argument is not kept.
 */
public class ServerListRequest extends StringRequest {
    public ServerListRequest(SettingsActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
