/*
 * Volley success listener for UpdateFragment: it casts the raw response to String, compares it
 * with "[]" and updates the fragment's status text and apkUrl.
 */
package app.cyvato.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class UpdateResponseListener implements Response.Listener {
    public final UpdateFragment owner;

    public UpdateResponseListener(UpdateFragment owner) { this.owner = owner; }

    @Override
    public void onResponse(Object _resp) {String response_=(String)_resp;
        // A bare "[]" means no update. Anything else shows the update prompt before parsing, so
        // apkUrl stays unchanged if "file" is missing.
        try{if (response_.trim().equals("[]")) { owner.showNoUpdate(); }
            else { owner.showUpdateAvailable();
                try{JSONObject arr=new JSONObject(response_); owner.apkUrl=arr.getString("file");} catch (Exception e) {e.printStackTrace();}}}
        catch(Exception e){ owner.showNoUpdate(); e.printStackTrace(); } }
}
