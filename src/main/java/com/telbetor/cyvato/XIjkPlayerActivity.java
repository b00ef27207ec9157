/*
 * Fills the portal channel screen of PortalChannelsActivity with its own layout. bindViews sets
 * the content and returns channelList for the base class to fill. listView and listed give the
 * base class the list and a count label, and wire sets up the channel dialog's buttons. EpgLoader
 * fetches one channel's EPG at a time and then takes the next channel number from
 * AppState.epgQueue, so one chain drains the queue.
 */
package com.telbetor.cyvato;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.shtv.familys23.R;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelEpg;
import app.cyvato.ui.XIjkDismissClickListener;
import app.cyvato.ui.XIjkFavoriteToggleListener;

import java.util.Vector;

/**
 * Portal channels in a list under their count; the channel dialog toggles the favourite (removes
 * it in the favourites, then loads the EPG of queued channels) and closes.
 */
public class XIjkPlayerActivity extends PortalChannelsActivity {
    public final Vector<Channel> channelList = new Vector<Channel>();
    public ListView channelListView;
    public TextView channelCountText;
    public int channelCount;
    public boolean clickBusy;
    public String favoritesChanged;

    public void setFavoritesChanged(String changed) {
        favoritesChanged = changed;
    }

    @Override
    protected Vector<Channel> bindViews() {
        setContentView(R.layout.activity_x_ijk_player);
        channelListView = findViewById(R.id.channel_list);
        channelCountText = findViewById(R.id.channel_count);
        // The same vector is returned every time, so what the base class adds shows up in
        // channelList.
        return channelList;
    }

    @Override
    protected AbsListView listView() {
        return channelListView;
    }

    @Override
    protected void listed() {
        channelCount = channelList.size();
        // For 40 channels the label reads "(1/40)"; the first number is always 1 here.
        channelCountText.setText("(1/" + channelCount + ")");
    }

    @Override
    protected void wire(View dialogView, Channel channel, Dialog dialog) {
        // This screen hides the series button in the dialog.
        dialogView.findViewById(R.id.series_button).setVisibility(View.GONE);
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new XIjkDismissClickListener(this, dialog));
        // The movies button is the one that toggles this channel's favourite.
        dialogView.findViewById(R.id.movies_button).setOnClickListener(new XIjkFavoriteToggleListener(this, channel, dialog));
    }

    /**
     * Fetches a channel's EPG into it (its subtitle: the current programme, or "No Epg."), redraws
     * the list, then starts the load of the next queued channel number, so the queue drains one
     * load at a time.
     */
    public class EpgLoader implements Runnable {
        public final String channelId;
        public final Channel channel;

        public EpgLoader(XIjkPlayerActivity activity, String channelId, Channel channel) {
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            ChannelEpg epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);
            // A failed fetch ends the chain: the queue is not polled, so queued channels wait for
            // another loader.
            if (epg == null) return;
            channel.epgInfo = epg;
            // Only the first programme is shown, and it is taken as the one on now.
            channel.subtitle = epg.programs.isEmpty() ? "No Epg." : epg.programs.get(0).title;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The redraw is posted to the UI thread while this thread goes on with the
                    // queue.
                    channelAdapter.notifyDataSetChanged();
                }
            });
            // poll returns null on an empty queue, which ends the chain.
            String channelNumber = AppState.epgQueue.poll();
            // A number with no matching channel also ends the chain, and later entries stay
            // queued.
            Channel next = channelNumber == null ? null : Channel.findByNumber(channelNumber);
            // Each load starts the next one on a new thread only when it finishes, so loads in one
            // chain never overlap.
            if (next != null) new Thread(new EpgLoader(XIjkPlayerActivity.this, "" + next.id, next)).start();
        }
    }
}
