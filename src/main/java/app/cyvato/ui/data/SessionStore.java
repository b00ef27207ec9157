/*
 * Same shape as PlaylistStore: a static instance field and a constructor that stores nothing.
 */
package app.cyvato.ui.data;

import android.content.Context;

/**
 * The app-wide session store, made once by the home screen.
 */
public class SessionStore {
    public static SessionStore instance;

    public SessionStore(Context context) {
    }
}
