package app.cyvato.ui;

import android.content.DialogInterface;

import com.telbetor.cyvato.HomeActivity;
import com.telbetor.cyvato.TvSeriesGridActivity;

public class GridDismissListener implements DialogInterface.OnDismissListener {
    public final TvSeriesGridActivity.SeriesLoader holder;

    public GridDismissListener(TvSeriesGridActivity.SeriesLoader holder) { this.holder = holder; }

    /**
     * Closing the dialog hides the system UI again on the grid screen only when that screen has
     * set keepSystemUiHidden.
     */
    @Override
    public void onDismiss(DialogInterface dialog) { TvSeriesGridActivity owner = holder.activity; if (owner.keepSystemUiHidden) HomeActivity.hideSystemUi(owner); }
}
