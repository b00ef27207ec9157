/*
 * Binds OneOptionFragment to the STB hardware setting; all reading and writing happen in that
 * class.
 */
package app.cyvato.ui;

import com.shtv.familys23.R;

/**
 * STB hardware, stored under "stbhwis" in "StbHwPreferences"; "hw17" is the one value the app names.
 */
public class StbHardwareFragment extends OneOptionFragment {
    public StbHardwareFragment() {
        super(R.string.hw17, "StbHwPreferences", "stbhwis", "hw17");
    }
}
