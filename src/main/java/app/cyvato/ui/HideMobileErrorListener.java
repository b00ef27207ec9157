/*
 * Volley error callback that logs the error through TextBuilder.logError under the "mylog" tag,
 * with a "Volley error : " prefix. The activity passed in is not kept.
 */
package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbetor.cyvato.HideMobileCatActivity;

public class HideMobileErrorListener implements Response.ErrorListener {


    public HideMobileErrorListener(HideMobileCatActivity hideMobileCatActivity) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TextBuilder.logError(error, TextBuilder.start("Volley error : "), "mylog");

    }
}
