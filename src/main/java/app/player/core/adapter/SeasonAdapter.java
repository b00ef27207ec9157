/*
 * Lists SeasonItem titles in the platform's one-line row. ArrayAdapter inflates or reuses the row,
 * and the season's title is then set on it.
 */
package app.player.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.cyvato.ui.SeasonItem;

import java.util.Vector;

/** The seasons of a series, one title a row. */
public class SeasonAdapter extends ArrayAdapter<SeasonItem> {

    public SeasonAdapter(Context context, Vector<SeasonItem> seasons) {
        super(context, android.R.layout.simple_list_item_1, seasons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class fills in toString first, and the title replaces it.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).title);
        return row;
    }
}
