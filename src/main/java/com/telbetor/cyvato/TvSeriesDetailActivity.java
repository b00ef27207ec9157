package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.AppState;

import com.shtv.familys23.R;

import java.util.Vector;

/**
 * Shows, in one plain list, the series (AppState.selectedSeries) or season (AppState.selectedSeason)
 * whose number the starter put in "seriesnumber".
 */
public class TvSeriesDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_list);
        String number = getIntent().getStringExtra("seriesnumber");
        Vector<String> rows = new Vector<String>();
        if (AppState.selectedSeries != null && number.equals(AppState.selectedSeries.seriesNumber))
            rows.add(AppState.selectedSeries.name);
        if (AppState.selectedSeason != null && number.equals(AppState.selectedSeason.seriesNumber))
            rows.add(AppState.selectedSeason.seasonId);
        ((ListView) findViewById(R.id.series_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
