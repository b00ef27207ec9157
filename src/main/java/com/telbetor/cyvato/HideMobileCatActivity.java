/*
 * Keeps all of HideCatActivity and swaps only errorListener, which loadKind calls for every
 * request, so failures of all three kinds go to HideMobileErrorListener.
 */
package com.telbetor.cyvato;

import app.cyvato.ui.HideMobileErrorListener;

import com.android.volley.Response;

/**
 * The phone's hide-category screen: the same list, with the phone's error listener.
 */
public class HideMobileCatActivity extends HideCatActivity {
    @Override
    public Response.ErrorListener errorListener() {
        return new HideMobileErrorListener(this);
    }
}
