/*
 * Reuses LiveListActivity's list building, supplies its own layout through layout(), and adds a
 * click listener that plays the tapped row's stream in an IjkVideoView.
 */
package com.telbetor.cyvato;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.shtv.familys23.R;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Live TV on TVs and tablets with the Android player chosen: the loaded live streams in a list,
 * and the chosen one played from its live address in the video view beside it.
 */
public class IjkClassicTvPlayerActivity extends LiveListActivity {
    public IjkVideoView videoView;

    @Override
    protected int layout() {
        // This layout must hold both live_list, which the base class looks up, and live_video.
        return R.layout.live_ijk_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = findViewById(R.id.live_video);
        // streamList is only set inside super.onCreate, so this line must come after that call; a
        // click position indexes the base class's streams.
        streamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click replaces whatever is playing; no headers are passed.
                videoView.setVideoURI(Uri.parse(streamUrl(position)), null);
                videoView.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
