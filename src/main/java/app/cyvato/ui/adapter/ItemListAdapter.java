/*
 * Lists radio channels in the platform's one-line row. ArrayAdapter inflates or reuses the
 * TextView, and the channel's name then replaces its text.
 */
package app.cyvato.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.cyvato.ui.ChannelItem;

import java.util.Vector;

/**
 * One cell per radio channel, showing its name.
 */
public class ItemListAdapter extends ArrayAdapter<ChannelItem> {

    public ItemListAdapter(Vector<ChannelItem> items, Context context) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The base class fills the row with the item's toString, and that text is overwritten on
        // the next line.
        TextView row = (TextView) super.getView(position, view, parent);
        row.setText(getItem(position).name);
        return row;
    }
}
