/*
 * Only dismisses the dialog when it is showing. The player activity handed to the constructor is
 * not kept, and no busy flag is touched.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.IjkSeriesMobilePlayerActivity;

public class IjkDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public IjkDismissClickListener(IjkSeriesMobilePlayerActivity activity, Dialog dialog)
    {this.dialog = dialog;}

    @Override
    public void onClick(View dismiss) { if (dialog.isShowing()) dialog.dismiss(); }
}
