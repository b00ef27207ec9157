/*
 * Reuses the portal season screen unchanged, except that the season id comes from the starting
 * intent instead of AppState.
 */
package com.telbetor.cyvato;

/**
 * An old-style portal season, started with its "seasonid": listed and played as
 * TvSeriesDetailActivity does.
 */
public class TvSeriesOldStalkerDetailActivity extends TvSeriesDetailActivity {

    @Override
    protected String seasonId() {
        return getIntent().getStringExtra("seasonid");
    }
}
