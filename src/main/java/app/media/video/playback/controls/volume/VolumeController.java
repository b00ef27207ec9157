/*
 * Sets the player's volume and keeps isMuted true exactly when the starting volume, or the last
 * volume set, is 0.
 */
package app.media.video.playback.controls.volume;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class VolumeController {
    private final SimpleExoPlayer player;
    public boolean isMuted;

    public VolumeController(SimpleExoPlayer player) {
        this.player = player;
        isMuted = player.getVolume() == 0f;
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
        isMuted = volume == 0f;
    }
}
