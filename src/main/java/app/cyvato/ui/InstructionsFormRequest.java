package app.cyvato.ui;

import app.common.util.text.TextBuilder;

import com.telbetor.cyvato.InstructionsActivity;

import java.util.Map;

/**
 * Only the form-encoded Content-Type map is overridden. The activity argument is not kept.
 */
public class InstructionsFormRequest extends b.c.b.u.i_2 {
    public InstructionsFormRequest(InstructionsActivity instructionsActivity, int mc, String mUrl, b.c.b.o.b_2 responseListener, b.c.b.o.a errorListener) {
        super(mc, mUrl, responseListener, errorListener);
    }

    @Override
    public Map<String, String> c() {
        Map<String,String> headers = TextBuilder.singleHeader("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
}
