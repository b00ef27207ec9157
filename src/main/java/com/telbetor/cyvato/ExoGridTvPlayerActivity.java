/*
 * Supplies PortalChannelsActivity with a grid layout, the vector to list and a count label
 * refreshed after listing. Its dialog offers only the favourite toggle and close.
 */
package com.telbetor.cyvato;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.shtv.familys23.R;

import app.cyvato.ui.Channel;
import app.cyvato.ui.DismissDialogClickListener;
import app.cyvato.ui.FavoriteToggleListener;

import java.util.Vector;

/** Portal channels in a grid under their count; the channel dialog adds a favourite (removes one in the favourites) and closes. */
public class ExoGridTvPlayerActivity extends PortalChannelsActivity {
    public final Vector<Channel> channels = new Vector<Channel>();
    public GridView channelGridView;
    public TextView channelCountTextView;
    public int channelCount;

    @Override
    protected Vector<Channel> bindViews() {
        setContentView(R.layout.activity_exo_grid_tv_player);
        channelGridView = findViewById(R.id.channel_grid);
        channelCountTextView = findViewById(R.id.channel_count);
        return channels;
    }

    @Override
    protected AbsListView listView() {
        return channelGridView;
    }

    @Override
    protected void listed() {
        // Recounted after each listing, so 250 channels show "(1/250)"; the first number is always
        // 1 here.
        channelCount = channels.size();
        channelCountTextView.setText("(1/" + channelCount + ")");
    }

    @Override
    protected void wire(View dialogView, Channel channel, Dialog dialog) {
        // The guide button is hidden, so this dialog has no guide action.
        dialogView.findViewById(R.id.series_button).setVisibility(View.GONE);
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new DismissDialogClickListener(this, dialog));
        // movies_button carries the favourite toggle here as well.
        dialogView.findViewById(R.id.movies_button).setOnClickListener(new FavoriteToggleListener(this, channel, dialog));
    }
}
