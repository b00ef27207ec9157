/*
 * Closes a dialog on the smart-TV player screen and clears the activity's itemBusy flag. The flag
 * is cleared even when the dialog was no longer showing.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.ExoSmartTvPlayerActivity;

public class ExoSmartTvDismissListener implements View.OnClickListener {
    public final ExoSmartTvPlayerActivity activity;
    public final Dialog dialog;

    public ExoSmartTvDismissListener(ExoSmartTvPlayerActivity activity, Dialog dialog) {
        this.activity = activity; this.dialog = dialog; }

    @Override
    public void onClick(View dismiss) { activity.itemBusy = false; if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); } }
}
