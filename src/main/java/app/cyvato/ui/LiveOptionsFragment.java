/*
 * Gives OneOptionFragment its label, file, key and value; showing the checkbox and storing the
 * choice happen in that class.
 */
package app.cyvato.ui;

import com.shtv.familys23.R;

/**
 * Live TV style, stored under "tvlivestyle" in "livetvPreferences"; "tvsmartstyle" is the one style
 * the app names.
 */
public class LiveOptionsFragment extends OneOptionFragment {
    public LiveOptionsFragment() {
        super(R.string.smart_style, "livetvPreferences", "tvlivestyle", "tvsmartstyle");
    }
}
