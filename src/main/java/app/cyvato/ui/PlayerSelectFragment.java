/*
 * Lets the user pick the video player and saves the choice in the "playerPreferences" shared
 * preferences under "appplayer". After choosing a TV, tablet or phone layout, it ticks the box
 * that matches the stored value. The two boxes then act as a pair: clicking one writes its value
 * and unticks the other.
 */
package app.cyvato.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.telbetor.cyvato.HomeActivity;
import com.shtv.familys23.R;

public class PlayerSelectFragment extends Fragment{

    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // get screen metrics and screen size
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int layoutID;

        // choose TV layout if needed
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // TV detection takes precedence over the tablet flag, so a TV device always gets the TV
        // layout.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            layoutID = R.layout.fragment_video_player_tv;
        } else if (isTablet) { // choose tablet layout if needed
            layoutID = R.layout.fragment_video_player;
        } else { // choose mobile layout if needed
            layoutID = R.layout.fragment_video_player_mobile;
        }

        View inflatedView = inflater.inflate(layoutID, container, false);
        // A checkbox missing from the chosen layout throws in this block; the catch logs it and
        // the view is still returned, possibly without listeners.
        try {
            final CheckBox mAndroidPlayerCheckBox = inflatedView.findViewById(R.id.android_player_checkbox);
            final CheckBox mVlcPlayerCheckBox = inflatedView.findViewById(R.id.vlc_player_checkbox);

            // With nothing stored the default is empty, so neither box starts ticked. The Android
            // box reflects "vodvlcplayer" and the VLC box reflects "vodexoplayer", matching what
            // their listeners write.
            String current_player = getActivity().getSharedPreferences("playerPreferences", 0).getString("appplayer", "");
            if (current_player.equals("vodvlcplayer")) mAndroidPlayerCheckBox.setChecked(true);
            if (current_player.equals("vodexoplayer")) mVlcPlayerCheckBox.setChecked(true);

            mAndroidPlayerCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Writes on every click, including one that unticks this box, so the stored
                    // value stays this player's even when both boxes end up clear.
                    SharedPreferences playerPref = getActivity().getSharedPreferences("playerPreferences", 0);
                    SharedPreferences.Editor ed = playerPref.edit();
                    ed.putString("appplayer", "vodvlcplayer");
                    // commit() writes synchronously, so the choice is on disk before the click
                    // handler returns.
                    ed.commit();

                    // Clearing the other box with setChecked does not fire its OnClickListener, so
                    // only this click's value is saved.
                    if (mVlcPlayerCheckBox.isChecked()) {
                        mVlcPlayerCheckBox.setChecked(false);
                    }
                }
            });

            mVlcPlayerCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences playerPref = getActivity().getSharedPreferences("playerPreferences", 0);
                    SharedPreferences.Editor ed = playerPref.edit();
                    ed.putString("appplayer", "vodexoplayer");
                    ed.commit();

                    if (mAndroidPlayerCheckBox.isChecked()) {
                        mAndroidPlayerCheckBox.setChecked(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflatedView;
    }
}
