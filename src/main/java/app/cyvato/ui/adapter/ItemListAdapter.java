package app.cyvato.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cyvato.ui.ChannelItem;

import java.util.Vector;

/**
 * One cell per radio channel, showing its name.
 */
public class ItemListAdapter extends BaseAdapter {
    public Vector<ChannelItem> items;
    public Context context;

    public ItemListAdapter(Vector<ChannelItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).name);
        return view;
    }
}
