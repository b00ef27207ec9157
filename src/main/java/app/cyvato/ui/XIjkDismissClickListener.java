/*
 * Closes a dialog on the XIjk player screen and clears the activity's clickBusy flag, even when
 * the dialog is no longer showing.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.XIjkPlayerActivity;

public class XIjkDismissClickListener implements View.OnClickListener {
    public final XIjkPlayerActivity activity;
    public final Dialog dialog;

    public XIjkDismissClickListener(XIjkPlayerActivity activity, Dialog dialog) {
        this.activity = activity; this.dialog = dialog; }

    @Override
    public void onClick(View dismiss) { activity.clickBusy = false; if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); } }
}
