/*
 * Handles the instructions response. The body is logged, parsed as a JSON object, and its
 * device_key string is shown in the activity's deviceKeyText. Malformed JSON or a missing key is
 * caught and logged, which leaves the text unchanged.
 */
package app.cyvato.ui;

import android.util.Log;

import com.telbetor.cyvato.InstructionsActivity;

import org.json.JSONObject;

public class InstructionsResponseListener implements com.android.volley.Response.Listener {
    public final InstructionsActivity activity;
    public InstructionsResponseListener(InstructionsActivity instructionsActivity) {this.activity=instructionsActivity;}

    @Override
    public void onResponse(Object response) {
        String data = (String) response;
        try {
            Log.d("InstructionsActivity", "onResponse: " + data);
            JSONObject object = new JSONObject(data);
            activity.deviceKeyText.setText(object.getString("device_key"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
