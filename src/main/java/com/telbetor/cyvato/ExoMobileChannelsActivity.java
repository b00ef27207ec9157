package com.telbetor.cyvato;

/** Live TV on phones with the Exo player chosen: the loaded live streams in one list. */
public class ExoMobileChannelsActivity extends LiveListActivity {
}
