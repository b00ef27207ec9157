/*
 * Supplies OneOptionFragment with the italic-style label and the main-screen preference file, key
 * and value; it has no behaviour of its own.
 */
package app.cyvato.ui;

import com.shtv.familys23.R;

/**
 * Main screen style, stored under "stbmainscreen" in "MainScreenPreferences"; "stbmainscreenitalic" is
 * the one style the app names.
 */
public class MainScreenOptionsFragment extends OneOptionFragment {
    public MainScreenOptionsFragment() {
        super(R.string.italic_style, "MainScreenPreferences", "stbmainscreen", "stbmainscreenitalic");
    }
}
