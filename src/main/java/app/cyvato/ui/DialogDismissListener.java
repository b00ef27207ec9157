/*
 * Dialog button handler that dismisses the server-info dialog of the activity held by the given
 * ServerInfoResponseListener, but only if that dialog is showing.
 */
package app.cyvato.ui;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public final ServerInfoResponseListener owner;

    public DialogDismissListener(ServerInfoResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.activity.serverInfoDialog.isShowing()) {
            owner.activity.serverInfoDialog.dismiss();
        }
    }
}
