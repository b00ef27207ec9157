/*
 * Handles the favourite action of a channel dialog in ChannelsNewActivity5 by working directly on
 * the activity's public fields. favoritesDb holds the entries, keyed by AppConfig.portalPassword,
 * and channelList, channelAdapter and channelListView show them. The checks run first; then the
 * selected channel is recorded, the entry is changed and setFavoritesChanged("yes") is flagged.
 * The dialog is dismissed last, and only if nothing before it threw or returned.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.telbetor.cyvato.ChannelsNewActivity5;

/**
 * Click handler for the favorite option in a channel dialog. It adds or removes the channel's
 * favorite entry, keyed by the portal password, then closes the dialog.
 */
public class ChannelFavoriteToggleListener implements View.OnClickListener {

    /**
     * Captured at construction, so each listener is tied to one channel and one dialog.
     */
    public final ChannelsNewActivity5 activity;
    public final Channel channel;
    public final Dialog dialog;

    public ChannelFavoriteToggleListener(ChannelsNewActivity5 activity, Channel channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // If the list views or the channel are not set, it leaves without touching favorites
            // or the dialog.
            if (activity.channelListView == null || activity.channelList == null || channel == null) return;
            // A locked channel is refused before any state changes, and the early return leaves
            // the dialog open.
            if (channel.locked) {
                activity.isDialogShowing = false;
                Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Recorded before the favourites branch, so the activity knows which channel was acted
            // on even when favoritesDb is null.
            activity.selectedChannelName = channel.name;
            activity.selectedChannelId = String.valueOf(channel.id);
            // Inside the favorites category a click can only remove. The visible list is then
            // rebuilt from the database so the removed row disappears.
            if (activity.isFavoritesCategory) {
                try {
                    if (activity.favoritesDb != null) {
                        activity.favoritesDb.remove(channel, AppConfig.portalPassword);
                        Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        activity.channelList.clear();
                        // Uses the same portalPassword key as the removal, so the rebuilt list is
                        // exactly what is stored under this playlist.
                        activity.channelList.addAll(activity.favoritesDb.getChannels(AppConfig.portalPassword));
                        activity.channelAdapter.notifyDataSetChanged();
                        activity.channelListView.invalidate();
                        activity.setFavoritesChanged("yes");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // In any other category the click toggles the entry: it is removed if already a
                // favorite and added otherwise.
                if (activity.favoritesDb != null) {
                    String message;
                    // isFavourite is asked by channel.id, while add and remove take the whole
                    // Channel.
                    if (activity.favoritesDb.isFavourite(channel.id, AppConfig.portalPassword)) {
                        activity.favoritesDb.remove(channel, AppConfig.portalPassword);
                        message = "Removed From Favorites.";
                    } else {
                        activity.favoritesDb.add(channel, AppConfig.portalPassword);
                        message = "Added To Favorites.";
                    }
                    // The toast and the change flag follow only a real add or remove. With
                    // favoritesDb null nothing is stored, but the dialog is still dismissed below.
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    activity.setFavoritesChanged("yes");
                }
            }
        } catch (Exception e) {
            // A failure above returns before the dismissal below, so the dialog stays open.
            e.printStackTrace();
            return;
        }

        // In its own try, so a failure while dismissing is only logged and never escapes onClick.
        try {
            // Cleared before dismissing, so the activity treats the dialog as closed even if
            // dismiss throws.
            activity.isDialogShowing = false;
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
