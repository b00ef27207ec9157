/*
 * Reacts to events from the M3U player screen; only errors and state changes do anything. On an
 * error with a current track and track info, it shows loadingView for two seconds, then hides it
 * with the overlay, and schedules hideRunnable for four seconds later. On STATE_READY it hides
 * loadingOverlay and records the current track's resolution in resolutionText.
 */
package app.cyvato.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.telbetor.cyvato.XExoPlayerM3UActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerEventListener implements Player.EventListener {
    public final XExoPlayerM3UActivity activity;

    public PlayerEventListener(XExoPlayerM3UActivity activity) { this.activity = activity; }

    @Override public void onSeekProcessed() { }
    @Override public void onRepeatModeChanged(int repeatMode) { }
    @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
    @Override public void onPositionDiscontinuity(int reason) { }
    @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }
    @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }
    @Override public void onLoadingChanged(boolean isLoading) { }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("XExoPlayerM3UActivity","onPlayerError: called ");
        // Errors with no current track or no track info are only logged.
        if (activity.currentTrack != null && activity.trackInfo != null) {
            // The flash starts only while loadingView is gone, so errors within the two seconds
            // don't queue more hide runnables. The new Handler() posts to the calling thread's
            // Looper.
            if (activity.loadingView.getVisibility() == View.GONE) { activity.loadingView.setVisibility(View.VISIBLE); new Handler().postDelayed(new Runnable() { @Override public void run() { activity.loadingView.setVisibility(View.GONE); activity.hideOverlay(); }}, 2000); }
            // hideRunnable is posted on every qualifying error, even when the flash was skipped.
            activity.handler.postDelayed(activity.hideRunnable, 4000); }
    }

    @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY: if (activity.loadingOverlay != null) activity.loadingOverlay.setVisibility(View.GONE);
                // A 1920 by 1080 track format gives resolutionText "1920 x 1080". A track without
                // format data throws, and the exception is printed.
                if (activity.currentTrack != null) try { activity.resolutionText = activity.currentTrack.format.width + " x " + activity.currentTrack.format.height;
                    // the label is built but not shown anywhere
                    try { if (activity.trackInfo != null) { String label = ApiClient.resolutionLabel(activity.currentTrack.format.width);
                        if (activity.trackInfo.codecs.contains("HEVC")) label += "  HEVC"; } } catch (Exception e) { e.printStackTrace(); } } catch (Exception e) { e.printStackTrace(); }
                break;
            default: break; }
    }
}
