package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.HideMobileCatActivity;

public class HideMobileErrorListener implements b.c.b.o.a {


    /**
     * The activity argument is not kept. Errors are only logged under "mylog".
     */
    public HideMobileErrorListener(HideMobileCatActivity hideMobileCatActivity) {

    }

    @Override
    public void a(b.c.b.s error) {
        TextBuilder.logError(error, TextBuilder.start("Volley error : "), "mylog");

    }
}
