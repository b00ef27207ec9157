/*
 * Volley string request whose getHeaders returns only a form-urlencoded Content-Type header, in
 * place of the default headers. The HomeActivity argument is not used.
 */
package app.cyvato.ui;

import com.telbetor.cyvato.HomeActivity;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class FormRequest extends StringRequest {
    public FormRequest(HomeActivity owner, int method, String Url, Response.Listener listener, Response.ErrorListener errorListener) { super(method, Url, listener, errorListener); }

    @Override
    public Map<String,String> getHeaders() { HashMap<String,String> headers = new HashMap<>(); headers.put("Content-Type","application/x-www-form-urlencoded"); return headers;}
}
