package com.telbetor.cyvato;

/** Live TV on phones with the Android player chosen: as IjkClassicTvPlayerActivity. */
public class IjkMobileTvSectionActivity extends IjkClassicTvPlayerActivity {
}
