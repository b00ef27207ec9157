/*
 * Base for the single-choice settings panels: subclasses pass four constants through the
 * constructor, and onCreateView inflates one shared layout, reads the preference to set the
 * checkbox and installs a listener that writes the value back.
 */
package app.cyvato.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.shtv.familys23.R;

/**
 * A settings panel with one checkbox: it is checked while the preference holds the one value the
 * app names, and a click stores that value. Each panel gives its label, preference file, key and
 * value.
 */
public abstract class OneOptionFragment extends Fragment {
    /**
     * label is a string resource id handed to setText, not the text itself.
     */
    private final int label;
    private final String file, key, value;

    protected OneOptionFragment(int label, String file, String key, String value) {
        this.label = label;
        this.file = file;
        this.key = key;
        this.value = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_option, container, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.option_checkbox);
        checkBox.setText(label);
        // A missing key leaves the box unchecked.
        checkBox.setChecked(getActivity().getSharedPreferences(file, 0).getString(key, "").equals(value));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click writes the same value whether the box ends checked or not; this panel
                // writes no other value, and commit writes synchronously.
                SharedPreferences.Editor edit = getActivity().getSharedPreferences(file, 0).edit();
                edit.putString(key, value);
                edit.commit();
            }
        });
        return view;
    }
}
