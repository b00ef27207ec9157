/*
 * Shows the activity's thirdIconFocusMark while thirdIconView holds focus and hides it otherwise.
 * It checks the view's own focus state rather than the hasFocus argument, and INVISIBLE keeps the
 * mark's layout space.
 */
package app.cyvato.ui;

import android.view.View;

import com.telbetor.cyvato.ExoTvSeriesPlayerActivity;

public class ThirdIconFocusListener implements View.OnFocusChangeListener{
    public final ExoTvSeriesPlayerActivity activity;
    public ThirdIconFocusListener(ExoTvSeriesPlayerActivity view){this.activity=view;}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (activity.thirdIconView.isFocused()) {
            activity.thirdIconFocusMark.setVisibility(View.VISIBLE);
        } else {
            activity.thirdIconFocusMark.setVisibility(View.INVISIBLE);
        }

    }
}
