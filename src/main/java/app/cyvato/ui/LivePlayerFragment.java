/*
 * Two checkboxes act as one choice: each is checked from the stored value when the view is
 * inflated, and a click stores its own value and unchecks the other box. Neither is checked when
 * nothing or an unknown value is stored.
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
 * Lets the user choose the live TV player; the choice is stored under "liveappplayer" in
 * "liveplayerPreferences", where HomeActivity.openLiveActivity reads it.
 */
public class LivePlayerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_player, container, false);
        final CheckBox exoPlayerBox = (CheckBox) view.findViewById(R.id.live_exo_checkbox);
        final CheckBox androidPlayerBox = (CheckBox) view.findViewById(R.id.live_android_checkbox);
        // Mode 0 is Context.MODE_PRIVATE; store writes the same file and key.
        String livePlayer = getActivity().getSharedPreferences("liveplayerPreferences", 0).getString("liveappplayer", "");
        exoPlayerBox.setChecked(livePlayer.equals("liveexoplayer"));
        androidPlayerBox.setChecked(livePlayer.equals("liveandroidplayer"));
        exoPlayerBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                store("liveexoplayer");
                // Only the other box is unchecked here; the clicked box keeps whatever state its
                // own click gave it.
                androidPlayerBox.setChecked(false);
            }
        });
        androidPlayerBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                store("liveandroidplayer");
                exoPlayerBox.setChecked(false);
            }
        });
        return view;
    }

    /**
     * commit writes synchronously on the calling thread, here the UI thread of the click
     * listeners; its boolean result is not checked.
     */
    public void store(String player) {
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("liveplayerPreferences", 0).edit();
        edit.putString("liveappplayer", player);
        edit.commit();
    }
}
