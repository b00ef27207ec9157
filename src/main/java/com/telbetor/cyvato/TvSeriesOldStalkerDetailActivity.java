package com.telbetor.cyvato;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppState;
import app.cyvato.ui.SeasonItem;
import app.player.core.adapter.SeasonAdapter;

import com.shtv.familys23.R;

import java.util.Vector;

/**
 * An old-style portal season, started with its "seasonid": lists, in one plain list, the episodes
 * the portal gives for that season of AppState.currentSeries (in AppState.currentCategory).
 */
public class TvSeriesOldStalkerDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_list);
        ListView list = findViewById(R.id.series_list);
        String seasonId = getIntent().getStringExtra("seasonid");
        new Thread(() -> {
            Vector<SeasonItem> episodes = ApiClient.fetchSeasons(ApiSession.portal, null, ApiSession.token,
                    AppState.currentCategory, AppState.currentSeries, 1, seasonId, "0");
            runOnUiThread(() -> list.setAdapter(new SeasonAdapter(this, episodes != null ? episodes : new Vector<SeasonItem>())));
        }).start();
    }
}
