/*
 * Video listener for the M3U player. When the first frame renders, it logs, hides loadingOverlay
 * if present and calls preparePlayback with the mediaSource held in mediaSourceHolder. Size
 * changes are ignored.
 */
package app.cyvato.ui;

import android.util.Log;
import android.view.View;

import com.telbetor.cyvato.XExoPlayerM3UActivity;
import com.google.android.exoplayer2.video.VideoListener;

public class PlaybackStartListener implements VideoListener {
    public final XExoPlayerM3UActivity activity;

    public PlaybackStartListener(XExoPlayerM3UActivity activity) { this.activity = activity; }

    @Override public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) { }

    @Override
    public void onRenderedFirstFrame() { Log.e("XExoPlayerM3UActivity","play"); if (activity.loadingOverlay != null) activity.loadingOverlay.setVisibility(View.GONE); activity.preparePlayback(activity.mediaSourceHolder.mediaSource); }
}
