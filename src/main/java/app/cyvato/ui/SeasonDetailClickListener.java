/*
 * Click handler for the season grid of TvSeriesNewGridActivity: the clicked position indexes the
 * activity's seasonEpisodes list, reached through the load task, and the item's seriesKey picks
 * which detail screen opens for a result.
 */
package app.cyvato.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.TvSeriesDetailActivity;
import com.telbetor.cyvato.TvSeriesNewGridActivity;
import com.telbetor.cyvato.TvSeriesOldStalkerDetailActivity;

public class SeasonDetailClickListener implements AdapterView.OnItemClickListener {
    public final TvSeriesNewGridActivity.SeasonLoadTask task;
    public SeasonDetailClickListener(TvSeriesNewGridActivity.SeasonLoadTask task){this.task=task;}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The grid's positions must match seasonEpisodes one to one; an out-of-range position
        // throws from get.
        SeasonItem item = task.activity.seasonEpisodes.get(i);

        // An empty seriesKey opens the old-style detail screen keyed by seasonId. Otherwise the
        // season is stored in AppState.selectedSeason and the detail screen gets seriesNumber.
        if (item.seriesKey.isEmpty()) {
            Intent detailsintent = new Intent(task.activity, TvSeriesOldStalkerDetailActivity.class);
            detailsintent.putExtra("seasonid", item.seasonId);
            // Both branches use request code 7274, so the result handler cannot tell which screen
            // returned.
            task.activity.startActivityForResult(detailsintent, 7274);

        } else {
            // Stored before the detail screen starts, so any code reading AppState.selectedSeason
            // while that screen opens sees this season.
            AppState.selectedSeason = task.activity.seasonEpisodes.get(i);

            // Debug log of the clicked series number under the grid activity's tag; TextBuilder
            // assembles the message.
            Log.d("TvSeriesNewGridActivity", TextBuilder.start("onItemClick: ").append(task.activity.seasonEpisodes.get(i).seriesNumber).toString());
            Intent detailsintent = new Intent(task.activity, TvSeriesDetailActivity.class);
            detailsintent.putExtra("seriesnumber", task.activity.seasonEpisodes.get(i).seriesNumber);
            task.activity.startActivityForResult(detailsintent, 7274);
        }
    }
}
