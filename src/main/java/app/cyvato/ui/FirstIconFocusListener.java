/*
 * Shows the activity's firstIconFocusMark while firstIconView holds focus and hides it otherwise.
 * It checks the view's own focus state rather than the hasFocus argument, and INVISIBLE keeps the
 * mark's layout space.
 */
package app.cyvato.ui;

import android.view.View;

import com.telbetor.cyvato.ExoTvSeriesPlayerActivity;

public class FirstIconFocusListener implements View.OnFocusChangeListener{
    public final ExoTvSeriesPlayerActivity activity;
    public FirstIconFocusListener(ExoTvSeriesPlayerActivity view){this.activity=view;}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (activity.firstIconView.isFocused()) {
            activity.firstIconFocusMark.setVisibility(View.VISIBLE);
        } else {
            activity.firstIconFocusMark.setVisibility(View.INVISIBLE);
        }
    }
}
