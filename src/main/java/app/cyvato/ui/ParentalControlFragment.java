/*
 * One text field and a save button: a click checks the field, then writes the PIN to preferences
 * and to the in-memory AppConfig.pinCode.
 */
package app.cyvato.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.shtv.familys23.R;

/**
 * Changes the parental PIN: stored under "portalpass" in "Preferences", which HomeActivity loads into
 * AppConfig.pinCode at start; AppConfig.pinCode is set here too so the new PIN holds at once.
 */
public class ParentalControlFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental_control, container, false);
        final EditText pinField = (EditText) view.findViewById(R.id.parental_pin_et);
        Button saveButton = (Button) view.findViewById(R.id.parental_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is taken as typed, without trimming, so "1234 " and "1234" are
                // different PINs and a field of spaces passes the empty check.
                String pin = pinField.getText().toString();
                // An empty field shows the error on the field itself and stores nothing, so the
                // old PIN stays in both places.
                if (pin.isEmpty()) {
                    pinField.setError("Password cannot be empty!");
                    return;
                }
                SharedPreferences.Editor edit = getActivity().getSharedPreferences("Preferences", 0).edit();
                edit.putString("portalpass", pin);
                edit.commit();
                // Set after commit, so once the click returns the stored and in-memory PINs agree.
                AppConfig.pinCode = pin;
            }
        });
        return view;
    }
}
