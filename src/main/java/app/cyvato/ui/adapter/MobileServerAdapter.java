/*
 * Shows each playlist in the platform's two-line row, with the name on top and, below it, the
 * string stored under the playlist's address in the M3UPreferences file. That file is read again
 * every time a row is drawn, so a new login shows as soon as the list redraws.
 */
package app.cyvato.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cyvato.ui.PlaylistEntry;

import java.util.Vector;

/**
 * One row per playlist: its name, and the expiry the last login stored for its address under
 * M3UPreferences ("" before any login).
 */
public class MobileServerAdapter extends BaseAdapter {
    public Context context;
    public Vector<PlaylistEntry> servers;

    public MobileServerAdapter(Context context, Vector<PlaylistEntry> servers) {
        this.context = context;
        this.servers = servers;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the vector changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PlaylistEntry entry = servers.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(entry.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(context
                .getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).getString(entry.url, ""));
        return view;
    }
}
