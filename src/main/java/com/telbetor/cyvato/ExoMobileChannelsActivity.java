package com.telbetor.cyvato;

/** Live TV on phones with the Exo player chosen: as XExoPlayerM3UActivity, the chosen stream played beside the list. */
public class ExoMobileChannelsActivity extends XExoPlayerM3UActivity {
}
