/*
 * Closes the dialog if it is showing, stops playback through
 * IjkSeriesMobilePlayerActivity.stopPlayback and finishes the activity. An exception at any step
 * is printed, and the remaining steps are skipped.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.view.View;

import com.telbetor.cyvato.IjkSeriesMobilePlayerActivity;

public class IjkCloseClickListener implements View.OnClickListener {
    public final IjkSeriesMobilePlayerActivity activity;
    public final Dialog dialog;

    public IjkCloseClickListener(IjkSeriesMobilePlayerActivity activity, Dialog dialog) {
        this.activity = activity; this.dialog = dialog; }

    @Override
    public void onClick(View view) { try { if (dialog.isShowing()) { dialog.dismiss(); } IjkSeriesMobilePlayerActivity.stopPlayback(activity); activity.finish(); } catch (Exception ex) { ex.printStackTrace(); }}
}
