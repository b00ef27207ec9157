/*
 * Supplies PortalChannelsActivity with a list layout, the vector to list and the wiring for each
 * channel's dialog. The guide button's listener receives only this activity and the dialog, so the
 * chosen channel is stored in currentChannel first.
 */
package com.telbetor.cyvato;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.shtv.familys23.R;

import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelDismissClickListener;
import app.cyvato.ui.ChannelFavoriteToggleListener;
import app.cyvato.ui.ChannelTvGuideListener;

import java.util.Vector;

/**
 * Portal channels in a list; the channel dialog toggles the favourite, opens the guide of the
 * channel it was opened for (unless the "tvGuideDisabled" extra is set) and closes.
 */
public class ChannelsNewActivity5 extends PortalChannelsActivity {
    public final Vector<Channel> channelList = new Vector<Channel>();
    public ListView channelListView;
    public Channel currentChannel;
    public boolean tvGuideDisabled;
    public boolean clickBusy;
    public String favoritesChanged;

    public void setFavoritesChanged(String changed) {
        favoritesChanged = changed;
    }

    @Override
    protected Vector<Channel> bindViews() {
        setContentView(R.layout.live_list);
        channelListView = findViewById(R.id.live_list);
        // Read once when the views are bound; if the extra is absent, the guide stays enabled.
        tvGuideDisabled = getIntent().getBooleanExtra("tvGuideDisabled", false);
        return channelList;
    }

    @Override
    protected AbsListView listView() {
        return channelListView;
    }

    @Override
    protected void wire(View dialogView, Channel channel, Dialog dialog) {
        // Overwritten each time a dialog opens, so it always names the channel of the latest
        // dialog.
        currentChannel = channel;
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new ChannelDismissClickListener(this, dialog));
        // The movies_button slot carries the favourite toggle, and series_button the guide.
        dialogView.findViewById(R.id.movies_button).setOnClickListener(new ChannelFavoriteToggleListener(this, channel, dialog));
        dialogView.findViewById(R.id.series_button).setOnClickListener(new ChannelTvGuideListener(this, dialog));
    }
}
