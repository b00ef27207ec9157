/*
 * Shows the activity's secondIconFocusMark while secondIconView holds focus and hides it
 * otherwise. It checks the view's own focus state rather than the hasFocus argument, and INVISIBLE
 * keeps the mark's layout space.
 */
package app.cyvato.ui;

import android.view.View;

import com.telbetor.cyvato.ExoTvSeriesPlayerActivity;

public class SecondIconFocusListener implements View.OnFocusChangeListener{
    public final ExoTvSeriesPlayerActivity activity;
    public SecondIconFocusListener(ExoTvSeriesPlayerActivity view){this.activity=view;}

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (activity.secondIconView.isFocused()) {
            activity.secondIconFocusMark.setVisibility(View.VISIBLE);
        } else {
            activity.secondIconFocusMark.setVisibility(View.INVISIBLE);
        }
    }
}
