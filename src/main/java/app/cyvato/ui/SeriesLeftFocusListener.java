/*
 * Focus listener for the series player that shows the left button's indicator while that button
 * has focus and hides it otherwise.
 */
package app.cyvato.ui;

import android.view.View;

import com.telbetor.cyvato.IjkTvSeriesPlayerActivity;

public class SeriesLeftFocusListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public SeriesLeftFocusListener(IjkTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This checks the button itself rather than v or hasFocus, so the indicator follows the
        // left button whatever view fired the callback. INVISIBLE keeps its layout space.
        if (activity.leftButton.isFocused()) {
            activity.leftFocusIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.leftFocusIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
