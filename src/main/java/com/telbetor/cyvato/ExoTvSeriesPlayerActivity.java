/*
 * Looks up four icons and their four marks, attaches one focus listener class per icon, each given
 * the activity, then plays the episode from the intent's "url" extra on the series surface with
 * ExoPlayer. All eight views are looked up before any listener is attached, so every field is set
 * by the time a focus change can arrive. The player is created in onCreate and released in
 * onDestroy.
 */
package com.telbetor.cyvato;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.FirstIconFocusListener;
import app.cyvato.ui.FourthIconFocusListener;
import app.cyvato.ui.SecondIconFocusListener;
import app.cyvato.ui.ThirdIconFocusListener;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.shtv.familys23.R;

/**
 * Plays a series episode ("url") with ExoPlayer; each of the four icons shows its mark while
 * focused.
 */
public class ExoTvSeriesPlayerActivity extends AppCompatActivity {
    /**
     * Paired by position: the first icon goes with the first mark and FirstIconFocusListener, and
     * so on through the fourth.
     */
    public View firstIconView, secondIconView, thirdIconView, fourthIconView;
    public View firstIconFocusMark, secondIconFocusMark, thirdIconFocusMark, fourthIconFocusMark;
    /**
     * Null until onCreate builds it; released in onDestroy.
     */
    public SimpleExoPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_tv_series_player);
        firstIconView = findViewById(R.id.series_icon_first);
        secondIconView = findViewById(R.id.series_icon_second);
        thirdIconView = findViewById(R.id.series_icon_third);
        fourthIconView = findViewById(R.id.series_icon_fourth);
        firstIconFocusMark = findViewById(R.id.series_mark_first);
        secondIconFocusMark = findViewById(R.id.series_mark_second);
        thirdIconFocusMark = findViewById(R.id.series_mark_third);
        fourthIconFocusMark = findViewById(R.id.series_mark_fourth);
        // Each icon gets its own listener class, whose ordinal in the name matches the icon's.
        firstIconView.setOnFocusChangeListener(new FirstIconFocusListener(this));
        secondIconView.setOnFocusChangeListener(new SecondIconFocusListener(this));
        thirdIconView.setOnFocusChangeListener(new ThirdIconFocusListener(this));
        fourthIconView.setOnFocusChangeListener(new FourthIconFocusListener(this));
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.series_surface));
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra("url")));
        // Prepare comes before play-when-ready here; playback still starts once the stream is
        // ready, because prepare only begins loading.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onDestroy() {
        // Frees the player before the activity goes; the field is unusable afterwards.
        player.release();
        super.onDestroy();
    }
}
