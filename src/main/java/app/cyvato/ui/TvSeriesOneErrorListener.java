package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.TvSeriesOneActivity;

public class TvSeriesOneErrorListener implements b.c.b.o.a {

    /**
     * The activity argument is not kept. Errors are only logged under the "TvSeriesOneActivity"
     * tag.
     */
    public TvSeriesOneErrorListener(TvSeriesOneActivity tvSeriesOneActivity) {

    }

    @Override
    public void a(b.c.b.s error) {
        TextBuilder.logError(error, TextBuilder.start("Volley error : "), "TvSeriesOneActivity");
    }
}
