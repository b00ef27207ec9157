/*
 * Robolectric tests that start each of the three series players with an episode intent, then check
 * playback along with either the focus marks or the back-press dialog. episode() builds the extras
 * the players read. playlist() gives the Ijk-based players a local file to open. waitUntilPlaying
 * drains the main looper until the video view reports playback. Each test builds its own activity,
 * so nothing is shared between tests apart from the temp files left on disk.
 */
package com.telbetor.cyvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import tv.danmaku.ijk.media.widget.IjkVideoView;

import com.shtv.familys23.R;

/** Series players of issue 11, opened on an episode's extras. */
@RunWith(RobolectricTestRunner.class)
public class SeriesPlayersTest {

    /**
     * Every player test reads these three extras and only the url varies; the name runs the series
     * name straight into the season digit and the episode text, with no separator.
     */
    private static Intent episode(String url) {
        return new Intent().putExtra("url", url).putExtra("name", "Harbour Lights1Arrival").putExtra("seasonNo", "1");
    }

    private static String playlist() throws Exception {
        // Writes a one-segment HLS playlist to a temp file and returns it as a file: URI, so the
        // Ijk views can open it without any network; the file is never deleted.
        File file = File.createTempFile("episode", ".m3u8");
        Files.write(file.toPath(), "#EXTM3U\n#EXTINF:600,\nseg.ts\n".getBytes());
        return file.toURI().toString();
    }

    private static void waitUntilPlaying(IjkVideoView view) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about 5 s in all, idling the main looper each
        // round so posted player callbacks run; if playback never starts, the final assert fails
        // the test.
        for (int i = 0; i < 100 && !view.isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(view.isPlaying());
    }

    @Test
    public void exoPlayerPlaysTheEpisodeAndMarksTheFocusedIcon() {
        String url = "http://127.0.0.1:9/series/demo/demo123/2011.mkv";
        ExoTvSeriesPlayerActivity activity = Robolectric.buildActivity(ExoTvSeriesPlayerActivity.class, episode(url)).setup().get();
        // The url goes into the player during setup, so the media item's URI can be checked at
        // once, without waiting; the address itself is never fetched for this assertion.
        assertEquals(url, activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(activity.player.getPlayWhenReady());

        // Moving focus from the third icon to the fourth must hide the third mark and show the
        // fourth, so only the focused icon is ever marked.
        activity.thirdIconView.requestFocus();
        assertEquals(View.VISIBLE, activity.thirdIconFocusMark.getVisibility());
        activity.fourthIconView.requestFocus();
        assertEquals(View.INVISIBLE, activity.thirdIconFocusMark.getVisibility());
        assertEquals(View.VISIBLE, activity.fourthIconFocusMark.getVisibility());
    }

    @Test
    public void ijkTvPlayerPlaysTheEpisodeAndMarksTheFocusedButton() throws Exception {
        IjkTvSeriesPlayerActivity activity = Robolectric.buildActivity(IjkTvSeriesPlayerActivity.class, episode(playlist())).setup().get();
        waitUntilPlaying(activity.videoView);

        activity.rightButton.requestFocus();
        assertEquals(View.VISIBLE, activity.rightFocusIndicator.getVisibility());
        activity.leftButton.requestFocus();
        assertEquals(View.INVISIBLE, activity.rightFocusIndicator.getVisibility());
        assertEquals(View.VISIBLE, activity.leftFocusIndicator.getVisibility());
    }

    @Test
    public void mobilePlayerDismissOnlyClosesTheDialogAndCloseStopsAndFinishes() throws Exception {
        IjkSeriesMobilePlayerActivity activity = Robolectric.buildActivity(IjkSeriesMobilePlayerActivity.class, episode(playlist())).setup().get();
        waitUntilPlaying(activity.videoView);

        // The first back press shows the dialog; dismissing it must leave the video playing and
        // the activity alive.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.series_dismiss).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.videoView.isPlaying());
        assertFalse(activity.isFinishing());

        // The second back press raises a new dialog, so it is fetched again as the latest; closing
        // that one stops the video and finishes the activity.
        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.series_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.videoView.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
