/*
 * Volley error handler for settings requests that logs the failure's stack trace and hides the
 * activity's connecting indicator, so the screen does not stay in its loading state.
 */
package app.cyvato.ui;

import com.telbetor.cyvato.SettingsActivity;

public class SettingsErrorListener implements com.android.volley.Response.ErrorListener {

    public final SettingsActivity activity;

    public SettingsErrorListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
        // for debugging
        volleyError.printStackTrace();
        activity.hideConnecting();
    }
}
