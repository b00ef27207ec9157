package com.telbetor.cyvato;

/** Live TV on TVs and tablets with the Android player chosen: the loaded live streams in one list. */
public class IjkClassicTvPlayerActivity extends LiveListActivity {
}
