/*
 * Shows the series of the shown categories as a grid inside a title-less dialog rather than in the
 * activity's own layout. onCreate runs SeriesLoader on the UI thread. The loader fills gridSeries,
 * builds the dialog, and hands clicks and dismissal to listeners that reach back through the
 * loader.
 */
package com.telbetor.cyvato;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.GridDismissListener;
import app.cyvato.ui.GridSeriesItemClickListener;
import app.cyvato.ui.SeriesEntry;

import com.shtv.familys23.R;

import java.util.Vector;

/**
 * A grid of the loaded series in a dialog; choosing one opens its detail screen.
 */
public class TvSeriesGridActivity extends AppCompatActivity {
    public Vector<SeriesEntry> gridSeries;
    public boolean keepSystemUiHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set for the activity; everything shows in the dialog the loader
        // opens.
        new SeriesLoader().run();
    }

    /** Loads the series into gridSeries and shows them in the grid dialog. */
    public class SeriesLoader implements Runnable {
        public final TvSeriesGridActivity activity = TvSeriesGridActivity.this;

        @Override
        public void run() {
            gridSeries = TvSeriesOneActivity.shownSeries();
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.series_grid_dialog);
            GridView grid = dialog.findViewById(R.id.series_grid);
            // The names follow gridSeries in order, so a grid position indexes it directly.
            grid.setAdapter(TvSeriesOneActivity.namesAdapter(activity, gridSeries));
            grid.setOnItemClickListener(new GridSeriesItemClickListener(this));
            // What happens when the dialog is dismissed is left to GridDismissListener, which gets
            // the loader.
            dialog.setOnDismissListener(new GridDismissListener(this));
            dialog.show();
        }
    }
}
