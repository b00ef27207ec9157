/*
 * Ends the public-IP step on failure: the constructor discards its activity, and no geolocation
 * request follows from this path.
 */
package app.cyvato.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbetor.cyvato.HomeActivity;

/** Without a public IP there is no weather; the error is only printed. */
public class PublicIpErrorListener implements Response.ErrorListener {

    public PublicIpErrorListener(HomeActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
