/*
 * A base for portal channel screens: subclasses supply bindViews, listView and wire, and may
 * override listed. onCreate fills the vector that bindViews returns, which also backs
 * channelAdapter, either at once from FavouritesStore or from a background thread that talks to
 * the portal through ApiClient and posts its result back to the UI thread. The menu key builds a
 * non-cancelable dialog for the highlighted channel, whose buttons the subclass wires, and sets
 * isDialogShowing as it opens.
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.shtv.familys23.R;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelCategory;
import app.cyvato.ui.store.FavouritesStore;

import java.util.Vector;

/**
 * A channel screen the host opens once the portal is named: the channels of the portal genre in
 * the "categoryId" extra ("*", every channel, by default), or with "isFavoritesCategory" the
 * stored favourites, in one list. The menu key opens the channel dialog of the highlighted row,
 * its buttons wired by the screen.
 */
public abstract class PortalChannelsActivity extends Activity {
    /**
     * Set true when the menu dialog opens; this class never clears it.
     */
    public boolean isDialogShowing;
    public boolean isFavoritesCategory;
    public String selectedChannelName;
    public String selectedChannelId;
    public FavouritesStore favoritesDb;
    public ArrayAdapter<Channel> channelAdapter;

    /** Sets the layout, finds its views and returns the (empty) list the screen shows. */
    protected abstract Vector<Channel> bindViews();

    protected abstract AbsListView listView();

    /** Hands the dialog's buttons their click handlers for the channel. */
    protected abstract void wire(View dialogView, Channel channel, Dialog dialog);

    /** Runs once the list holds the channels. */
    protected void listed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, since it sets the content view that listView() then looks into.
        final Vector<Channel> shown = bindViews();
        favoritesDb = new FavouritesStore(this);
        isFavoritesCategory = getIntent().getBooleanExtra("isFavoritesCategory", false);
        // The adapter wraps shown itself, so adding to shown and notifying is how rows appear.
        channelAdapter = new ArrayAdapter<Channel>(this, android.R.layout.simple_list_item_1, shown);
        listView().setAdapter(channelAdapter);
        if (isFavoritesCategory) {
            // Favourites are read at once on the UI thread, keyed by the portal password, and the
            // portal is never contacted.
            shown.addAll(favoritesDb.getChannels(AppConfig.portalPassword));
            listed();
            return;
        }
        // With no extra the id is "*"; only a genre whose id equals it contributes channels.
        final String categoryId = getIntent().hasExtra("categoryId") ? getIntent().getStringExtra("categoryId") : "*";
        // The network calls run off the UI thread; only the part that touches the list is posted
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Vector<Channel> list = loadChannels(categoryId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // shown is only changed on the UI thread, the same thread the adapter
                        // reads it on.
                        shown.addAll(list);
                        channelAdapter.notifyDataSetChanged();
                        listed();
                    }
                });
            }
        }).start();
    }

    /** Opens a portal session and fetches every page of the genre's channels (none when refused). */
    private Vector<Channel> loadChannels(String categoryId) {
        Vector<Channel> list = new Vector<Channel>();
        // Every load does a fresh handshake and stores the token in the shared ApiSession,
        // replacing any earlier one.
        ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
        // Any non-zero profile result ends the load with an empty list, so the screen shows no
        // channels.
        if (ApiClient.getProfile(ApiSession.portal, null, ApiSession.token, this) != 0) return list;
        Vector<ChannelCategory> genres = ApiClient.getGenres(ApiSession.portal, null, ApiSession.token);
        AppState.setCategories(genres, this);
        for (ChannelCategory category : genres) {
            if (category.id.equals(categoryId)) {
                list.addAll(ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, category, 0, 1));
                // Ceiling division: totalCount 45 with pageSize 20 gives (45 + 19) / 20 = 3, and
                // an exact 40 gives 2; pageSize must be positive.
                int pages = (category.totalCount + category.pageSize - 1) / category.pageSize;
                list.addAll(ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, category, 1, pages));
            }
        }
        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key but MENU gets the default handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event);
        try {
            // With no highlighted row the position is -1, getItem then throws, and the catch below
            // keeps the dialog from opening.
            Channel channel = channelAdapter.getItem(listView().getSelectedItemPosition());
            Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null);
            // The favourite button's label follows the channel's current state.
            ((Button) view.findViewById(R.id.movies_button)).setText(favoritesDb.isFavourite(channel.id, AppConfig.portalPassword) ? "Remove From Favourites" : "Add To Favourites");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            // Only its buttons close it.
            dialog.setCancelable(false);
            wire(view, channel, dialog);
            isDialogShowing = true;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // MENU is always consumed, whether or not the dialog opened.
        return true;
    }
}
