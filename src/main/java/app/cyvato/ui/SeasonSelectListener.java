package app.cyvato.ui;

import android.app.UiModeManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbetor.cyvato.HomeActivity;
import com.telbetor.cyvato.TvSeriesM3uDetailActivity;
import com.shtv.familys23.R;

import app.cyvato.ui.model.Season;

public class SeasonSelectListener implements AdapterView.OnItemClickListener {
    public final TvSeriesM3uDetailActivity.SeasonLoader holder;
    public final UiModeManager manager;

    public SeasonSelectListener(TvSeriesM3uDetailActivity.SeasonLoader holder, UiModeManager manager) {
        this.holder = holder; this.manager = manager; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { try {
        TextView season_number = (TextView)view.findViewById(R.id.season_number);
        // The season comes from the row's displayed number, not from position. Non-numeric text
        // throws, so the click is ignored.
        holder.activity.selectedSeason = Integer.parseInt(season_number.getText().toString().trim());
        // seasonsByNumber is keyed by that season number. A missing season throws after the
        // episode list has already been cleared, leaving it empty.
        holder.activity.seasonEpisodes.clear(); Season season = CategoryStore.seasonsByNumber.get(holder.activity.selectedSeason);
        // Episodes are copied in order. Then either the tablet adapter on TV devices or the phone
        // adapter is notified.
        for (int i = 0; i < season.episodes.size(); i++) { holder.activity.seasonEpisodes.add(season.episodes.get(i)); }
        (HomeActivity.isTvDevice(manager, holder.activity.displayMetrics.densityDpi) ? holder.activity.tabletAdapter : holder.activity.phoneAdapter).notifyDataSetChanged();
        holder.activity.listView.invalidate(); } catch (Exception e) { e.printStackTrace(); }}
}
