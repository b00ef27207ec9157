/*
 * Fills each favourite-channel row from a Channel's fields. A row the list hands back is reused,
 * and the layout given at construction is inflated only when there is none. The logo loads through
 * Picasso, with the placeholder drawable used when the channel has no logo address or the load
 * fails.
 */
package app.cyvato.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.cyvato.ui.Channel;

import com.shtv.familys23.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of a plain channel list (the favourites): number, name, logo, lock, the current programme
 * with its progress and length as the EPG fetchers left them on the channel.
 */
public class ChannelItemAdapter extends ArrayAdapter<Channel> {
    /**
     * The row layout inflated in getView when no recycled row is passed in.
     */
    private final int resource;

    public ChannelItemAdapter(Context context, int resource, List<Channel> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Channel ch = getItem(position);
        ((TextView) view.findViewById(R.id.chan_name)).setText(ch.name);
        ((TextView) view.findViewById(R.id.chan_number)).setText(ch.number);
        ImageView logo = view.findViewById(R.id.chan_logo);
        // An empty address skips the network load and shows the placeholder straight away.
        if (ch.logoUrl.isEmpty()) Picasso.with(getContext()).load(R.drawable.placefinal2).into(logo);
        else Picasso.with(getContext()).load(ch.logoUrl).error(R.drawable.placefinal2).into(logo);
        view.findViewById(R.id.movie_lock).setVisibility(ch.locked ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.chan_epg)).setText(ch.subtitle.isEmpty() ? "  - No Epg" : "  - " + ch.subtitle);
        ((SeekBar) view.findViewById(R.id.ch_progressBar)).setProgress(Math.max(ch.flag, 0));
        ((TextView) view.findViewById(R.id.prog_duration)).setText(ch.label);
        // Set on every bind, because every row here is a favourite and a recycled row must show
        // the mark too.
        view.findViewById(R.id.fav_icon).setVisibility(View.VISIBLE);
        return view;
    }
}
