/*
 * Adapter that shows each string of the given Vector in the label TextView of the
 * category_text_item20 layout. getView inflates a fresh row on every call and ignores the recycled
 * view, so there is no holder and no tag.
 */
package app.cyvato.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.shtv.familys23.R;

import java.util.Vector;

public class StringListAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> items;

    public StringListAdapter(Context cont, Vector<String> objects) {
        super(cont, R.layout.category_text_item20, objects);
        context = cont;
        items = objects;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.category_text_item20, parent, false);

        TextView tv = (TextView) rowView.findViewById(R.id.label);
        // position indexes the same Vector that was handed to the superclass, so the adapter's
        // count and this lookup stay in step.
        tv.setText(items.get(position));

        return rowView;
    }
}
