/*
 * Links ExoPlayer's first-frame event to ExoSmartTvPlayerActivity.setupTracks; the track
 * selector's mapping is read at that moment, once the stream is actually playing.
 */
package app.cyvato.ui;

import android.util.Log;

import com.google.android.exoplayer2.video.VideoListener;
import com.telbetor.cyvato.ExoSmartTvPlayerActivity;

/**
 * Video listener of the smart TV player: once a stream's first frame is drawn, the audio, video
 * and text track lists are rebuilt from the track selector's current mapping.
 */
public class StalkerPlayListener implements VideoListener {
    public final ExoSmartTvPlayerActivity activity;

    public StalkerPlayListener(ExoSmartTvPlayerActivity activity) { this.activity = activity; }

    @Override
    public void onRenderedFirstFrame() {
        // Logged at error level under the tag "StalkerProtocol", so it shows even when lower
        // levels are filtered.
        Log.e("StalkerProtocol", "play");
        activity.setupTracks(activity.trackSelector.getCurrentMappedTrackInfo());
    }
}
