/*
 * Pairs XExoPlayerActivity with one of its dialogs so a single click both clears the activity's
 * clickBusy flag and closes that dialog; the flag is cleared even when the dialog is no longer
 * showing.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.XExoPlayerActivity;

public class ExoPlayerDismissClick implements View.OnClickListener {
    public final XExoPlayerActivity activity;
    public final Dialog dialog;

    public ExoPlayerDismissClick(XExoPlayerActivity activity, Dialog dialog) {
        this.activity = activity; this.dialog = dialog; }

    /**
     * clickBusy is released so the channel list accepts clicks again. The dialog closes only
     * while it shows.
     */
    @Override
    public void onClick(View dismiss) { activity.clickBusy = false; if (dialog.isShowing()) dialog.dismiss(); }
}
