/*
 * A thin wrapper that starts or pauses the given ExoPlayer, passing each call straight through.
 */
package app.media.video.playback.player;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class VideoPlayer {
    private final SimpleExoPlayer player;

    public VideoPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }
}
