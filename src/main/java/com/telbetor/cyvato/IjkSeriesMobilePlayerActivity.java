/*
 * Starts ijkplayer on the intent's "url" extra as soon as the activity is created, and replaces
 * the default Back behaviour with a two-button dialog. The close and dismiss buttons get their
 * listeners, IjkCloseClickListener and IjkDismissClickListener, each given the activity and the
 * dialog. The static stopPlayback lets code that holds the activity stop its video.
 */
package com.telbetor.cyvato;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.cyvato.ui.IjkCloseClickListener;
import app.cyvato.ui.IjkDismissClickListener;

import com.shtv.familys23.R;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Plays a series episode ("url") with ijkplayer on a phone; Back asks whether to close the player.
 */
public class IjkSeriesMobilePlayerActivity extends AppCompatActivity {
    public IjkVideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_series_mobile_player);
        videoView = findViewById(R.id.series_video);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")), null);
        videoView.start();
    }

    /**
     * Static and public, so code that holds only the activity can stop its video.
     */
    public static void stopPlayback(IjkSeriesMobilePlayerActivity activity) {
        activity.videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.series_close_dialog);
        dialog.findViewById(R.id.series_close).setOnClickListener(new IjkCloseClickListener(this, dialog));
        dialog.findViewById(R.id.series_dismiss).setOnClickListener(new IjkDismissClickListener(this, dialog));
        dialog.show();
    }
}
