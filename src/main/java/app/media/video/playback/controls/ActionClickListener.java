/*
 * Routes one click to one of several media-control behaviours chosen by an integer fixed at
 * construction, using the shared controls object as the source of state and collaborators. Each
 * click reads the current mute or playing flag, so repeated clicks toggle.
 */
package app.media.video.playback.controls;

import android.view.View;

import app.media.video.playback.controls.volume.VolumeController;
import app.media.video.playback.player.VideoPlayer;

public final class ActionClickListener implements View.OnClickListener {
    // 0 toggles the volume, 1 toggles playback, 2 and 3 pass the click on to the controls' listeners
    public final int action;
    /**
     * Every action casts this to MediaControls, so it must be one for ids 0 to 3.
     */
    public final Object target;
    public ActionClickListener(int actionId, Object obj) {
       this.action = actionId;
       this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                VolumeController volumeController = ((MediaControls) this.target).volumeController;
                // Muted restores full volume 1.0, otherwise mutes to 0.0; for example isMuted true
                // gives setVolume(1.0f).
                volumeController.setVolume(volumeController.isMuted ? 1.0f : 0.0f);
                return;
            case 1:
                MediaControls mediaControls = (MediaControls) this.target;
                boolean isPlaying = mediaControls.isPlaying;
                VideoPlayer videoPlayer = mediaControls.videoPlayer;
                // Uses the controls' isPlaying flag rather than querying the player.
                if (isPlaying) {
                    videoPlayer.pause();
                    return;
                } else {
                    videoPlayer.play();
                    return;
                }
            case 2:
                MediaControls mediaControls2 = (MediaControls) this.target;
                // Passes the forward button as the view, not the clicked view.
                mediaControls2.forwardListener.onClick(mediaControls2.forwardButton);
                return;
            case 3:
                MediaControls mediaControls3 = (MediaControls) this.target;
                mediaControls3.rewindListener.onClick(mediaControls3.rewindButton);
                return;
            default:
                // Throwing null raises a NullPointerException for any other action id.
                throw null;
        }
    }
}
