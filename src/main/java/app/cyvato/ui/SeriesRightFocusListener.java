/*
 * Focus listener for the series player that shows the right button's indicator while that button
 * has focus and hides it otherwise.
 */
package app.cyvato.ui;

import android.view.View;

import com.telbetor.cyvato.IjkTvSeriesPlayerActivity;

public class SeriesRightFocusListener implements View.OnFocusChangeListener {
    public final IjkTvSeriesPlayerActivity activity;

    public SeriesRightFocusListener(IjkTvSeriesPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This checks the button itself rather than v or hasFocus, so the indicator follows the
        // right button whatever view fired the callback. INVISIBLE keeps its layout space.
        if (activity.rightButton.isFocused()) {
            activity.rightFocusIndicator.setVisibility(View.VISIBLE);
        } else {
            activity.rightFocusIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
