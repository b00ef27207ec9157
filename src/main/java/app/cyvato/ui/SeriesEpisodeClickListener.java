/*
 * Handles a tap on an episode in a series' episode list. It notifies the detail activity, builds
 * the stream URL and a display name for the chosen episode, then starts one of two player
 * activities depending on the stored player preference. Both intents carry the same extras, so
 * either player receives the same input.
 */
package app.cyvato.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.telbetor.cyvato.ExoTvSeriesPlayerActivity;
import com.telbetor.cyvato.IjkTvSeriesPlayerActivity;
import com.telbetor.cyvato.TvSeriesM3uDetailActivity;

public class SeriesEpisodeClickListener implements AdapterView.OnItemClickListener {
    public final TvSeriesM3uDetailActivity.EpisodesLoader host;

    public SeriesEpisodeClickListener(TvSeriesM3uDetailActivity.EpisodesLoader host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // Failures in this notification are caught separately, so the player still starts even
            // if it throws.
            TvSeriesM3uDetailActivity.onEpisodeClicked(host.outer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The URL is shaped as portal/series/user/password/id.extension, so id 42 with extension
        // mkv ends in "/42.mkv". The click position indexes seasonEpisodes directly.
        String url = AppConfig.portalName + "/series/" + host.outer.userName + "/" + host.outer.userPassword + "/"
                + host.outer.seasonEpisodes.get(position).id + "." + host.outer.seasonEpisodes.get(position).extension;

        // The title is stored on the activity first, because the name on the next line reads
        // episodeTitle back from it.
        host.outer.episodeTitle = host.outer.seasonEpisodes.get(position).title;

        // This is plain concatenation with no separators: series Foo, season 2 and title Pilot
        // give "Foo2Pilot".
        String name = host.outer.seriesName + host.outer.seasonNumber + host.outer.episodeTitle;

        Log.d("MoviesVivaDramaDetailAc", "onItemClick: " + name);

        SharedPreferences prefs = host.outer.getSharedPreferences("playerPreferences", 0);
        // The default is vodexoplayer when nothing is stored. Any value other than vodvlcplayer
        // also selects the Exo player below.
        String sAppPlayer = prefs.getString("appplayer", "vodexoplayer");

        if (sAppPlayer.equals("vodvlcplayer")) {

            Intent playerIntent = new Intent(host.outer, IjkTvSeriesPlayerActivity.class);
            playerIntent.putExtra("url", url);
            playerIntent.putExtra("description", "");
            playerIntent.putExtra("logo", host.outer.logoUrl);
            playerIntent.putExtra("name", name);
            playerIntent.putExtra("orgName", host.outer.seriesName);
            playerIntent.putExtra("vodOrSeries", "series");
            playerIntent.putExtra("isM3uSeries", true);
            // seasonNo and seasonNameNumberIs both carry the same season number.
            playerIntent.putExtra("seasonNo", host.outer.seasonNumber);
            playerIntent.putExtra("seasonNameNumberIs", host.outer.seasonNumber);
            // The tapped list position goes in as epPos; it is the same index used into
            // seasonEpisodes above.
            playerIntent.putExtra("epPos", position);
            playerIntent.putExtra("sFocus", "natural");
            playerIntent.putExtra("mYear",host.outer.year);
            playerIntent.putExtra("mGenre","");
            playerIntent.putExtra("series_stream_id", host.outer.seriesStreamId);

            // Both branches use request code 99, so the detail activity can't tell from the code
            // which player returned.
            host.outer.startActivityForResult(playerIntent, 99);

        } else {
            Intent playerIntent = new Intent(host.outer, ExoTvSeriesPlayerActivity.class);
            playerIntent.putExtra("url", url);
            playerIntent.putExtra("description", "");
            playerIntent.putExtra("logo", host.outer.logoUrl);
            playerIntent.putExtra("name", name);
            playerIntent.putExtra("orgName", host.outer.seriesName);
            playerIntent.putExtra("vodOrSeries", "series");
            playerIntent.putExtra("isM3uSeries", true);
            playerIntent.putExtra("seasonNo", host.outer.seasonNumber);
            playerIntent.putExtra("seasonNameNumberIs", host.outer.seasonNumber);
            playerIntent.putExtra("epPos", position);
            playerIntent.putExtra("sFocus", "natural");
            playerIntent.putExtra("mYear",host.outer.year);
            playerIntent.putExtra("mGenre","");
            playerIntent.putExtra("series_stream_id", host.outer.seriesStreamId);

            host.outer.startActivityForResult(playerIntent, 99);
        }


    }
}
