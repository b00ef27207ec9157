/*
 * Opens the TV guide from a player dialog. It clears clickBusy, starts TvGuideActivity for a
 * result with request code 7 and the channel in the "currentChannelObj" extra, then closes the
 * dialog if it is showing.
 */
package app.cyvato.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telbetor.cyvato.TvGuideActivity;
import com.telbetor.cyvato.XExoPlayerActivity;

public class ChannelGuideClickListener implements View.OnClickListener {
    public final XExoPlayerActivity activity;
    public final Channel channel;
    public final Dialog dialog;

    public ChannelGuideClickListener(XExoPlayerActivity activity, Channel channel, Dialog dialog) {
        this.activity = activity; this.channel = channel; this.dialog = dialog; }

    @Override
    public void onClick(View guide) { try { activity.clickBusy = false;
        if (channel != null) { Intent intent = new Intent(activity, TvGuideActivity.class);
            intent.putExtra("currentChannelObj", channel); activity.startActivityForResult(intent, 7); }
        if (dialog.isShowing()) { if (dialog != null) dialog.dismiss(); } } catch (Exception ex) { ex.printStackTrace(); }}
}
