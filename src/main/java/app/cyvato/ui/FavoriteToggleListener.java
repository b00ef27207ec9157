/*
 * Click handler for a channel's favorites dialog in the grid player. In the favorites category it
 * removes the channel and reloads the visible list from the favorites store. Elsewhere it adds the
 * channel unless it is already stored. Locked channels are refused with a toast, and every store
 * call is keyed by AppConfig.portalPassword.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.telbetor.cyvato.ExoGridTvPlayerActivity;

public class FavoriteToggleListener implements View.OnClickListener {
    public final ExoGridTvPlayerActivity activity;
    public final Channel channel;
    public final Dialog dialog;

    public FavoriteToggleListener(ExoGridTvPlayerActivity activity, Channel channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Returns before dismissing, so for a locked channel the dialog stays open while
        // isDialogShowing is already false.
        if (this.channel.locked) {
            this.activity.isDialogShowing = false;
            Toast.makeText(this.activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
            return;
        }

        // OBTAIN CHANNEL ID AND CHANNEL NAME
        this.activity.selectedChannelName = this.channel.name;
        // Set on the activity before the branch, so they change even when the store is absent and
        // nothing else happens.
        this.activity.selectedChannelId = String.valueOf(this.channel.id);

        if (this.activity.isFavoritesCategory) {
            // REMOVE CHANNEL
            try {
                if (this.activity.favoritesDb != null) {

                    this.activity.favoritesDb.remove(this.channel, AppConfig.portalPassword);
                    Toast.makeText(this.activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    // The list is cleared and refilled in place rather than replaced, then the
                    // adapter is told to redraw.
                    this.activity.channels.clear();
                    this.activity.channels.addAll(this.activity.favoritesDb.getChannels(AppConfig.portalPassword));
                    this.activity.channelAdapter.notifyDataSetChanged();
                    this.activity.channelGridView.invalidate();

                    // update channel total num textview
                    if (this.activity.channelCountTextView != null &&
                            this.activity.channels != null) {

                        this.activity.channelCount = this.activity.channels.size();
                        // The counter restarts at position 1 of the new size, e.g. "(1/7)" after
                        // removing one of eight favorites.
                        this.activity.channelCountTextView.setText("(1/" + this.activity.channelCount + ")");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // ADD CHANNEL
            if (this.activity.favoritesDb != null) {
                // Duplicates are detected by channel id, so a channel already stored is not added
                // twice.
                if (this.activity.favoritesDb.isFavourite(this.channel.id, AppConfig.portalPassword)) {
                    Toast.makeText(this.activity, "Already In Favorites.", Toast.LENGTH_LONG).show();
                } else {
                    this.activity.favoritesDb.add(this.channel, AppConfig.portalPassword);
                    Toast.makeText(this.activity, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            }
        }

        this.activity.isDialogShowing = false;
        if (this.dialog.isShowing() && this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
