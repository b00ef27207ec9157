/*
 * Sends one GET to an address built from AppConfig.authUrl, the first entry of
 * MacAddressUtil.getMacAddresses and AppConfig.androidPath. InstructionsResponseListener and
 * InstructionsErrorListener, each given the activity, handle the reply; deviceKeyText is the view
 * for the key.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.InstructionsErrorListener;
import app.cyvato.ui.InstructionsFormRequest;
import app.cyvato.ui.InstructionsResponseListener;
import app.cyvato.ui.MacAddressUtil;

import com.android.volley.Request;
import com.shtv.familys23.R;

/** Opened on the first run: shows the device key the maker's endpoint gives for this device. */
public class InstructionsActivity extends AppCompatActivity {
    public TextView deviceKeyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        deviceKeyText = findViewById(R.id.device_key);

        // The three parts are joined with nothing in between, so any separators must already be in
        // authUrl and androidPath; getMacAddresses must return at least one entry, or the [0]
        // index throws.
        String url = AppConfig.authUrl + MacAddressUtil.getMacAddresses(this)[0] + AppConfig.androidPath;
        InstructionsFormRequest request = new InstructionsFormRequest(this, Request.Method.GET, url,
                new InstructionsResponseListener(this), new InstructionsErrorListener(this));
        // Not cached, so each start asks the endpoint again.
        request.setShouldCache(false);
        QueueHolder.getQueue(this).add(request);
    }
}
