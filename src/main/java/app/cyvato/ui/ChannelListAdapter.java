/*
 * Binds channel rows for a list. getView reuses a recycled row when one is given; otherwise it
 * inflates the layout and caches its five child views in a ChannelViewHolder stored as the row's
 * tag. Each call then fills in the name and number, shows the timeshift clock when archive is
 * anything but "0", loads the logo with Picasso, and shows the favourite icon when the channel id
 * is in the shared AppState.favouriteIds. The context must be an Activity, because inflation casts
 * it.
 */
package app.cyvato.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cyvato.ui.store.FavouritesStore;

import com.shtv.familys23.R;

import java.util.Vector;

public class ChannelListAdapter extends ArrayAdapter<Channel> {

    public Context context;
    /**
     * Holds the caller's Vector by reference, the same one passed to the superclass, and getView
     * indexes into it by position.
     */
    public Vector<Channel> items = new Vector<Channel>();
    public int layoutResource;
    public FavouritesStore favourites;

    public ChannelListAdapter(Context context, int layoutResource, Vector<Channel> objects) {
        super(context, layoutResource, objects);

        this.layoutResource = layoutResource;
        this.context = context;
        this.items = objects;
        favourites = new FavouritesStore(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        View row = v;
        ChannelViewHolder holder = null;

        if (row == null) {
            // The cast throws ClassCastException if the adapter was built with a context that is
            // not an Activity, such as the application context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);

            holder = new ChannelViewHolder();
            holder.logo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.name = (TextView) row.findViewById(R.id.chan_name);
            holder.number = (TextView) row.findViewById(R.id.chan_number);
            holder.timeshiftIcon = (ImageView) row.findViewById(R.id.timeshift_clock);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);

            row.setTag(holder);
        } else {
            holder = (ChannelViewHolder) row.getTag();
        }

        Channel item = items.get(position);

        holder.name.setText(item.name);
        holder.number.setText(item.number);


        // Any archive value other than exactly "0" counts as timeshift-enabled, so "1" and "7"
        // both show the clock. A null archive throws here, outside the try below.
        if (!item.archive.equals("0")){
            holder.timeshiftIcon.setVisibility(View.VISIBLE);
        } else {
            holder.timeshiftIcon.setVisibility(View.GONE);
        }

        try {
            // An empty logo URL loads the placeholder drawable directly; otherwise the URL is
            // loaded with the same placeholder on error. A null logoUrl throws here, and that
            // exception is caught and only logged.
            if (item.logoUrl.isEmpty()) {
                com.squareup.picasso.Picasso.with(context).load(R.drawable.placefinal2).into(holder.logo, null);
            } else {
                com.squareup.picasso.Picasso.with(context).load(item.logoUrl).error(R.drawable.placefinal2).into(holder.logo, null);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both branches set visibility because rows are recycled, and otherwise a favourite icon
        // left over from an earlier channel would stay visible.
        if (favourites != null &&  AppState.favouriteIds != null && !AppState.favouriteIds.isEmpty() && AppState.favouriteIds.contains(item.id)) {
            holder.favIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favIcon.setVisibility(View.GONE);
        }

        return row;
    }

    public static class ChannelViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView number;
        public ImageView timeshiftIcon;
        public ImageView favIcon;
    }
}
