package app.cyvato.ui;

import com.telbetor.cyvato.InstructionsActivity;

public class InstructionsErrorListener implements b.c.b.o.a {

    /**
     * The activity argument is not kept. Errors are only printed.
     */
    public InstructionsErrorListener(InstructionsActivity instructionsActivity) {
    }

    @Override
    public void a(b.c.b.s error) {
        error.printStackTrace();
    }
}
