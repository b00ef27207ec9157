/*
 * Opens the TV guide from a player dialog in the same steps as ChannelGuideClickListener. It
 * clears clickBusy, starts TvGuideActivity for result code 7 with the channel as
 * "currentChannelObj", and closes the dialog.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telbetor.cyvato.XExoPlayerActivity;
import com.telbetor.cyvato.TvGuideActivity;

public class ChannelGuideOpener implements View.OnClickListener {
    public final XExoPlayerActivity activity;
    public final Channel channel;
    public final Dialog dialog;

    public ChannelGuideOpener(XExoPlayerActivity activity, Channel channel, Dialog dialog) {
        this.activity = activity; this.channel = channel; this.dialog = dialog; }

    @Override
    public void onClick(View guide) { try { activity.clickBusy = false;
        if (channel != null) { Intent intent = new Intent(activity, TvGuideActivity.class);
            intent.putExtra("currentChannelObj", channel); activity.startActivityForResult(intent, 7); }
        // The dialog is closed whether or not a channel was given, so a null channel only skips
        // the guide.
        if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); } } catch (Exception ex) { ex.printStackTrace(); }}
}
