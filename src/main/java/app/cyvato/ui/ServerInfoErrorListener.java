/*
 * Error side of HomeActivity's update check: the constructor discards its activity, and nothing on
 * screen changes, so no dialog or download starts.
 */
package app.cyvato.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbetor.cyvato.HomeActivity;

/** A failed update check is only printed; the home screen goes on without an offer. */
public class ServerInfoErrorListener implements Response.ErrorListener {

    public ServerInfoErrorListener(HomeActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
