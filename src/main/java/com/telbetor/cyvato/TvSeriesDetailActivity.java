/*
 * Loads every page of one season's episodes on a background thread, then binds them to the list on
 * the UI thread. A click resolves the episode's stream link off the UI thread and starts
 * PlayerActivity with it. The season comes from seasonId(), which subclasses override, while the
 * category and series come from AppState.
 */
package com.telbetor.cyvato;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.SeasonItem;
import app.player.core.adapter.SeasonAdapter;
import app.player.core.store.HistoryStore;

import com.shtv.familys23.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A portal season (AppState.selectedSeason) of AppState.currentSeries, in AppState.currentCategory:
 * lists its episodes, every page as the portal gives them, and adds the series to the playlist's
 * history. Choosing an episode plays it in PlayerActivity, which goes on through the season.
 */
public class TvSeriesDetailActivity extends AppCompatActivity {
    /**
     * Episodes of every fetched page, in order; index i is episode number i + 1 in play().
     */
    public Vector<SeasonItem> episodes = new Vector<SeasonItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.series_list);
        // The series is recorded as soon as the screen opens, before any episode loads.
        new HistoryStore(this).add(AppState.currentSeries, AppConfig.portalPassword);
        ListView list = findViewById(R.id.series_list);
        String seasonId = seasonId();
        new Thread(() -> {
            Vector<SeasonItem> page;
            // Pages start at 1, and the loop stops at the first null or empty page, so a failed
            // fetch ends loading with the pages already gathered.
            for (int p = 1; (page = ApiClient.fetchSeasons(ApiSession.portal, null, ApiSession.token,
                    AppState.currentCategory, AppState.currentSeries, p, seasonId, "0")) != null && !page.isEmpty(); p++) {
                episodes.addAll(page);
            }
            // The adapter is set once, after all pages are in, so the list stays blank until
            // loading ends.
            runOnUiThread(() -> list.setAdapter(new SeasonAdapter(this, episodes)));
        }).start();
        // The list has no rows until the adapter is set, so clicks reach play() only after
        // loading.
        list.setOnItemClickListener((parent, view, position, id) -> play(position));
    }

    /** The id of the season whose episodes are listed. */
    protected String seasonId() {
        return AppState.selectedSeason.seasonId;
    }

    /**
     * Plays the episode at position (its number in the season is position + 1) from the link the
     * portal makes of its command. PlayerActivity walks "series" toward index 0 for the next
     * episode, so the numbers go last first and "epPos" is the episode's place among them.
     */
    public void play(int position) {
        SeasonItem episode = episodes.get(position);
        ArrayList<String> numbers = new ArrayList<String>();
        // For 3 episodes, numbers is ["3", "2", "1"].
        for (int n = episodes.size(); n > 0; n--) numbers.add(String.valueOf(n));
        new Thread(() -> {
            // The link comes from the portal, so it is resolved on a thread; the episode number
            // sent is position + 1.
            String url = ApiClient.resolveStreamUrl(ApiSession.portal, null, ApiSession.token, episode.seriesKey, String.valueOf(position + 1), "");
            runOnUiThread(() -> startActivity(new Intent(this, PlayerActivity.class).putExtra("url", url)
                    .putExtra("cmd", episode.seriesKey).putStringArrayListExtra("series", numbers)
                    .putExtra("epPos", episodes.size() - 1 - position)
                    .putExtra("vId", AppState.currentSeries.streamId).putExtra("name", episode.title)));
        }).start();
    }
}
