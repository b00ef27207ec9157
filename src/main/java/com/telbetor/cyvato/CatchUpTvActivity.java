/*
 * Lists only streams with tvArchive set and uses the one list in two modes. While programmes is
 * null, a tap fetches that stream's schedule through TvSeriesOneActivity.requestInfo and swaps the
 * list to programme titles. After that, a tap builds a timeshift address from AppConfig and the
 * chosen programme's path, and plays it.
 */
package com.telbetor.cyvato;

import android.util.Base64;
import android.widget.ArrayAdapter;

import com.android.volley.Response;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.LiveStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Catch-up: the loaded live streams that have an archive, in one list. Choosing one lists its
 * archived programmes there instead (the player API's get_simple_data_table entries with
 * has_archive 1), and choosing a programme plays its timeshift address.
 */
public class CatchUpTvActivity extends XExoPlayerM3UActivity {
    /** The listed programmes as minutes/yyyy-MM-dd:HH-mm/streamId.ts; null until a stream is chosen. */
    public Vector<String> programmes;

    @Override
    protected boolean shows(LiveStream stream) {
        return stream.tvArchive;
    }

    @Override
    public void playStream(int position) {
        if (programmes == null) {
            // In this branch the position indexes streams.
            listProgrammes(streams.get(position).streamId);
        } else {
            // In this branch the position indexes programmes, which line up with the titles shown
            // because both are filled in one loop under one condition.
            play(AppConfig.portalName + "/timeshift/" + AppConfig.playlistUser + "/" + AppConfig.playlistPassword + "/" + programmes.get(position));
        }
    }

    public void listProgrammes(final String streamId) {
        TvSeriesOneActivity.requestInfo(this, "get_simple_data_table", "stream_id", streamId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray listings = new JSONObject(response).getJSONArray("epg_listings");
                    Vector<String> titles = new Vector<String>();
                    // Replaced before parsing, so from here on taps play programmes instead of
                    // fetching schedules.
                    programmes = new Vector<String>();
                    for (int i = 0; i < listings.length(); ++i) {
                        JSONObject programme = listings.getJSONObject(i);
                        if (programme.optInt("has_archive") == 1) {
                            // start is "yyyy-MM-dd HH:mm:ss" in the server's time
                            String start = programme.getString("start");
                            // Titles arrive Base64-encoded and are decoded with the platform's
                            // default charset.
                            titles.add(new String(Base64.decode(programme.getString("title"), Base64.DEFAULT)));
                            // For example, timestamps 1000 and 4600 give 60 minutes and a start
                            // time of 20:30:00 becomes 20-30, so the path reads 60/<start
                            // date>:20-30/<streamId>.ts.
                            programmes.add((programme.getLong("stop_timestamp") - programme.getLong("start_timestamp")) / 60 + "/"
                                    + start.substring(0, 10) + ":" + start.substring(11, 16).replace(':', '-') + "/" + streamId + ".ts");
                        }
                    }
                    streamList.setAdapter(new ArrayAdapter<String>(CatchUpTvActivity.this, android.R.layout.simple_list_item_1, titles));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
