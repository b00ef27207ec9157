/*
 * Binds OneOptionFragment to the wallpaper setting; the stored value is a drawable name, so it has
 * to match a drawable resource for HomeActivity to load it.
 */
package app.cyvato.ui;

import com.shtv.familys23.R;

/**
 * Home screen wallpaper: the name of a drawable, stored under "backgroundis" in "backgroundPref";
 * HomeActivity loads it by name. back113 is the one wallpaper the app names.
 */
public class WallpaperFragment extends OneOptionFragment {
    public WallpaperFragment() {
        super(R.string.wallpaper_1, "backgroundPref", "backgroundis", "back113");
    }
}
