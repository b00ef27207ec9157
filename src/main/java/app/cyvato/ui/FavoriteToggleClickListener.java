/*
 * Handles the favourite button in a smart-TV player channel dialog. Outside favourites mode it
 * toggles the channel in favouriteDb, keyed by AppConfig.portalPassword. In favourites mode it
 * removes the channel and reloads the shown list from the database. Afterwards it clears itemBusy
 * and closes the dialog.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.telbetor.cyvato.ExoSmartTvPlayerActivity;

public class FavoriteToggleClickListener implements View.OnClickListener {
    public final ExoSmartTvPlayerActivity activity;
    public final Channel channel;
    public final Dialog dialog;

    public FavoriteToggleClickListener(ExoSmartTvPlayerActivity activity, Channel channel, Dialog dialog) {
        this.activity = activity; this.channel = channel; this.dialog = dialog; }

    @Override
    public void onClick(View likeChannel) {
        // When the list, its items or the channel is missing, it returns early without clearing
        // itemBusy or closing the dialog.
        try { if (activity.channelList == null || activity.channelItems == null || channel == null) return;
            // Locked channels are refused; this path and the closing of the dialog release itemBusy.
            if (channel.locked) { activity.itemBusy = false; Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show(); return; }
            activity.lastChannelName = channel.name; activity.lastChannelId = String.valueOf(channel.id);
            // The do/while(false) lets a null favouriteDb break out. That skips the toggle and the
            // refresh but still reaches the itemBusy reset below.
            if (!activity.favouritesMode) { do{if(activity.favouriteDb == null) break; if (activity.favouriteDb.isFavourite(channel.id, AppConfig.portalPassword)) {
                activity.favouriteDb.remove(channel, AppConfig.portalPassword); Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
            } else { activity.favouriteDb.add(channel, AppConfig.portalPassword); Toast.makeText(activity, "Added To Favorites.", Toast.LENGTH_LONG).show();}
                activity.refreshFavourites("yes"); } while(false);}
            else try{ if (activity.favouriteDb != null) { activity.favouriteDb.remove(channel, AppConfig.portalPassword); Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
            activity.channelItems.clear(); activity.channelItems.addAll(activity.favouriteDb.getChannels(AppConfig.portalPassword)); activity.favouriteAdapter.notifyDataSetChanged();
            activity.channelList.invalidate(); activity.refreshFavourites("yes"); } } catch (Exception ex) { ex.printStackTrace();}
            activity.itemBusy = false; if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); } } catch (Exception ex) { ex.printStackTrace(); } }
}
