/*
 * Volley listener that fills the settings screen from a playlist reply. It hides the connecting
 * spinner, shows the optional notification, stores the expiry date in AppConfig and shows the
 * device key. It then turns each entry of "urls" into a PlaylistEntry, appends it to the
 * activity's server list and records which one matches the saved active playlist name. Finally it
 * notifies the adapter for the current device type and selects that row.
 */
package app.cyvato.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telbetor.cyvato.HomeActivity;
import com.telbetor.cyvato.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistResponseHandler implements com.android.volley.Response.Listener {

    public final SettingsActivity settingsActivity;

    public PlaylistResponseHandler (SettingsActivity activity) {
        this.settingsActivity = activity;
    }

    @Override
    public void onResponse(Object responseObject) {
        String response = (String) responseObject;
        try {
            // HIDE LOADING SPINNER
            settingsActivity.hideConnecting();
            JSONObject obj = new JSONObject(response);
            // The "urls" array is required: without it the outer catch runs and no entries are
            // added.
            JSONArray jsonInfo = obj.getJSONArray("urls");

            // Notification, expiry date and device key are each read in their own try block, so a
            // missing one skips only its own update.
            try {
                JSONObject notObj = obj.getJSONObject("notification");
                settingsActivity.notTitleView.setText(notObj.getString("title"));
                settingsActivity.notContentView.setText(notObj.getString("content"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AppConfig.expireDate = obj.getString("expire_date");

                Log.d("SettingsActivity", "onResponse:::: " + AppConfig.expireDate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                settingsActivity.deviceKeyView.setText(obj.getString("device_key"));
            } catch (Exception e) {
                e.printStackTrace();
            }


            SharedPreferences current_server_pref = settingsActivity.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
            final String current_playlist_name = current_server_pref.getString("Server_Activated_Playlist_Pref_Name", "");

            // LOOP OVER URL DATA AND BUILD PLAYLIST OBJ'S
            for (int i = 0; i < jsonInfo.length(); i++) {
                JSONObject serverDetail = jsonInfo.getJSONObject(i);
                final PlaylistEntry server = PlaylistEntry.fromJson(serverDetail);

                // Add playlist to viewadapter.
                settingsActivity.servers.add(server);

                // Set the index of the server that is active.
                if (current_playlist_name != null && !current_playlist_name.isEmpty()) {
                    if (server.name.equals(current_playlist_name)) {
                        settingsActivity.listIndex = i;
                    }
                }
            }

            UiModeManager uiModeManager = (UiModeManager) settingsActivity.getSystemService(Context.UI_MODE_SERVICE);
            // Only the adapter for the detected device type (TV, then tablet, then phone) is
            // notified.
            if (HomeActivity.isTvDevice(uiModeManager, settingsActivity.displayMetrics.densityDpi)) {
                // notify tv adapter data set has changed
                settingsActivity.tvAdapter.notifyDataSetChanged();
            } else if (settingsActivity.isTablet) {
                // notify tablet adapter data set has changed
                settingsActivity.tabletAdapter.notifyDataSetChanged();
            } else {
                // notify mobile adapter data set has changed
                settingsActivity.mobileAdapter.notifyDataSetChanged();
            }

            settingsActivity.serverList.invalidateViews();
            settingsActivity.serverList.requestFocus();
            settingsActivity.serverList.setSelection(settingsActivity.listIndex);

        } catch (Exception e) {
            settingsActivity.hideConnecting();
            e.printStackTrace();
        }
    }
}
