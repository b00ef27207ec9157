/*
 * Shows one channel's programme guide. onCreate binds an empty string adapter to the list. A
 * background thread then fetches the channel's EPG with the session's portal and token, and passes
 * the programmes back to the UI thread to be added as rows.
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelEpg;

import com.shtv.familys23.R;

/**
 * TV guide of one channel: the starter hands the channel as "currentChannelObj" (request code 7)
 * and the screen lists that channel's programmes from the portal's EPG.
 */
public class TvGuideActivity extends Activity {
    /**
     * Rows of the guide, one string per programme, created in onCreate and filled from the UI
     * thread.
     */
    public ArrayAdapter<String> programmes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_list);
        programmes = new ArrayAdapter<String>(this, R.layout.text_item1);
        ((ListView) findViewById(R.id.live_list)).setAdapter(programmes);
        final Channel channel = (Channel) getIntent().getSerializableExtra("currentChannelObj");
        // Without a channel the list stays empty and no request is made.
        if (channel == null) return;
        // The fetch is network work, so it runs off the UI thread, and the adapter is changed only
        // inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ChannelEpg epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, "" + channel.id);
                // A failed fetch leaves the list empty.
                if (epg == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ChannelEpg.Program p : epg.programs) {
                            // Each row reads start, a dash, end, five spaces, then the title.
                            programmes.add(p.startLabel + " - " + p.endLabel + "     " + p.title);
                        }
                    }
                });
            }
        }).start();
    }
}
