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
 * Live TV style, stored under "tvlivestyle" in "livetvPreferences"; "tvsmartstyle" is the one style
 * the app names.
 */
public class LiveOptionsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_options, container, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.smart_style_checkbox);
        checkBox.setChecked(getActivity().getSharedPreferences("livetvPreferences", 0).getString("tvlivestyle", "").equals("tvsmartstyle"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("livetvPreferences", 0).edit();
                edit.putString("tvlivestyle", "tvsmartstyle");
                edit.commit();
            }
        });
        return view;
    }
}
