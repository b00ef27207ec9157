/*
 * Settings panel that checks for updates as soon as its view is created: onCreateView queues a GET
 * on the shared Volley queue, and UpdateResponseListener later calls showNoUpdate or
 * showUpdateAvailable and may fill apkUrl.
 */
package app.cyvato.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.net.queue.QueueHolder;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.shtv.familys23.R;

/**
 * Asks the update endpoint whether a newer version than AppConfig.appVersion exists and shows the
 * answer; an update's file address is kept in apkUrl.
 */
public class UpdateFragment extends Fragment {
    /**
     * Stays empty until an answer carries a "file" value.
     */
    public String apkUrl = "";
    public TextView updateStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        updateStatus = (TextView) view.findViewById(R.id.update_status);
        // The three values are joined with no separator between them.
        StringRequest request = new StringRequest(Request.Method.GET,
                AppConfig.serverUrl + AppConfig.updatePath + AppConfig.appVersion,
                new UpdateResponseListener(this), new ErrorPrinter(this));
        // Caching is off, so every time the panel opens the server is asked again instead of a
        // stored answer being reused.
        request.setShouldCache(false);
        QueueHolder.getQueue(getActivity()).add(request);
        return view;
    }

    /**
     * Both show methods use updateStatus, which is set only in onCreateView, before the request
     * that leads to them is queued.
     */
    public void showNoUpdate() {
        updateStatus.setText(R.string.update_none);
    }

    public void showUpdateAvailable() {
        updateStatus.setText(R.string.update_available);
    }
}
