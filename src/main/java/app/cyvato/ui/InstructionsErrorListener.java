/*
 * Volley error callback that only prints the error's stack trace; the InstructionsActivity
 * argument is ignored.
 */
package app.cyvato.ui;

import com.telbetor.cyvato.InstructionsActivity;

public class InstructionsErrorListener implements com.android.volley.Response.ErrorListener {

    public InstructionsErrorListener(InstructionsActivity instructionsActivity) {
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        error.printStackTrace();
    }
}
