/*
 * Reacts to player events for the smart TV player activity by writing into that activity's fields.
 * When playback becomes ready, it shows the video's width and height in the resolution label. On a
 * playback error, it briefly reveals the channel info panel and schedules the activity's refresher
 * runnable to run again. The other callbacks do nothing.
 */
package app.cyvato.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.telbetor.cyvato.ExoSmartTvPlayerActivity;

public class ExoPlayerEventListener implements com.google.android.exoplayer2.Player.EventListener {
    public final ExoSmartTvPlayerActivity activity;

    public ExoPlayerEventListener(ExoSmartTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {
            // 3: the player is ready
            case com.google.android.exoplayer2.Player.STATE_READY: {

                // The player may have no video format yet, for example with an audio-only stream;
                // the catch below keeps a failed read from breaking the callback.
                if (activity.mediaPlayer != null && activity.channelResolution != null) {
                    try {
                        Log.d("StalkerProtocol", "onPlayerStateChanged: " + activity.mediaPlayer.getVideoFormat().width);
                        Log.d("StalkerProtocol", "onPlayerStateChanged: " + activity.mediaPlayer.getVideoFormat().height);
                        // A 1920 by 1080 stream gives the text "1920 x 1080", which is also stored
                        // in resolutionText.
                        activity.resolutionText = activity.mediaPlayer.getVideoFormat().width + " x " + activity.mediaPlayer.getVideoFormat().height;
                        activity.channelResolution.setText(activity.resolutionText);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                break;

            }

            default:
                break;

        }


    }

    @Override
    public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
        Log.d("StalkerProtocol", "onPlayerError: called");
        // The panel is shown and a hide is scheduled only when the panel is hidden, so repeated
        // errors while it is visible don't stack extra hide tasks.
        if (activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // A new Handler binds to the looper of the thread running this callback, and the hide
            // runs there after 2 seconds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                    activity.hideChannelEpg();
                }
            }, 2000);
        }
        // After 4 seconds the activity's currentItemRefresher runs on the activity's handler. The
        // checks skip this when there is no player or no current item.
        if (activity.mediaPlayer != null && activity.currentItem != null) {
            activity.handler.postDelayed(activity.currentItemRefresher, 4000L);

        }
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(int value) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {
    }

    @Override
    public void onLoadingChanged(boolean value) {
    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    }
}
