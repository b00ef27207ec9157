/*
 * Success side of HomeActivity's update check: it parses the body, stores the file address in the
 * activity, then builds and shows a dialog whose Update button starts
 * HomeActivity.ApkDownloadTask, or asks for storage permission first.
 */
package app.cyvato.ui;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.telbetor.cyvato.HomeActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The update answer (serverUrl + updatePath + version): "[]" when this version is current, else
 * the newer version and its file, which the dialog offers to download.
 */
public class ServerInfoResponseListener implements Response.Listener<String> {
    public final HomeActivity activity;

    public ServerInfoResponseListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // nextValue returns whatever JSON value comes first, so "[]" gives a JSONArray and the
            // method leaves without a dialog.
            Object answer = new JSONTokener(response).nextValue();
            if (!(answer instanceof JSONObject)) {
                return;
            }
            JSONObject update = (JSONObject) answer;
            // Set before the dialog is built because the Update button later downloads
            // activity.apkUrl; a missing "file" or "version" throws, is printed, and no dialog is
            // shown.
            activity.apkUrl = update.getString("file");
            activity.serverInfoDialog = new AlertDialog.Builder(activity)
                    .setTitle("Update Available")
                    .setMessage("Version " + update.getString("version") + " is available. Download it now?")
                    .setPositiveButton("Update", (dialog, which) -> {
                        // Without storage permission only the request is made; that click starts
                        // no download.
                        if (HomeActivity.canWriteStorage(activity)) {
                            // A new task on every click, since an AsyncTask instance can be
                            // executed only once.
                            activity.apkDownloadTask = activity.new ApkDownloadTask(activity);
                            activity.apkDownloadTask.execute(new String[]{activity.apkUrl});
                        } else {
                            activity.requestStoragePermission();
                        }
                    })
                    .setNegativeButton("Later", new DialogDismissListener(this))
                    .create();
            activity.serverInfoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
