/*
 * Volley error callback for the series detail screen. It logs through TextBuilder.logError with a
 * "Volley error : " prefix under the "TvSeriesOneActivity" tag and keeps no reference to the
 * activity.
 */
package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.telbetor.cyvato.TvSeriesOneActivity;

public class TvSeriesOneErrorListener implements Response.ErrorListener {

    public TvSeriesOneErrorListener(TvSeriesOneActivity tvSeriesOneActivity) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TextBuilder.logError(error, TextBuilder.start("Volley error : "), "TvSeriesOneActivity");
    }
}
