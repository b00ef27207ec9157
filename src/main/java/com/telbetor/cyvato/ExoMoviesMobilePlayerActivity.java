/*
 * Builds an ExoPlayer in onCreate, points it at the layout's surface view and starts the movie
 * named by the intent's "url" extra. The player lives as long as the activity and is released in
 * onDestroy. A playback error reported to the player listener goes to showErrorDialog, whose
 * single OK button is handed, together with the dialog, to MovieErrorDismissClickListener.
 */
package com.telbetor.cyvato;

import android.app.Dialog;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.MovieErrorDismissClickListener;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.shtv.familys23.R;

/**
 * Plays the movie at the intent's "url" with ExoPlayer; a playback error shows a dialog that
 * MovieErrorDismissClickListener closes.
 */
public class ExoMoviesMobilePlayerActivity extends AppCompatActivity {
    public SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_movies_mobile_player);
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.surfaceView));
        // Added before prepare, so an error from the very first load of the stream is already
        // reported.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                showErrorDialog();
            }
        });
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        // Set before prepare, so playback begins as soon as the stream is ready, with no further
        // call.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    public void showErrorDialog() {
        Dialog dialog = new Dialog(this);
        Button dismiss = new Button(this);
        dismiss.setText(android.R.string.ok);
        dialog.setTitle(R.string.movies_cannot_play);
        // The button is the dialog's whole content view; the title carries the message.
        dialog.setContentView(dismiss);
        dismiss.setOnClickListener(new MovieErrorDismissClickListener(this, dialog));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; the player field must not be used after this.
        player.release();
        super.onDestroy();
    }
}
