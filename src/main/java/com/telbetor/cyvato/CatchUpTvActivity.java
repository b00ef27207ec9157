package com.telbetor.cyvato;

import app.cyvato.ui.LiveStreamStore;

/** Catch-up: the loaded live streams that have an archive, in one list. */
public class CatchUpTvActivity extends LiveListActivity {
    @Override
    protected boolean shows(LiveStreamStore stream) {
        return stream.tvArchive;
    }
}
