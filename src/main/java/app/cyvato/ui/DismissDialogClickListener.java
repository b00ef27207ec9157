/*
 * Click handler that marks the player activity as having no dialog open, then dismisses the given
 * dialog if it is showing. The flag is cleared even when the dialog is already gone.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.ExoGridTvPlayerActivity;

public class DismissDialogClickListener implements View.OnClickListener {
    public final ExoGridTvPlayerActivity activity;
    public final Dialog dialog;

    public DismissDialogClickListener(ExoGridTvPlayerActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.activity.isDialogShowing = false;
        if (this.dialog.isShowing() && this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
