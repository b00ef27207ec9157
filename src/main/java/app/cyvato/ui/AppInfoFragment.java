/*
 * Inflates the info layout and fills two labels once, when the view is created: the
 * AppConfig.appVersion string and the first MAC address that MacAddressUtil reports.
 */
package app.cyvato.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.shtv.familys23.R;

/**
 * Shows the app's version and the device's MAC address.
 */
public class AppInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        ((TextView) view.findViewById(R.id.app_version)).setText(AppConfig.appVersion);
        ((TextView) view.findViewById(R.id.device_mac)).setText(MacAddressUtil.getMacAddresses(getActivity())[0]);
        return view;
    }
}
