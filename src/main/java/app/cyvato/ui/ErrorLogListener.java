/*
 * Volley error listener that only prints the error's stack trace. The activity passed to the
 * constructor is not kept.
 */
package app.cyvato.ui;

import com.telbetor.cyvato.MoviesVivaDramaDetailActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorLogListener implements Response.ErrorListener {
    public ErrorLogListener(MoviesVivaDramaDetailActivity activity) { }

    @Override
    public void onErrorResponse(VolleyError error) { error.printStackTrace(); }
}
