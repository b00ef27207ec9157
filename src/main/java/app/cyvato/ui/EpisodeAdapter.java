/*
 * Adapter that shows a list of episode labels, one text row per string.
 */
package app.cyvato.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.shtv.familys23.R;

import java.util.ArrayList;

public class EpisodeAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares the inflater made by the most recent constructor
     * call.
     */
    public static LayoutInflater inflater;
    public Context context;

    public ArrayList<String> episodes;

    public EpisodeAdapter(Context context, ArrayList<String> objects) {

        this.episodes = objects;
        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.episodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the episode string; a caller that wants the
        // label must index episodes.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call with no parent, so layout params from the item's root
        // element are not applied.
        View view = inflater.inflate(R.layout.episodes_viva_grid_items, null);

        TextView EpiNum = view.findViewById(R.id.episode_tv);
        EpiNum.setText(this.episodes.get(position));

        return view;
    }
}
