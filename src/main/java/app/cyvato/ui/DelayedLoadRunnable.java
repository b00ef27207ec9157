/*
 * Calls loadPage on the holder's detail activity with the holder's stored position when run, so
 * the page load can be deferred.
 */
package app.cyvato.ui;

import com.telbetor.cyvato.MoviesVivaDramaDetailActivity;

public class DelayedLoadRunnable implements Runnable {
    public final MoviesVivaDramaDetailActivity.Loader holder;

    public DelayedLoadRunnable(MoviesVivaDramaDetailActivity.Loader holder) { this.holder = holder; }

    @Override
    public void run() { holder.activity.loadPage(holder.position); }
}
