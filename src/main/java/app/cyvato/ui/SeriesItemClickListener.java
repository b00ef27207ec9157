/*
 * Opens the series detail screen for a tapped row. The series at the clicked position in
 * seriesItems is stored in AppState.selectedSeries, and its seriesNumber is passed to
 * TvSeriesM3uDetailActivity as the "seriesnumber" extra.
 */
package app.cyvato.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbetor.cyvato.TvSeriesActivity;
import com.telbetor.cyvato.TvSeriesM3uDetailActivity;

public class SeriesItemClickListener implements AdapterView.OnItemClickListener {
    public final TvSeriesActivity.SeriesLoader holder;

    public SeriesItemClickListener(TvSeriesActivity.SeriesLoader holder) { this.holder = holder; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        AppState.selectedSeries = holder.activity.seriesItems.get(pos);
        Intent intent = new Intent(holder.activity, TvSeriesM3uDetailActivity.class);
        intent.putExtra("seriesnumber", holder.activity.seriesItems.get(pos).seriesNumber);
        holder.activity.startActivity(intent);
    }
}
