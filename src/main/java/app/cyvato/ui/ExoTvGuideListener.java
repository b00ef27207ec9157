/*
 * Click handler for the guide button in the smart TV player's dialog. It resets the dialog flag
 * and launches the guide screen with the currently playing item when the guide is enabled and an
 * item exists. It then dismisses the dialog.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telbetor.cyvato.ExoSmartTvPlayerActivity;
import com.telbetor.cyvato.TvGuideActivity;

public class ExoTvGuideListener implements View.OnClickListener {
    public final ExoSmartTvPlayerActivity activity;
    public final Dialog dialog;

    public ExoTvGuideListener(ExoSmartTvPlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.isDialogShowing = false;
            if (!activity.tvGuideDisabled && activity.currentItem != null) {
                Intent i = new Intent(activity, TvGuideActivity.class);
                // The key currentChannelObj matches the one the channel list's guide button uses,
                // so the guide screen reads both launches the same way.
                i.putExtra("currentChannelObj", activity.currentItem);
                activity.startActivityForResult(i, 7); // REQ_TV_GUIDE
            }
            if (dialog.isShowing() && dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
