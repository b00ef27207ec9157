package app.cyvato.ui;

import android.content.DialogInterface;

import com.telbetor.cyvato.HomeActivity;
import com.telbetor.cyvato.TvSeriesNewGridActivity;

public class SeriesDismissListener implements DialogInterface.OnDismissListener {
    public final TvSeriesNewGridActivity.SeasonLoadTask task;

    public SeriesDismissListener(TvSeriesNewGridActivity.SeasonLoadTask task){this.task=task;}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The system UI is hidden again only when the activity's keepSystemUiHidden flag is set;
        // otherwise dismissing changes nothing.
        if (task.activity.keepSystemUiHidden){
            HomeActivity.hideSystemUi(task.activity);
        }
    }
}
