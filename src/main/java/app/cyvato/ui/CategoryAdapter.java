/*
 * Shows a list of category names, inflating a fresh row for each position. A lock icon appears
 * beside any category whose entry in AppState.lockedCategories is set to a nonzero value.
 */
package app.cyvato.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.shtv.familys23.R;

import java.util.Vector;

public class CategoryAdapter extends ArrayAdapter<String> {


    public Context context;
    public Vector<String> categories;

    public CategoryAdapter(Context context, Vector<String> categories) {
        super(context, R.layout.text_item33, categories);
        this.context = context;
        this.categories = categories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so each call inflates a new row; passing parent with
        // attachToRoot false applies the row's layout params without adding it to the list twice.
        View rowView = inflater.inflate(R.layout.text_item33, parent, false);

        TextView name = rowView.findViewById(R.id.cat_name);
        ImageView lock = rowView.findViewById(R.id.movie_lock);

        name.setText(this.categories.get(position));

        try {
            // A missing key (null) and a stored 0 both mean unlocked, and any other value shows
            // the lock. An exception is only logged, which leaves the icon as the layout inflated
            // it.
            if (AppState.lockedCategories.get(this.categories.get(position)) == null || AppState.lockedCategories.get(this.categories.get(position)) == 0) {
                lock.setVisibility(View.GONE);
            } else {
                lock.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowView;
    }
}
