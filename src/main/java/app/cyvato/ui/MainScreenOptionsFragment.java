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
 * Main screen style, stored under "stbmainscreen" in "MainScreenPreferences"; "stbmainscreenitalic" is
 * the one style the app names.
 */
public class MainScreenOptionsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_screen_options, container, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.italic_checkbox);
        checkBox.setChecked(getActivity().getSharedPreferences("MainScreenPreferences", 0).getString("stbmainscreen", "").equals("stbmainscreenitalic"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("MainScreenPreferences", 0).edit();
                edit.putString("stbmainscreen", "stbmainscreenitalic");
                edit.commit();
            }
        });
        return view;
    }
}
