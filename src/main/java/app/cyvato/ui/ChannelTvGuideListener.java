/*
 * Click handler for a dialog's TV guide button. It clears the activity's dialog flag, opens the
 * guide screen for the current channel when the guide is enabled and a channel is selected, and
 * then dismisses the dialog.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telbetor.cyvato.ChannelsNewActivity5;
import com.telbetor.cyvato.TvGuideActivity;

public class ChannelTvGuideListener implements View.OnClickListener {
    public final ChannelsNewActivity5 activity;
    public final Dialog dialog;

    public ChannelTvGuideListener(ChannelsNewActivity5 activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.isDialogShowing = false;
            if (!activity.tvGuideDisabled && activity.currentChannel != null) {
                Intent i = new Intent(activity, TvGuideActivity.class);
                // The channel goes in under the key currentChannelObj, the same key the player's
                // guide button uses.
                i.putExtra("currentChannelObj", activity.currentChannel);
                // The guide is started for a result under request code 7, so its result comes back
                // to this activity tagged with that code.
                activity.startActivityForResult(i, 7);
            }
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
