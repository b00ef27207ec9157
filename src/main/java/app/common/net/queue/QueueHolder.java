/*
 * Keeps one Volley request queue for the whole process and builds ExoPlayer instances from parts
 * the caller supplies. getQueue creates the queue lazily and initialize stops and discards it.
 * Both are synchronized on the class, so they never race over the static field. newPlayer touches
 * no shared state.
 */
package app.common.net.queue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Holds the app's one Volley request queue and builds the ExoPlayer instances the players use.
 */
public class QueueHolder {
    /**
     * Null until the first getQueue, and null again after initialize.
     */
    private static RequestQueue queue;

    /** The shared queue, made on first use with the application context. */
    public static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            // Built on the application context, so the long-lived queue holds no activity or
            // fragment.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /** Stops and drops the held queue, so the next getQueue starts a fresh one. */
    public static synchronized void initialize() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }

    /**
     * Each call builds a new, separate player that the caller owns and must release.
     */
    public static SimpleExoPlayer newPlayer(Context context, RenderersFactory renderersFactory,
                                            TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
    }
}
