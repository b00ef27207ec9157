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
 * Home screen wallpaper: the name of a drawable, stored under "backgroundis" in "backgroundPref";
 * HomeActivity loads it by name. back113 is the one wallpaper the app names.
 */
public class WallpaperFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.back113_checkbox);
        checkBox.setChecked(getActivity().getSharedPreferences("backgroundPref", 0).getString("backgroundis", "").equals("back113"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("backgroundPref", 0).edit();
                edit.putString("backgroundis", "back113");
                edit.commit();
            }
        });
        return view;
    }
}
