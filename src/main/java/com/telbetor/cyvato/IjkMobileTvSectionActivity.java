package com.telbetor.cyvato;

/** Live TV on phones with the Android player chosen: the loaded live streams in one list. */
public class IjkMobileTvSectionActivity extends LiveListActivity {
}
