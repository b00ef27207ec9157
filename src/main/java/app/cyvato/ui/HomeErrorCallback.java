/*
 * Error side of the home screen's device request: nothing is retried, and hideConnecting runs
 * before the toast so the spinner is gone whatever the error was.
 */
package app.cyvato.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbetor.cyvato.HomeActivity;

/** The maker's endpoint refused or missed this device: the spinner goes and a toast says so. */
public class HomeErrorCallback implements Response.ErrorListener {
    public final HomeActivity activity;

    public HomeErrorCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideConnecting();
        Toast.makeText(activity, "Error Occurred...", Toast.LENGTH_LONG).show();
    }
}
