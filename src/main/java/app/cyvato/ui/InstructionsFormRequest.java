/*
 * Volley string request for InstructionsActivity that adds a form-urlencoded Content-Type header
 * and relies on the inherited getParams for its body. The activity argument is not stored.
 */
package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.InstructionsActivity;

import java.util.Map;

public class InstructionsFormRequest extends com.android.volley.toolbox.StringRequest {
    public InstructionsFormRequest(InstructionsActivity instructionsActivity, int mc, String mUrl, com.android.volley.Response.Listener responseListener, com.android.volley.Response.ErrorListener errorListener) {
        super(mc, mUrl, responseListener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> headers = TextBuilder.singleHeader("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
}
