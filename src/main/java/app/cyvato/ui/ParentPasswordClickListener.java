/*
 * Click handler for the parent-password button of HideCatFragment. It rejects empty input with a
 * short toast and otherwise compares the entered text with AppConfig.pinCode. On a match it starts
 * HideCatActivity on TV devices and tablets, or HideMobileCatActivity on phones; a mismatch shows
 * a long toast. It reads the fragment's metrics and isTablet, so onCreateView must already have
 * set them.
 */
package app.cyvato.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.HideCatActivity;
import com.telbetor.cyvato.HideMobileCatActivity;
import com.telbetor.cyvato.HomeActivity;

public class ParentPasswordClickListener implements View.OnClickListener {

    public final EditText passwordInput;
    public final HideCatFragment fragment;
    public ParentPasswordClickListener(HideCatFragment fragment, EditText editText){
        this.fragment=fragment;
        this.passwordInput=editText;
    }

    @Override
    public void onClick(View v) {
        String parentPassword = "";
        // Both TextBuilder checks, one against the empty string and one for blankness, must come
        // out false before the text is compared; otherwise the field counts as empty.
        if (!TextBuilder.matchesText(passwordInput, parentPassword) &&
                !TextBuilder.isBlank(passwordInput)) {
            parentPassword = passwordInput.getText().toString();
            // The comparison is exact and case-sensitive, so any leading or trailing space makes
            // it fail.
            if (parentPassword.equals(AppConfig.pinCode)){
                if (HomeActivity.isTvDevice((UiModeManager) fragment.getActivity().getSystemService(Context.UI_MODE_SERVICE), fragment.metrics.densityDpi)){
                    Intent intent = new Intent(fragment.getActivity(), HideCatActivity.class);
                    fragment.startActivity(intent);
                } else if (fragment.isTablet) {
                    Intent intent = new Intent(fragment.getActivity(), HideCatActivity.class);
                    fragment.startActivity(intent);
                } else {
                    Intent intent = new Intent(fragment.getActivity(), HideMobileCatActivity.class);
                    fragment.startActivity(intent);
                }
            }else {
                Toast.makeText(fragment.getActivity(), "Please enter correct parent password",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
        }
    }
}
