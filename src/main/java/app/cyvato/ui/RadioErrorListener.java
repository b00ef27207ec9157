/*
 * Volley error callback for the radio screen that logs the error through TextBuilder.logError
 * under the "mylog" tag, with a "Volley error : " prefix. The activity passed in is not kept.
 */
package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.RadioPlayerActivity;

public class RadioErrorListener implements com.android.volley.Response.ErrorListener {
    public RadioErrorListener(RadioPlayerActivity radioPlayerActivity) {
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        TextBuilder.logError(error, TextBuilder.start("Volley error : "), "mylog");
    }
}
