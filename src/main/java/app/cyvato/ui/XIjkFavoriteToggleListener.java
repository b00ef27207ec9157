/*
 * Click handler for the favorite button in the Ijk player's channel dialog. Locked channels are
 * refused with a toast. In the favorites category the channel is removed and the visible list is
 * rebuilt from the favorites store; elsewhere the channel's favorite state is toggled. When the
 * store exists, the activity is marked as changed, and every non-locked click ends by clearing the
 * dialog flag and dismissing the dialog.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telbetor.cyvato.XIjkPlayerActivity;

public class XIjkFavoriteToggleListener implements View.OnClickListener {
    public final XIjkPlayerActivity activity;
    public final Channel channel;
    public final Dialog dialog;

    public XIjkFavoriteToggleListener(XIjkPlayerActivity activity, Channel channel, Dialog dialog) {
        this.activity = activity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Locked channels return early without dismissing the dialog; only the dialog flag is
        // reset.
        if (channel.locked) {
            activity.isDialogShowing = false;
            Toast.makeText(activity, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.selectedChannelName = channel.name;
        activity.selectedChannelId = String.valueOf(channel.id);
        if (activity.isFavoritesCategory) {
            try {
                if (activity.favoritesDb != null) {
                    // Favorites are keyed by portalPassword, so the same value is used both to
                    // remove and to reload the list.
                    activity.favoritesDb.remove(channel, AppConfig.portalPassword);
                    Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    // Clearing and then refilling keeps the adapter's list instance, and
                    // notifyDataSetChanged then redraws the rows.
                    activity.channelList.clear();
                    activity.channelList.addAll(activity.favoritesDb.getChannels(AppConfig.portalPassword));
                    activity.channelAdapter.notifyDataSetChanged();
                    activity.channelListView.invalidate();
                    activity.setFavoritesChanged("yes");
                    try {
                        // At most one queued channel number is taken per click, and an EPG loader
                        // thread is started for it. The string "null" is skipped as well as a real
                        // null.
                        if (!AppState.epgQueue.isEmpty()) {
                            String channelNumber = AppState.epgQueue.poll();
                            Log.d("StalkerProtocol", "dequeue the channels epg: " + channelNumber);
                            if (channelNumber != null && !"null".equals(channelNumber)) {
                                // This local shadows the channel field, so the loader gets the
                                // queued channel, not the one just removed.
                                Channel channel = Channel.findByNumber(channelNumber);
                                if (channel != null) {
                                    new Thread(activity.new EpgLoader(activity, "" + channel.id, channel)).start();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (activity.channelCountText != null && activity.channelList != null) {
                        activity.channelCount = activity.channelList.size();
                        // The counter resets to position 1 of the new size; if removal leaves 12
                        // channels, it shows "(1/12)".
                        activity.channelCountText.setText("(1/" + activity.channelCount + ")");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (activity.favoritesDb != null) {
                Toast toast;
                // Outside the favorites category the click toggles: an existing favorite is
                // removed, otherwise the channel is added.
                if (activity.favoritesDb.isFavourite(channel.id, AppConfig.portalPassword)) {
                    activity.favoritesDb.remove(channel, AppConfig.portalPassword);
                    toast = Toast.makeText(activity, "Removed From Favorites.", Toast.LENGTH_LONG);
                } else {
                    activity.favoritesDb.add(channel, AppConfig.portalPassword);
                    toast = Toast.makeText(activity, "Added To Favorites.", Toast.LENGTH_LONG);
                }
                toast.show();
                activity.setFavoritesChanged("yes");
            }
        }
        activity.isDialogShowing = false;
        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
        }
    }
}
