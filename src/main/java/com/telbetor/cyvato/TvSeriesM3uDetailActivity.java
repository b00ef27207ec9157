/*
 * Shows one player-API series. The episode list is bound first to the empty seasonEpisodes vector.
 * A get_series_info request is then sent, and SeasonLoader parses its JSON into
 * CategoryStore.seasonsByNumber and a list of season numbers. Choosing a season goes to
 * SeasonSelectListener and choosing an episode goes to SeriesEpisodeClickListener; both start from
 * this activity's shared fields, such as selectedSeason, seasonEpisodes, the playlist credentials
 * and the series info.
 */
package com.telbetor.cyvato;

import android.app.UiModeManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.SeasonItem;
import app.cyvato.ui.SeasonSelectListener;
import app.cyvato.ui.SeriesEpisodeClickListener;
import app.cyvato.ui.model.Season;

import com.android.volley.Response;
import com.shtv.familys23.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Vector;

/**
 * One series of the player API (its id in "seriesnumber"): its seasons, the chosen season's
 * episodes, and the chosen episode played in the player set in preferences.
 */
public class TvSeriesM3uDetailActivity extends AppCompatActivity {
    public DisplayMetrics displayMetrics;
    public ListView listView;
    public ArrayAdapter<SeasonItem> tabletAdapter, phoneAdapter;
    /**
     * The season last chosen; onEpisodeClicked reads it as the season of the clicked episode.
     */
    public int selectedSeason;
    /**
     * Rows of the episode list; the adapter is built on this same vector, so it shows what the
     * vector holds whenever it is notified.
     */
    public Vector<SeasonItem> seasonEpisodes = new Vector<SeasonItem>();
    public String userName, userPassword, seriesName, seasonNumber, logoUrl, year, seriesStreamId, episodeTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_m3u_detail);
        displayMetrics = getResources().getDisplayMetrics();
        userName = AppConfig.playlistUser;
        userPassword = AppConfig.playlistPassword;
        // The series id for the player API, as put by openSeasons.
        seriesStreamId = getIntent().getStringExtra("seriesnumber");
        // The episode list is wired before the request goes out, so it exists by the time a season
        // can be chosen.
        new EpisodesLoader().load();
        // No error listener is passed, so only a successful reply is handled.
        TvSeriesOneActivity.requestInfo(this, "get_series_info", "series_id", seriesStreamId,
                new SeasonLoader((UiModeManager) getSystemService(UI_MODE_SERVICE)), null);
    }

    /** Runs first on an episode click: the episode belongs to the season last chosen. */
    public static void onEpisodeClicked(TvSeriesM3uDetailActivity activity) {
        // For selectedSeason 2, seasonNumber becomes "2".
        activity.seasonNumber = String.valueOf(activity.selectedSeason);
    }

    /** Reads the series info and its seasons into CategoryStore.seasonsByNumber and the season list. */
    public class SeasonLoader implements Response.Listener<String> {
        public final TvSeriesM3uDetailActivity activity = TvSeriesM3uDetailActivity.this;
        public final UiModeManager manager;

        public SeasonLoader(UiModeManager manager) { this.manager = manager; }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                JSONObject info = object.getJSONObject("info");
                seriesName = info.optString("name");
                logoUrl = info.optString("cover");
                // Keeps the part before the first dash, so "2015-03-10" gives "2015"; an empty or
                // dash-less date is kept whole.
                year = info.optString("releaseDate").split("-")[0];
                JSONObject episodes = object.getJSONObject("episodes");
                // The map is static, so the previous series' seasons are cleared before filling
                // it.
                CategoryStore.seasonsByNumber.clear();
                Vector<Integer> seasons = new Vector<Integer>();
                // Each key of "episodes" is a season number mapped to its array of episodes;
                // seasons are listed in the order keys() gives.
                for (Iterator<String> keys = episodes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Season season = new Season();
                    JSONArray list = episodes.getJSONArray(key);
                    for (int i = 0; i < list.length(); i++) {
                        SeasonItem episode = new SeasonItem();
                        // id is required, and a missing one throws and stops the parse; title and
                        // extension fall back to empty strings.
                        episode.id = list.getJSONObject(i).getString("id");
                        episode.title = list.getJSONObject(i).optString("title");
                        episode.extension = list.getJSONObject(i).optString("container_extension");
                        season.episodes.add(episode);
                    }
                    // A non-numeric key throws here and ends the parse, with earlier seasons
                    // already in the map but no season list shown.
                    CategoryStore.seasonsByNumber.put(Integer.parseInt(key), season);
                    seasons.add(Integer.parseInt(key));
                }
                ListView seasonList = findViewById(R.id.season_list);
                // Rows show season numbers, and the position picked indexes the seasons vector.
                seasonList.setAdapter(new ArrayAdapter<Integer>(activity, R.layout.series_season_row, R.id.season_number, seasons));
                seasonList.setOnItemClickListener(new SeasonSelectListener(this, manager));
            } catch (Exception e) {
                // Any parse error is only logged, and the screen keeps what was set up before it.
                e.printStackTrace();
            }
        }
    }

    /** Shows the chosen season's episodes (seasonEpisodes); a click plays one. */
    public class EpisodesLoader {
        public final TvSeriesM3uDetailActivity outer = TvSeriesM3uDetailActivity.this;

        public void load() {
            // One plain list on every device, so the tablet and phone adapters are the same one.
            tabletAdapter = phoneAdapter = new ArrayAdapter<SeasonItem>(outer, android.R.layout.simple_list_item_1, seasonEpisodes) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setText(getItem(position).title);
                    return row;
                }
            };
            listView = findViewById(R.id.episode_list);
            listView.setAdapter(tabletAdapter);
            // The listener gets this loader, whose outer field leads back to the activity.
            listView.setOnItemClickListener(new SeriesEpisodeClickListener(this));
        }
    }
}
