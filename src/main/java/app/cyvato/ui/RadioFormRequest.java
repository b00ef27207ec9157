/*
 * Volley string request whose form body is built from RadioPlayerActivity.requestParams and sent
 * with a form-urlencoded Content-Type header. The request keeps the activity so that it can read
 * the map when Volley asks for params.
 */
package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.RadioPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Form-encoded request. Its body values are copied from the activity's requestParams each time
 * getParams() runs, not when the request is built.
 */
public class RadioFormRequest extends com.android.volley.toolbox.StringRequest {

    public final RadioPlayerActivity activity;
    public RadioFormRequest(RadioPlayerActivity activity, int mc, String mUrl, com.android.volley.Response.Listener responseListener, com.android.volley.Response.ErrorListener errorListener) {
        super(mc, mUrl, responseListener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> headers = TextBuilder.singleHeader("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // A null requestParams gives null params, and Volley then sends no body.
        if (activity.requestParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The entries are copied one by one into a new HashMap, so the map that Volley encodes is
        // separate from the activity's map. Each key appears once, because a map cannot hold
        // duplicate keys.
        Iterator<String> iterator = activity.requestParams.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            params.put(key, activity.requestParams.get(key));
        }
        return params;
    }
}
