/*
 * Builds a horizontal button row around one ExoPlayer. A volume wrapper and a play/pause wrapper
 * share the player. Every button gets an ActionClickListener holding its action code and this row,
 * so the listener can reach the wrappers, the forward and rewind listeners and the isPlaying flag
 * through the public fields.
 */
package app.media.video.playback.controls;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import app.media.video.playback.controls.volume.VolumeController;
import app.media.video.playback.player.VideoPlayer;

/** A row of volume, rewind, play/pause and forward buttons for a player. */
public class MediaControls extends LinearLayout {
    public final VolumeController volumeController;
    public final VideoPlayer videoPlayer;
    public final View.OnClickListener forwardListener;
    public final View.OnClickListener rewindListener;
    public final ImageButton forwardButton;
    public final ImageButton rewindButton;
    /**
     * Mirrors the player's play-when-ready flag: it is read once in the constructor and then kept
     * current by the listener added there.
     */
    public boolean isPlaying;

    public MediaControls(Context context, SimpleExoPlayer player,
                         View.OnClickListener forwardListener, View.OnClickListener rewindListener) {
        super(context);
        volumeController = new VolumeController(player);
        videoPlayer = new VideoPlayer(player);
        this.forwardListener = forwardListener;
        this.rewindListener = rewindListener;
        isPlaying = player.getPlayWhenReady();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                isPlaying = playWhenReady;
            }
        });
        // Buttons are added left to right in this order, but the action codes 0, 3, 1 and 2 do not
        // follow that order, so any change to a code needs the matching change in
        // ActionClickListener.
        addButton(android.R.drawable.ic_lock_silent_mode_off, 0);
        rewindButton = addButton(android.R.drawable.ic_media_rew, 3);
        addButton(android.R.drawable.ic_media_play, 1);
        forwardButton = addButton(android.R.drawable.ic_media_ff, 2);
    }

    private ImageButton addButton(int icon, int action) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setOnClickListener(new ActionClickListener(action, this));
        addView(button);
        return button;
    }
}
