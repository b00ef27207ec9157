/*
 * Shows the activity's fourthIconFocusMark while fourthIconView holds focus and hides it
 * otherwise. It checks the view's own focus state rather than the hasFocus argument, and INVISIBLE
 * keeps the mark's layout space.
 */
package app.cyvato.ui;

import android.view.View;

import com.telbetor.cyvato.ExoTvSeriesPlayerActivity;

public class FourthIconFocusListener implements View.OnFocusChangeListener{
    public final ExoTvSeriesPlayerActivity activity;
    public FourthIconFocusListener(ExoTvSeriesPlayerActivity view){this.activity=view;}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (activity.fourthIconView.isFocused()) {
            activity.fourthIconFocusMark.setVisibility(View.VISIBLE);
        } else {
            activity.fourthIconFocusMark.setVisibility(View.INVISIBLE);
        }
    }
}
