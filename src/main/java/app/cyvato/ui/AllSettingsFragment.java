/*
 * Inflates a layout with one button, which launches the system Settings screen through the
 * platform's ACTION_SETTINGS intent.
 */
package app.cyvato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.shtv.familys23.R;

/**
 * Opens the device's own settings.
 */
public class AllSettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_all_settings, container, false);
        view.findViewById(R.id.open_settings_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        return view;
    }
}
