/*
 * Closes a dialog on the channels screen and clears the activity's clickBusy flag so the screen
 * takes clicks again. The flag is cleared even when the dialog is already hidden.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.ChannelsNewActivity5;

public class ChannelDismissClickListener implements View.OnClickListener {
    public final ChannelsNewActivity5 activity;
    public final Dialog dialog;

    public ChannelDismissClickListener(ChannelsNewActivity5 activity, Dialog dialog) {
        this.activity = activity; this.dialog = dialog; }

    @Override
    public void onClick(View dismiss) { activity.clickBusy = false; if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); } }
}
