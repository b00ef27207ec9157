/*
 * Plays live streams in an ExoPlayer under the list that LiveListActivity builds from layout().
 * onCreate creates one player bound to the surface view, adds listeners for player events and
 * first frames, and routes list clicks through playStream, which turns a position into an address
 * with streamUrl. play shows the loading overlay, builds a media source and hands it to
 * preparePlayback. hideOverlay hides the overlay again, and the player is released in onDestroy.
 */
package com.telbetor.cyvato;

import android.os.Handler;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.shtv.familys23.R;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.PlaybackStartListener;
import app.cyvato.ui.PlayerEventListener;

/**
 * Live TV on TVs and tablets with the Exo player chosen: the loaded live streams in a list, and
 * the chosen one played from the player API's live path.
 */
public class XExoPlayerM3UActivity extends LiveListActivity {
    public SimpleExoPlayer player;
    public View loadingOverlay;
    public View loadingView;
    /**
     * Holds the last source built by play; it is replaced on every play.
     */
    public final MediaSourceHolder mediaSourceHolder = new MediaSourceHolder();
    // The video track shown and its format, noted on each first frame.
    public FormatHolder currentTrack;
    public Format trackInfo;
    public String resolutionText;
    public final Handler handler = new Handler();
    /**
     * A single fixed Runnable, so the instance posted to handler can be removed in onDestroy.
     */
    public final Runnable hideRunnable = this::hideOverlay;

    /** The source of the stream last chosen. */
    public static class MediaSourceHolder {
        public MediaSource mediaSource;
    }

    @Override
    protected int layout() {
        return R.layout.live_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingOverlay = findViewById(R.id.live_loading_overlay);
        loadingView = findViewById(R.id.live_loading);
        // PREFER lets extension renderers be tried before the built-in ones, and the adaptive
        // selector may switch video tracks as bandwidth changes.
        player = QueueHolder.newPlayer(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
                new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory()), new DefaultLoadControl());
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.live_surface));
        player.addListener(new PlayerEventListener(this));
        player.addVideoListener(new PlaybackStartListener(this));
        streamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playStream(position);
            }
        });
    }

    /** Plays the stream at that place in the list from its live address. */
    public void playStream(int position) {
        // streamUrl comes from LiveListActivity and maps a list position to its address.
        play(streamUrl(position));
    }

    /** Plays the address, as HLS or as a plain stream by its ending. */
    public void play(String url) {
        // The overlay shows at once, and only hideOverlay hides it again.
        loadingOverlay.setVisibility(View.VISIBLE);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.side.iboppside"));
        // The factory infers the source type from the URI, so an address ending in .m3u8 is played
        // as HLS.
        mediaSourceHolder.mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        preparePlayback(mediaSourceHolder.mediaSource);
    }

    /**
     * Hands the source to the player and starts it, unless the player is already on it and not
     * stopped; then notes the video format shown (none before the first frame).
     */
    public void preparePlayback(MediaSource source) {
        // A new source is set when the player is idle or holds another item. MediaItem equality
        // compares the URI and settings, so choosing the stream already loaded resumes it without
        // preparing it again.
        if (player.getPlaybackState() == Player.STATE_IDLE || !source.getMediaItem().equals(player.getCurrentMediaItem())) {
            // true resets the position to the start of the new source.
            player.setMediaSource(source, true);
            player.prepare();
        }
        player.setPlayWhenReady(true);
        currentTrack = new FormatHolder();
        // getVideoFormat is null until a video track is selected, so on a freshly prepared stream
        // both fields usually hold null.
        currentTrack.format = trackInfo = player.getVideoFormat();
    }

    public void hideOverlay() {
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Pending hides are removed before release, so none run after the activity is destroyed.
        handler.removeCallbacks(hideRunnable);
        player.release();
        super.onDestroy();
    }
}
