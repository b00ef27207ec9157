/*
 * Volley error listener that prints each error's stack trace and ignores the UpdateFragment given
 * to it.
 */
package app.cyvato.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorPrinter implements Response.ErrorListener {
    public ErrorPrinter(UpdateFragment owner) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
