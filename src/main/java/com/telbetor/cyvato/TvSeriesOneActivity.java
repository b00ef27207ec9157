/*
 * Main series screen, plus the helpers the other series screens share. The activity binds the
 * names from shownSeries to a list. A first click on an entry stores it as chosenSeries and sends
 * get_series_info to the player API, whose reply goes to TvSeriesOneResponseListener; a second
 * click on the same entry opens TvSeriesM3uDetailActivity. The static helpers build the shown
 * list, its names adapter, and the POST request carrying the playlist credentials.
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.SeriesCategory;
import app.cyvato.ui.SeriesEntry;
import app.cyvato.ui.TvSeriesOneErrorListener;
import app.cyvato.ui.TvSeriesOneResponseListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.shtv.familys23.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The loaded series (TV and tablet); choosing one shows its info from the player API, choosing it
 * again opens its seasons.
 */
public class TvSeriesOneActivity extends AppCompatActivity {
    public String seriesName, coverUrl, genre, plot, cast, rating, director, releaseDate;
    public ImageView coverImage;
    public TextView nameText, metaText, genreText, releaseDateText, extraText, directorText, castText, plotText;
    public RatingBar ratingBar;
    /**
     * Entry of the last click; clicking the same entry again opens its seasons.
     */
    public SeriesEntry chosenSeries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_one);
        // The views are looked up in onCreate, so they exist before any info reply can arrive.
        coverImage = findViewById(R.id.series_cover);
        nameText = findViewById(R.id.series_name);
        metaText = findViewById(R.id.series_meta);
        genreText = findViewById(R.id.series_genre);
        releaseDateText = findViewById(R.id.series_release_date);
        extraText = findViewById(R.id.series_extra);
        directorText = findViewById(R.id.series_director);
        castText = findViewById(R.id.series_cast);
        plotText = findViewById(R.id.series_plot);
        ratingBar = findViewById(R.id.series_rating);
        final Vector<SeriesEntry> series = shownSeries();
        ListView seriesList = findViewById(R.id.series_list);
        seriesList.setAdapter(namesAdapter(this, series));
        seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The comparison is by identity, so only the very same entry counts as chosen
                // twice.
                if (series.get(position) == chosenSeries) {
                    openSeasons(TvSeriesOneActivity.this, chosenSeries);
                    return;
                }
                // Set before the request, so a second click opens the seasons even if the reply
                // has not come yet.
                chosenSeries = series.get(position);
                requestInfo(TvSeriesOneActivity.this, "get_series_info", "series_id", series.get(position).seriesNumber,
                        new TvSeriesOneResponseListener(TvSeriesOneActivity.this), new TvSeriesOneErrorListener(TvSeriesOneActivity.this));
            }
        });
    }

    /** Opens the series' seasons screen with its player-API id in "seriesnumber". */
    public static void openSeasons(Activity activity, SeriesEntry series) {
        activity.startActivity(new Intent(activity, TvSeriesM3uDetailActivity.class).putExtra("seriesnumber", series.seriesNumber));
    }

    /** The loaded series of the categories shown (hidden categories left out), category by category. */
    public static Vector<SeriesEntry> shownSeries() {
        // Entries come category by category in CategoryStore.seriesCategories order, and within a
        // category in SeriesEntry.items order. An entry whose categoryId matches no listed
        // category is dropped, and an entry is added once for each category it matches.
        Vector<SeriesEntry> shown = new Vector<SeriesEntry>();
        for (SeriesCategory category : CategoryStore.seriesCategories) {
            for (SeriesEntry item : SeriesEntry.items) {
                if (category.id.equals(item.categoryId)) shown.add(item);
            }
        }
        return shown;
    }

    /**
     * Names keep the order of list, so a row's position indexes list directly.
     */
    public static ArrayAdapter<String> namesAdapter(Context context, Vector<SeriesEntry> list) {
        Vector<String> names = new Vector<String>();
        for (SeriesEntry item : list) names.add(item.name);
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
    }

    /** Asks the player API of the active playlist for one item's data (get_series_info, get_vod_info, get_simple_data_table). */
    public static void requestInfo(Context context, final String action, final String idKey, final String id,
                                   Response.Listener listener, Response.ErrorListener errorListener) {
        // The URL is read when the request is built, but the credentials in getParams are read
        // only when Volley sends the request.
        StringRequest request = new StringRequest(Request.Method.POST, AppConfig.playlistUrl + AppConfig.playerApiPath, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", AppConfig.playlistUser);
                params.put("password", AppConfig.playlistPassword);
                params.put("action", action);
                // idKey names the id parameter, for example series_id for get_series_info.
                params.put(idKey, id);
                return params;
            }
        };
        // Caching is off, so every click asks the server again.
        request.setShouldCache(false);
        // Volley runs the request off the UI thread and delivers the reply to the listeners on the
        // main thread.
        QueueHolder.getQueue(context).add(request);
    }
}
