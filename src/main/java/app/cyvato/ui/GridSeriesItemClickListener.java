package app.cyvato.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telbetor.cyvato.TvSeriesM3uDetailActivity;
import com.telbetor.cyvato.TvSeriesGridActivity;

public class GridSeriesItemClickListener implements AdapterView.OnItemClickListener {
    public final TvSeriesGridActivity.SeriesLoader holder;

    public GridSeriesItemClickListener(TvSeriesGridActivity.SeriesLoader holder) { this.holder = holder; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same flow as the list screen: the chosen series goes into AppState and its number into
        // the "seriesnumber" extra. position indexes gridSeries directly.
        AppState.selectedSeries = holder.activity.gridSeries.get(position);
        Intent intent = new Intent(holder.activity, TvSeriesM3uDetailActivity.class);
        intent.putExtra("seriesnumber", holder.activity.gridSeries.get(position).seriesNumber);
        holder.activity.startActivity(intent);
    }
}
