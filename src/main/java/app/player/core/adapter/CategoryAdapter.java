/*
 * Shows each category through its toString in the label view of category_text_item20; for a
 * MovieCategory that is its title.
 */
package app.player.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.shtv.familys23.R;

import java.util.Vector;

/** The series categories, one title (in the row's "label") each. */
public class CategoryAdapter extends ArrayAdapter<Object> {

    public CategoryAdapter(Context context, Vector categories) {
        super(context, R.layout.category_text_item20, R.id.label, categories);
    }
}
