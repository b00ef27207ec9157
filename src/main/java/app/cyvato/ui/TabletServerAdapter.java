/*
 * Subclass of MobileServerAdapter with no overrides; it passes the context and the playlist vector
 * straight to its parent.
 */
package app.cyvato.ui;

import android.content.Context;

import app.cyvato.ui.adapter.MobileServerAdapter;

import java.util.Vector;

/** The playlist rows of the tablet layout: the same rows as on phones. */
public class TabletServerAdapter extends MobileServerAdapter {
    public TabletServerAdapter(Context context, Vector<PlaylistEntry> servers) {
        super(context, servers);
    }
}
