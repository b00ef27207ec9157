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
 * STB hardware, stored under "stbhwis" in "StbHwPreferences"; "hw17" is the one value the app names.
 */
public class StbHardwareFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stb_hardware, container, false);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.hw17_checkbox);
        checkBox.setChecked(getActivity().getSharedPreferences("StbHwPreferences", 0).getString("stbhwis", "").equals("hw17"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("StbHwPreferences", 0).edit();
                edit.putString("stbhwis", "hw17");
                edit.commit();
            }
        });
        return view;
    }
}
