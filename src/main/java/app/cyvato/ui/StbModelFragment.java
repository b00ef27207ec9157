/*
 * Binds OneOptionFragment to the STB model setting in the shared "Preferences" file; it adds no
 * code.
 */
package app.cyvato.ui;

import com.shtv.familys23.R;

/**
 * STB model, stored under "stbmodelis" in "Preferences"; "mag250" is the one model the app names.
 */
public class StbModelFragment extends OneOptionFragment {
    public StbModelFragment() {
        super(R.string.mag250, "Preferences", "stbmodelis", "mag250");
    }
}
