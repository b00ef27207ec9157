/*
 * A static field holds the one shared instance, and the constructor keeps nothing from its
 * context.
 */
package app.cyvato.ui.data;

import android.content.Context;

/**
 * The app-wide playlist store, made once by the home screen.
 */
public class PlaylistStore {
    public static PlaylistStore instance;

    public PlaylistStore(Context context) {
    }
}
