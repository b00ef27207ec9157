/*
 * Pairs two buttons with their indicator views and focus listeners, then plays the episode from
 * the intent's "url" extra in an IjkVideoView. All four views are looked up before either listener
 * is attached. Playback is stopped in onDestroy.
 */
package com.telbetor.cyvato;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.SeriesLeftFocusListener;
import app.cyvato.ui.SeriesRightFocusListener;

import com.shtv.familys23.R;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Plays a series episode ("url") with ijkplayer; the left and right buttons show their indicator
 * while focused.
 */
public class IjkTvSeriesPlayerActivity extends AppCompatActivity {
    /**
     * leftButton goes with leftFocusIndicator, and rightButton with rightFocusIndicator.
     */
    public View leftButton, rightButton, leftFocusIndicator, rightFocusIndicator;
    public IjkVideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_tv_series_player);
        leftButton = findViewById(R.id.series_left);
        rightButton = findViewById(R.id.series_right);
        leftFocusIndicator = findViewById(R.id.series_left_mark);
        rightFocusIndicator = findViewById(R.id.series_right_mark);
        leftButton.setOnFocusChangeListener(new SeriesLeftFocusListener(this));
        rightButton.setOnFocusChangeListener(new SeriesRightFocusListener(this));
        videoView = findViewById(R.id.series_video);
        // The extra is parsed exactly as given and played with no headers.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")), null);
        videoView.start();
    }

    @Override
    public void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
