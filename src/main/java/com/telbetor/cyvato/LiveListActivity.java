/*
 * Builds its list once in onCreate by walking CategoryStore.liveCategories in order and, for each
 * category, every entry of LiveStream.items in it that shows accepts. streams and the adapter's
 * names are filled together and stay index-aligned, which streamUrl relies on. Subclasses change
 * the layout through layout() and narrow the list through shows().
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.shtv.familys23.R;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.LiveCategory;
import app.cyvato.ui.LiveStream;

import java.util.Vector;

/**
 * A screen HomeActivity opens for Live or Catch-up: the live streams it loaded, of the categories
 * it shows (hidden ones left out), in category order, as one list of names.
 */
public abstract class LiveListActivity extends Activity {
    /**
     * Same order as the list rows: row n of the list is streams.get(n).
     */
    public final Vector<LiveStream> streams = new Vector<LiveStream>();
    public ListView streamList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is called during onCreate, so an override must not rely on subclass fields set
        // later.
        setContentView(layout());
        Vector<String> names = new Vector<String>();
        // The outer loop over categories gives the category order; a stream whose category is not
        // in liveCategories never appears, and one that matches two category entries appears
        // twice.
        for (LiveCategory category : CategoryStore.liveCategories) {
            for (LiveStream stream : LiveStream.items) {
                if (stream.categoryId.equals(category.id) && shows(stream)) {
                    streams.add(stream);
                    names.add(stream.name);
                }
            }
        }
        streamList = findViewById(R.id.live_list);
        streamList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    protected int layout() {
        return R.layout.live_list;
    }

    protected boolean shows(LiveStream stream) {
        return true;
    }

    /** The address of the stream at that place in the list: AppConfig.portalName/live/user/password/id.m3u8. */
    public String streamUrl(int position) {
        // Example: portalName host, user u, password p and streamId 7 give host/live/u/p/7.m3u8.
        return AppConfig.portalName + "/live/" + AppConfig.playlistUser + "/" + AppConfig.playlistPassword + "/"
                + streams.get(position).streamId + ".m3u8";
    }
}
