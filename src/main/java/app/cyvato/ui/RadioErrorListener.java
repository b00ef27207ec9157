package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.RadioPlayerActivity;

public class RadioErrorListener implements b.c.b.o.a {
    /**
     * The activity argument is not kept. Errors are only logged under "mylog".
     */
    public RadioErrorListener(RadioPlayerActivity radioPlayerActivity) {
    }

    @Override
    public void a(b.c.b.s error) {
        TextBuilder.logError(error, TextBuilder.start("Volley error : "), "mylog");
    }
}
