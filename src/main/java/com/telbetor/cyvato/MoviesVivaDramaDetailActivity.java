/*
 * Loader holds the activity and the intent's position and, 500 ms after onCreate, posts a
 * DelayedLoadRunnable built from itself on the main-thread handler. loadPage chains three
 * requests: the player API's vod info gives the movie's tmdb_id, which then drives two GETs
 * against AppConfig.movieDbUrl, one for images and one for videos. Their replies go to
 * BackdropResponseListener and TrailerResponseListener, each given the activity, and loadTrailer
 * cues a key into trailerView.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.BackdropResponseListener;
import app.cyvato.ui.DelayedLoadRunnable;
import app.cyvato.ui.ErrorLogListener;
import app.cyvato.ui.VodStream;
import app.cyvato.ui.TrailerResponseListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.shtv.familys23.R;

import org.json.JSONObject;

/**
 * A movie's detail page: the backdrop and the trailer of the loaded movie at the intent's
 * "position" in VodStream.items, looked up in the movie database by the movie's tmdb_id.
 */
public class MoviesVivaDramaDetailActivity extends AppCompatActivity {
    public boolean trailerLoaded;
    /**
     * loadTrailer uses it directly, so it must be assigned before that call.
     */
    public YouTubePlayerView trailerView;
    public String trailerKey;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_detail);
        // A missing "position" extra falls back to 0, the first loaded movie.
        new Loader(this, getIntent().getIntExtra("position", 0)).start();
    }

    /** Loads the page at position a moment after the screen is shown. */
    public static class Loader {
        public final MoviesVivaDramaDetailActivity activity;
        public int position;

        public Loader(MoviesVivaDramaDetailActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        public void start() {
            // The runnable holds this Loader, and through it the activity and the position.
            activity.handler.postDelayed(new DelayedLoadRunnable(this), 500);
        }
    }

    /** Asks the player API for the movie's tmdb_id, then the movie database for backdrop and trailer. */
    public void loadPage(int position) {
        ErrorLogListener errorListener = new ErrorLogListener(this);
        TvSeriesOneActivity.requestInfo(this, "get_vod_info", "vod_id", VodStream.items.get(position).streamId,
                (Response.Listener<String>) response -> {
                    try {
                        // Example: a reply {"info":{"tmdb_id":"123"}} gives the lookups 123/images
                        // and 123/videos; a missing info object or tmdb_id throws before either
                        // lookup is sent.
                        String id = new JSONObject(response).getJSONObject("info").getString("tmdb_id");
                        lookUp(id + "/images", new BackdropResponseListener(this), errorListener);
                        lookUp(id + "/videos", new TrailerResponseListener(this), errorListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, errorListener);
    }

    private void lookUp(String path, Response.Listener listener, ErrorLogListener errorListener) {
        // The path is appended straight to movieDbUrl, so that base must end where an id can
        // follow.
        QueueHolder.getQueue(this).add(new StringRequest(Request.Method.GET, AppConfig.movieDbUrl + path, listener, errorListener));
    }

    /** Cues the trailer in the YouTube player view once the player is ready. */
    public void loadTrailer(String key) {
        // The callback runs once the player is ready, so this may be called before then; cueVideo
        // loads the video at 0 seconds without starting it.
        trailerView.getYouTubePlayerWhenReady(player -> player.cueVideo(key, 0));
    }
}
