package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.shtv.familys23.R;

/**
 * The loaded series on a phone, in one plain list.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_list);
        ((ListView) findViewById(R.id.series_list)).setAdapter(TvSeriesOneActivity.namesAdapter(this, TvSeriesOneActivity.shownSeries()));
    }
}
