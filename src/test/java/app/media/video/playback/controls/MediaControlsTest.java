/*
 * Drives MediaControls, a view whose child buttons act on a SimpleExoPlayer, by clicking them and
 * checking both the player and the controls' own flags. Child 0 is the volume toggle and child 2
 * is play/pause. Forward and rewind clicks go to the two listeners passed to the constructor, and
 * here both listeners record the clicked view.
 */
package app.media.video.playback.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
    /**
     * Both click listeners add to this one list, so its order is the order of the clicks.
     */
    private final List<View> clicked = new ArrayList<>();
    private final SimpleExoPlayer player =
            new SimpleExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
    private final MediaControls controls = new MediaControls(
            RuntimeEnvironment.getApplication(), player, clicked::add, clicked::add);

    @Test
    public void volumeButtonMutesThenUnmutes() {
        controls.getChildAt(0).performClick();
        // Muting sets the player volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, player.getVolume(), 0f);
        assertTrue(controls.volumeController.isMuted);
        controls.getChildAt(0).performClick();
        assertEquals(1f, player.getVolume(), 0f);
        assertFalse(controls.volumeController.isMuted);
    }

    @Test
    public void playButtonPlaysAPausedPlayerAndPausesAPlayingOne() {
        controls.getChildAt(2).performClick();
        // The main looper is drained before the player's state is read, so any queued main-thread
        // work has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPlayWhenReady());
        assertTrue(controls.isPlaying);
        controls.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.getPlayWhenReady());
        assertFalse(controls.isPlaying);
    }

    @Test
    public void forwardAndRewindButtonsPassTheClickOn() {
        controls.forwardButton.performClick();
        controls.rewindButton.performClick();
        // Each button passes itself to its listener, so the list holds forward, then rewind.
        assertEquals(2, clicked.size());
        assertSame(controls.forwardButton, clicked.get(0));
        assertSame(controls.rewindButton, clicked.get(1));
    }
}
