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
 * STB model, stored under "stbmodelis" in "Preferences"; "mag250" is the one model the app names.
 */
public class StbModelFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stb_model, container, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.mag250_checkbox);
        checkBox.setChecked(getActivity().getSharedPreferences("Preferences", 0).getString("stbmodelis", "").equals("mag250"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("Preferences", 0).edit();
                edit.putString("stbmodelis", "mag250");
                edit.commit();
            }
        });
        return view;
    }
}
