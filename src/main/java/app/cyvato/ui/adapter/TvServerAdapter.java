/*
 * Reuses the phone playlist adapter unchanged, so both layouts show the same name and expiry rows.
 */
package app.cyvato.ui.adapter;

import android.content.Context;

import app.cyvato.ui.PlaylistEntry;

import java.util.Vector;

/** The playlist rows of the TV layout: the same rows as on phones. */
public class TvServerAdapter extends MobileServerAdapter {
    public TvServerAdapter(Context context, Vector<PlaylistEntry> servers) {
        super(context, servers);
    }
}
