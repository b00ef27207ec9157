/*
 * Fragment that shows whether the device is connected and over which kind of network, using a TV,
 * tablet or phone layout. updateNetworkStatus reads the active network's type for the label and
 * icon, then scans all networks for a connected one to set the status text. The check button hides
 * the readouts behind a progress bar for two seconds before refreshing. The other button opens the
 * system Wi-Fi settings.
 */
package app.cyvato.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbetor.cyvato.HomeActivity;
import com.shtv.familys23.R;

public class WifiStatusFragment extends Fragment {

    /**
     * Static entry point used by the delayed refresh task; it runs updateNetworkStatus on the
     * given fragment.
     */
    public static void refresh (WifiStatusFragment fragment) {
        fragment.updateNetworkStatus();
    }

    public Button checkNetworkButton, openNetworkButton;
    public ProgressBar progressBar;

    public boolean isConnected = false;
    public String networkTypeName = "";
    public TextView netStatusText;
    public TextView netTypeText;
    public ImageView netIcon;

    public String statusText = "";
    public boolean isTablet;
    public DisplayMetrics metrics;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This requires onCreateView to have bound the views first. Before that the view fields are
     * null, and the outer catch swallows the resulting failure.
     */
    public final void updateNetworkStatus() {
        try {
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            // networkTypeName and the icon change only for Wi-Fi or Ethernet. With no active
            // network, or another type, they keep their previous values, starting from an empty
            // label.
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkTypeName = "Wifi";
                    netIcon.setBackgroundResource(R.drawable.wifi_net);
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkTypeName = "Ethernet Wire";
                    netIcon.setBackgroundResource(R.drawable.ethernet_net);
                }

            }


            // Connection state comes from a separate scan of every network. The status can
            // therefore read Connected while the type label stays empty, for example when only a
            // mobile network is up.
            boolean connected = false;

            try {

                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo[] info = cm.getAllNetworkInfo();
                    if (info != null) {
                        // The scan stops at the first network in the CONNECTED state; any one is
                        // enough.
                        for (int n = 0; n < info.length; n++) {
                            if (info[n].getState() == NetworkInfo.State.CONNECTED) {
                                connected = true;
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            isConnected = connected;

            statusText = isConnected ? "Connected" : "Not Connected";

            netStatusText.setText(statusText);
            netTypeText.setText(networkTypeName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // reading params
            arguments.getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The value comes from a boolean resource, so it follows the resource qualifiers of the
        // current configuration.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

        View rootView;

        // The TV check comes first. The tablet flag matters only on non-TV devices, and every
        // other device gets the mobile layout.
        if(HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)){
            rootView = inflater.inflate(R.layout.fragment_fragment_wifi_tv, container, false);
        }else if(isTablet) {
            rootView = inflater.inflate(R.layout.fragment_fragment_wifi, container, false);
        }else {
            rootView = inflater.inflate(R.layout.fragment_fragment_wifi_mobile, container, false);
        }

        netStatusText = (TextView) rootView.findViewById(R.id.net_status);
        netTypeText = (TextView) rootView.findViewById(R.id.net_type);
        netIcon = (ImageView) rootView.findViewById(R.id.net_iv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.main_progress);

        checkNetworkButton = rootView.findViewById(R.id.check_network_btn);
        openNetworkButton = rootView.findViewById(R.id.open_network_btn);
        // This runs once as soon as the views are bound, so the readouts are filled before any
        // button press.
        updateNetworkStatus();

        checkNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // INVISIBLE keeps the readouts' space while the progress bar shows, so the
                    // layout doesn't shift.
                    netStatusText.setVisibility(View.INVISIBLE);
                    netTypeText.setVisibility(View.INVISIBLE);
                    netIcon.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    // The Handler is created on the click's thread. The refresh and the restored
                    // visibility run there after a fixed 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                refresh(WifiStatusFragment.this);
                                netStatusText.setVisibility(View.VISIBLE);
                                netTypeText.setVisibility(View.VISIBLE);
                                netIcon.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 2000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        openNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Launches the platform's Wi-Fi settings screen through the standard settings
                    // action.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

}
