/*
 * Fragment that shows account status and a logout button. onCreateView picks a TV, tablet or
 * mobile layout with the same checks as HideCatFragment and hides all four status views. It then
 * reads "usernameauth" from the "loginauthprefs" preferences: a stored name shows the button and
 * the registration and expiry dates, while the "no" default shows only the login message. Logout
 * clears that whole preference file and then calls SettingActivity.logout, so the host activity
 * must be a SettingActivity.
 */
package app.cyvato.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbetor.cyvato.HomeActivity;
import com.telbetor.cyvato.SettingActivity;
import com.shtv.familys23.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class LogoutFragment extends Fragment {

    public boolean isTablet;
    public TextView regDate;
    public TextView expiryDate;
    public Button logoutButton;
    public DisplayMetrics metrics;
    public TextView loginMessage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isTablet = getResources().getBoolean(R.bool.isTablet);
        View view = null;
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (HomeActivity.isTvDevice((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_logout_tv, container, false);
        }else if (isTablet) {
            view = inflater.inflate(R.layout.fragment_logout, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_logout_mobile, container, false);
        }

        regDate = (TextView) view.findViewById(R.id.reg_date);
        expiryDate = (TextView) view.findViewById(R.id.expiry_date);
        logoutButton = (Button) view.findViewById(R.id.login_logout_btn);
        loginMessage = (TextView) view.findViewById(R.id.login_message);
        // Everything starts hidden, so only the branch below decides which views appear.
        logoutButton.setVisibility(View.GONE);
        loginMessage.setVisibility(View.GONE);
        regDate.setVisibility(View.GONE);
        expiryDate.setVisibility(View.GONE);

        SharedPreferences sp = getActivity().getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
        String username = sp.getString("usernameauth", "no");
        // The literal "no" serves as the not-logged-in value, so a stored username of exactly "no"
        // is also treated as logged out.
        if (!username.equals("no")) {
            logoutButton.setVisibility(View.VISIBLE);
            loginMessage.setVisibility(View.GONE);
            regDate.setVisibility(View.VISIBLE);
            expiryDate.setVisibility(View.VISIBLE);
            // Registration and expiry dates come from two separate preference files, both keyed by
            // AppConfig.playlistUrl. Each falls back to "n/a".
            SharedPreferences sp_reg_date = getActivity().getSharedPreferences("M3URegPreferences", Context.MODE_PRIVATE);
            String reg_date = sp_reg_date.getString(AppConfig.playlistUrl, "n/a");
            regDate.setText("" + reg_date);
            SharedPreferences sp_end_date = getActivity().getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE);
            String exp_date = sp_end_date.getString(AppConfig.playlistUrl, "n/a");
            expiryDate.setText("" + exp_date);
        } else {
            logoutButton.setVisibility(View.GONE);
            loginMessage.setVisibility(View.VISIBLE);
        }

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear removes every key in loginauthprefs, not only the username, and apply
                // writes asynchronously, so logout runs before the write is certain to reach disk.
                // If the host is not a SettingActivity, the cast throws after the preferences are
                // already cleared, and the exception is only logged.
                try {
                    SharedPreferences sp = getActivity().getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.apply();
                    ((SettingActivity)getActivity()).logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Empty override, so results delivered to this fragment have no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
