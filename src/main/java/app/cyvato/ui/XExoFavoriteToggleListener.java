/*
 * Click handler for a dialog of XExoPlayerActivity: it records the clicked channel as the last
 * one, then removes it from or adds it to favouritesStore depending on inFavourites, and closes
 * the dialog.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.telbetor.cyvato.XExoPlayerActivity;

/**
 * Favourite toggle for the channel list. In the favourites view it removes the channel and
 * rebuilds the list; otherwise it adds the channel unless it is already stored.
 */
public class XExoFavoriteToggleListener implements View.OnClickListener {
    public final XExoPlayerActivity activity;
    public final Channel channel;
    public final Dialog dialog;

    public XExoFavoriteToggleListener(XExoPlayerActivity activity, Channel channel, Dialog dialog) {
        this.activity = activity; this.channel = channel; this.dialog = dialog; }

    @Override
    public void onClick(View view_) {
        // Locked channels are refused before anything is recorded, and only this path clears
        // clickBusy.
        if (channel.locked) { activity.clickBusy = false; Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show(); return; }
        // Recorded before either branch, so the last channel is set even when the store is missing
        // or the change fails.
        activity.lastChannelName = channel.name; activity.lastChannelId = String.valueOf(channel.id);
        // Any exception during removal is printed, and the dialog still closes below.
        if (activity.inFavourites) { try{ if (activity.favouritesStore != null) {
            // Every store call passes AppConfig.portalPassword, so removal, lookup and adding all
            // use the same value.
            activity.favouritesStore.remove(channel, AppConfig.portalPassword); Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
            // The list is reloaded from the store instead of edited in place, so it shows exactly
            // what the store now holds.
            activity.favouriteChannels.clear(); activity.favouriteChannels.addAll(activity.favouritesStore.getChannels(AppConfig.portalPassword));
            // The adapter is told the data changed so the rows are redrawn from the reloaded list.
            activity.channelItemAdapter.notifyDataSetChanged(); activity.channelList.invalidate();
            // The count label changes only when channelsCountText exists.
            if(activity.channelsCountText!=null && activity.favouriteChannels != null){activity.channelCount=activity.favouriteChannels.size();
                // The count label always shows position 1 over the new total, e.g. "(1/4)" after
                // removing one of five favourites.
                activity.channelsCountText.setText("(1/"+activity.channelCount+")");}} } catch (Exception ex) { ex.printStackTrace();}}
        else do{
            // The do/while(false) lets break skip the add when no favourites store exists, while
            // still reaching the dialog close below.
            if(activity.favouritesStore==null) break;
            String message;
            // The isFavourite check keeps a channel from being stored twice.
            if (activity.favouritesStore.isFavourite(channel.id,AppConfig.portalPassword)) message = "Already In Favorites.";
            else { activity.favouritesStore.add(channel, AppConfig.portalPassword); message = "Added To Favorites."; }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();}while(false);
        // Reached on every path except the locked one, which returns earlier and leaves the dialog
        // open.
        if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); }}
}
