/*
 * Closes one dialog of ExoMoviesMobilePlayerActivity on click; the activity passed to the
 * constructor is ignored, and unlike the live player's dismiss handler no busy flag is released.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.ExoMoviesMobilePlayerActivity;

public class MovieErrorDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public MovieErrorDismissClickListener(ExoMoviesMobilePlayerActivity activity, Dialog dialog)
    {this.dialog = dialog;}

    /**
     * Closes the dialog only while it is showing, so a repeated click does nothing.
     */
    @Override
    public void onClick(View dismiss) { if (dialog.isShowing()) dialog.dismiss(); }
}
