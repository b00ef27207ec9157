/*
 * Lists the shown series by name and, on a click, opens the chosen one's seasons at once through
 * TvSeriesOneActivity.openSeasons, with no info step in between.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.SeriesEntry;

import com.shtv.familys23.R;

import java.util.Vector;

/**
 * The loaded series on a phone, in one plain list; choosing one opens its seasons.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_list);
        Vector<SeriesEntry> series = TvSeriesOneActivity.shownSeries();
        ListView list = findViewById(R.id.series_list);
        list.setAdapter(TvSeriesOneActivity.namesAdapter(this, series));
        // series is the same vector the names came from, so position maps straight to its entry.
        list.setOnItemClickListener((parent, view, position, id) -> TvSeriesOneActivity.openSeasons(this, series.get(position)));
    }
}
