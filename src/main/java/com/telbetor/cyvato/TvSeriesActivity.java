/*
 * Lists the series names of the shown categories. onCreate runs SeriesLoader directly on the UI
 * thread. The loader fills seriesItems from TvSeriesOneActivity.shownSeries and binds a names
 * adapter whose positions match that vector, so the click listener can map a row back to its
 * entry.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.SeriesEntry;
import app.cyvato.ui.SeriesItemClickListener;

import com.shtv.familys23.R;

import java.util.Vector;

/**
 * A list of the loaded series; choosing one opens its detail screen.
 */
public class TvSeriesActivity extends AppCompatActivity {
    public Vector<SeriesEntry> seriesItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_list);
        // run() is called directly, not on a new thread, so the list is bound before onCreate
        // returns.
        new SeriesLoader().run();
    }

    /** Loads the series into seriesItems and the list. */
    public class SeriesLoader implements Runnable {
        public final TvSeriesActivity activity = TvSeriesActivity.this;

        @Override
        public void run() {
            seriesItems = TvSeriesOneActivity.shownSeries();
            ListView list = findViewById(R.id.series_list);
            list.setAdapter(TvSeriesOneActivity.namesAdapter(activity, seriesItems));
            // The listener gets the loader, whose activity field leads back to seriesItems.
            list.setOnItemClickListener(new SeriesItemClickListener(this));
        }
    }
}
