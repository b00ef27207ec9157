/*
 * Plays live channels with ExoPlayer next to a category list and a paged channel list, and moves
 * the video between a small windowed box and fullscreen. onCreate binds the views and queues a
 * download with a null category; ChannelListLoader then fetches the categories and the first page,
 * and onChannelListDownloaded installs ChannelAdapter and may autoplay row 0. Selecting a row
 * fetches a short EPG, and clicking a row goes through playChannel, either straight to playUrl or
 * through StreamUrlFetcher and playChannelUrl. The methods share currentChannel, selectedIndex,
 * inFavourites, fullscreen, the download queue and AppState.epgQueue. Handler runnables repeat for
 * the clock, the EPG progress and the auto-hiding of controls.
 */
package com.telbetor.cyvato;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.common.net.queue.QueueHolder;
import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.CategoryAdapter;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelCategory;
import app.cyvato.ui.ChannelEpg;
import app.cyvato.ui.ChannelGuideClickListener;
import app.cyvato.ui.ExoPlayerDismissClick;
import app.cyvato.ui.XExoFavoriteToggleListener;
import app.cyvato.ui.TimeCalculator;
import app.cyvato.ui.TrackEntry;
import app.cyvato.ui.adapter.ChannelItemAdapter;
import app.cyvato.ui.store.FavouritesStore;
import app.common.util.text.TextBuilder;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.shtv.familys23.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class XExoPlayerActivity extends Activity {

    /**
     * Display size read in onCreate and snapped to a few common values there. Being static, these
     * hold whatever the most recently created instance wrote.
     */
    public static int screenHeight;
    public static int screenWidth;

    // when set, restoreWindowedLayout() does not restore the list selection
    public boolean pendingScroll = false;

    /**
     * Root layout whose background onCreate loads through Glide, falling back to a solid color
     * when the load starts or fails.
     */
    public RelativeLayout topLayout;

    // category load debounce and click guard
    public long lastCategoryChangeTime = 0L;
    /**
     * Set true once loadCategoryRunnable starts a real switch, and reset to false when a category
     * selection schedules a new load. While it is true, a debounced run that comes too early
     * returns without posting itself again.
     */
    public boolean pendingCategorySwitch = false;
    /**
     * Checked first in the channel click listener; while it is true, clicks return without playing
     * anything.
     */
    public boolean clickBusy = false;

    /**
     * Fullscreen EPG panel views. hideChannelInfo hides fullEpgLayout, and updateFullEpg fills the
     * two texts.
     */
    public TextView fullEpgProgram;
    public TextView fullEpgDesc;
    public LinearLayout fullEpgLayout;
    /**
     * Both bars get max 100 in onCreate and take their values from tc.computeProgress.
     * epgRefreshRunnable moves only shortEpgProgress, while updateFullEpg sets both.
     */
    public SeekBar epgProgress;
    public SeekBar shortEpgProgress;


    /**
     * Created in onCreate before any EPG progress can be computed. Every progress branch calls
     * computeProgress with elapsed and total milliseconds.
     */
    public TimeCalculator tc;
    /**
     * pTime and cTime hold the program start and the current time as "hh:mm aa" strings for the
     * progress code. vSize holds the "width x height" text shown once the player is ready.
     */
    public String pTime, cTime, vSize;
    /**
     * Length of the current program in milliseconds, durationSec * 1000, which is also shown as
     * whole minutes.
     */
    public long currentDuration;

    public TextView categoryText;
    public TextView categoryFullText;
    public RelativeLayout categoryLayout, channelListLayout;
    public ListView categoryList, channelList;
    /**
     * Created lazily by whichever path needs it first. Its setCategory also sets currentCategory,
     * so the two always name the same category after any switch.
     */
    public ChannelAdapter channelAdapter;
    /**
     * showCategories starts true in the constructor and lets showChannelList build the category
     * panel only once. fullscreen tells the key handlers whether the video fills the screen.
     */
    public boolean showCategories, fullscreen;
    /**
     * Set in onCreate and onDestroy. The clock and EPG refresh runnables stop posting themselves
     * once it is true, and onChannelListDownloaded returns early.
     */
    public boolean destroyed;

    /**
     * Adapter for the favourites list. It is replaced each time favourites are opened and
     * refreshed by FavouriteEpgFetcher.
     */
    public ChannelItemAdapter channelItemAdapter;

    /**
     * True while a ChannelListLoader runs. processDownloadQueue starts nothing while it is set,
     * and onChannelListDownloaded clears it, so page loads run one at a time.
     */
    public boolean loadingCategories;
    /**
     * When true, hideControlsRunnable stops posting itself, so an info panel opened with the info
     * key stays until another key press.
     */
    public boolean controlsHidden;
    // enter fullscreen once the requested channel starts
    public boolean fullscreenOnPlay;

    /**
     * Holds at most two rows, "start - title" for the current and the next program, filled by
     * updateShortEpg and updateFullEpg.
     */
    public ListView shortEpgList;
    public ArrayAdapter<String> shortEpgAdapter;
    
    /**
     * Decides which list row indexes refer to: favouriteChannels when true,
     * channelAdapter.category.channels otherwise. Zapping, clicks, selection and the favourite key
     * all branch on it.
     */
    public boolean inFavourites = false;

    /**
     * View references bound once in onCreate. Most uses check them for null first, because they
     * come from the layout.
     */
    public TextView resolutionView;
    public TextView viewingChannelText;
    public TextView viewingChannelProgram;
    public TextView viewingChannelDesc;
    public LinearLayout channelInfoLayout;
    public TextView currentProgramDateTime;
    public TextView nextProgram;
    public TextView nextProgramTime;

    public TextView dateTimeView;
    public ImageView sampleImage;
    public TextView channelsCountText;
    public TextView channelFullName;
    public TextView channelFullProgram;
    public TextView curProgDuration;
    public ImageView channelFullLogo;
    public ImageView timeshiftLogo;
    public ImageView timeshiftClock;

    /**
     * Set only through ChannelAdapter.setCategory. playNextChannel reads its pageSize and
     * totalCount to decide when to prefetch the next page.
     */
    public ChannelCategory currentCategory;
    /**
     * Reloaded from favouritesStore, keyed by AppConfig.portalPassword, when favourites open and
     * after each removal.
     */
    public Vector<Channel> favouriteChannels = new Vector<Channel>();
    /**
     * The most recent loader. processDownloadQueue sets cancelled on the previous one before
     * starting a new one, and onDestroy cancels it.
     */
    public ChannelListLoader channelListTask;
    /**
     * onDestroy stops this thread if it is still alive and then clears the reference.
     */
    public Thread loaderThread;

    /**
     * The first category selection event only sets this flag, so the selection made while the list
     * fills does not start a category load.
     */
    public boolean categoryInitialized;
    /**
     * categoryPosition is the chosen row of the category list: 0 is the first category, 1 is
     * favourites, and n ≥ 2 is category n-1. selectedPosition is the 1-based row shown in the
     * "(row/total)" counter.
     */
    public int categoryPosition, selectedPosition = 0, channelCount;
    /**
     * 0-based index of the playing row in the active list, set by clicks and zapping. It starts at
     * -1, so the first playNextChannel moves to index 0.
     */
    public int selectedIndex = -1;

    public String lastStreamUrl;
    public String lastChannelName;
    public String lastChannelId;

    /**
     * Only retryRunnable runs on this handler, which lets playChannel and onDestroy remove a
     * pending retry. Every other runnable is posted on a fresh Handler and is not removed this
     * way.
     */
    public Handler handler = new Handler();
    /**
     * Replays currentChannel. onPlayerError posts it with a delay, and playChannel removes pending
     * copies first, so only the newest retry survives a run of errors.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Retry counters shared by the loader and URL fetcher threads. Each loop resets its counter to
     * 1 before retrying, so the starting values here only matter before the first loop.
     */
    public int requestRetries = 1;
    public int channelRetries = 1;
    public int emptyRetries = 1;

    /**
     * currentChannel is the channel actually playing; it is set after playUrl, or in
     * playChannelUrl for temporary links. selectedChannel is the highlighted row, and the guide
     * key and the right key open the guide for it.
     */
    public Channel currentChannel;
    public Channel selectedChannel;
    /**
     * playUrl prepares and starts a source only while this is true. onPause clears it, and
     * onCreate, onResume and a return from the guide set it.
     */
    public boolean isResumed;
    /**
     * True from the constructor, and consumed once by onChannelListDownloaded to play row 0 of the
     * first category after the first load.
     */
    public boolean autoPlayFirst;

    /**
     * trackSelector and exoPlayer are created together in initPlayer. releasePlayer nulls
     * exoPlayer, and the next playUrl creates both again.
     */
    public DefaultTrackSelector trackSelector;
    public SimpleExoPlayer exoPlayer;
    public SurfaceView surfaceView;
    /**
     * Rebuilt by buildTrackLists on each first rendered frame, so they describe the stream that is
     * playing now.
     */
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> textTracks;
    public ArrayList<TrackEntry> videoTracks;
    /**
     * Debounces category switches. A selection stamps lastCategoryChangeTime at T and posts this
     * runnable for T+100. Any run within 500 ms of the stamp posts itself again 100 ms later, so
     * the load starts about 600 ms after the last change, and later selections push it further
     * out.
     */
    public Runnable loadCategoryRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                // If we just changed categories quickly (within 500 ms), reschedule the runnable and return
                if (SystemClock.uptimeMillis() - lastCategoryChangeTime <= 500) {
                    // Once a switch has started, an early run does not reschedule, so at most one
                    // rescheduling chain stays alive.
                    if (!pendingCategorySwitch) {
                        new Handler().postDelayed(loadCategoryRunnable, 100);
                    }
                    return;
                }

                // Otherwise, perform the actual list switch/populate logic
                pendingCategorySwitch = true;

                // Hiding the image also tells the selection listener that no load is waiting, so
                // the next selection schedules a new run instead of only refreshing the timestamp.
                sampleImage.setVisibility(View.GONE);

                try {
                    // Position 0 maps to category index 0. Its cached rows, the global channel
                    // registry and the EPG queue are emptied before the adapter reloads it page by
                    // page.
                    if (categoryPosition == 0) {
                        inFavourites = false;
                        ChannelCategory category = (ChannelCategory) AppState.getCategories().get(0);
                        category.channels.clear();
                        Channel.clearAll();
                        AppState.epgQueue.clear();

                        // Categories whose mode is not 0x00 go through showPinDialog, which runs
                        // this same adapter setup once the PIN matches.
                        if (category.mode == 0x00) {
                            if (channelAdapter == null)
                                channelAdapter = new ChannelAdapter(XExoPlayerActivity.this);
                            channelAdapter.setCategory(category);
                            // After the clear above the list is empty, so page 0 is queued
                            // whenever pageSize is positive. The adapter then shows blank rows
                            // until onChannelListDownloaded refreshes it.
                            if (category.totalCount == 0 || category.channels.size() < category.pageSize)
                                queueChannelDownload(category, 0, 1);
                            channelAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelAdapter);
                            if (channelsCountText == null) return;
                            // The counter starts at row 1 of the category's server-side total, not
                            // of the rows loaded so far.
                            channelCount = category.totalCount;
                            channelsCountText.setText("(1/" + channelCount + ")");
                        } else {
                            showPinDialog(category);
                        }
                    } else if (categoryPosition == 1) {
                        try {
                            // Favourites are a local list with their own adapter, so the paged
                            // ChannelAdapter is detached first.
                            inFavourites = true;
                            channelList.setAdapter(null);
                            favouriteChannels.clear();
                            AppState.epgQueue.clear();
                            Channel.clearAll();
                            if (favouritesStore == null) return;
                            // The stored favourites are read with AppConfig.portalPassword, the
                            // same key used by the add and remove calls in onKeyDown.
                            favouriteChannels.addAll(favouritesStore.getChannels(AppConfig.portalPassword));
                            // "no" refreshes AppState.favouriteIds without notifying
                            // channelAdapter, which is not attached while favourites show.
                            refreshFavourites("no");
                            channelItemAdapter = new ChannelItemAdapter(XExoPlayerActivity.this,
                                    R.layout.text_item5, favouriteChannels);
                            channelItemAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelItemAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // Starts at most one EPG fetch. Each FavouriteEpgFetcher polls the
                            // next number when it finishes, so the queue drains one channel at a
                            // time.
                            if (!AppState.epgQueue.isEmpty()) {
                                String channelNumber = AppState.epgQueue.poll();
                                Log.d("StalkerProtocol", "dequeue the channels epg: " + channelNumber);
                                Channel fav;
                                // The queue can hold the literal text "null", which is skipped
                                // like a real null. A number with no registered channel also
                                // starts nothing, and the chain ends there.
                                if (channelNumber != null && !"null".equals(channelNumber)
                                        && (fav = Channel.findByNumber(channelNumber)) != null) {
                                    FavouriteEpgFetcher favEpg = new FavouriteEpgFetcher(
                                            XExoPlayerActivity.this, "" + fav.id, fav);
                                    new Thread(favEpg).start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (channelsCountText == null || favouriteChannels == null) return;
                            channelCount = favouriteChannels.size();
                            channelsCountText.setText("(1/" + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        inFavourites = false;
                        // Rows after favourites are shifted by one: position 2 maps to category
                        // index 1 and position 3 to index 2. Index 0 is reached only through
                        // position 0.
                        ChannelCategory category = (ChannelCategory) AppState.getCategories().get(categoryPosition - 1);
                        category.channels.clear();
                        Channel.clearAll();
                        AppState.epgQueue.clear();

                        if (category.mode == 0x00) {
                            if (channelAdapter == null)
                                channelAdapter = new ChannelAdapter(XExoPlayerActivity.this);
                            channelAdapter.setCategory(category);
                            if (category.totalCount == 0 || category.channels.size() < category.pageSize)
                                queueChannelDownload(category, 0, 1);
                            channelAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelAdapter);
                            if (channelsCountText == null) return;
                            channelCount = category.totalCount;
                            channelsCountText.setText("(1/" + channelCount + ")");
                        } else {
                            showPinDialog(category);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shows "HH:mm | weekday, day. month year" and posts itself every 20 s until destroyed.
     * onCreate sets the first text and schedules the first run.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat timeFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeView != null)
                    dateTimeView.setText(df.format(c.getTime()) + " | " + timeFormat.format(c.getTime()));
                // Checked only here, so after onDestroy the clock fires once more and then stops.
                if (!destroyed)
                    new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                Log.d("DevLog", "Exception in setTime");
            }
        }
    };

    /**
     * Polls once a second. After a zap or fullscreen entry at time T, the checks at T+1 s to T+5 s
     * find 5000 ms or less and post again, and the check near T+6 s hides the panels.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Zapping refreshes lastInteractionTime while the panel is visible, which pushes
                // the hide further out.
                if (SystemClock.uptimeMillis() - lastInteractionTime > 5000) {
                    controlsHidden = true;

                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);

                    hideChannelInfo();
                } else if (!controlsHidden) {
                    // A poll that finds controlsHidden already true and recent input posts
                    // nothing, which ends the chain.
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * FIFO of pending page requests. The head stays in the list while its loader runs, and
     * onChannelListDownloaded removes it at index 0 before starting the next.
     */
    public List<PageDownload> downloadQueue = new ArrayList<PageDownload>();

    /**
     * Both flags must start true: the first showChannelList builds the category panel, and the
     * first finished load may autoplay.
     */
    public XExoPlayerActivity() {
        showCategories = true;
        autoPlayFirst = true;
    }

    /**
     * Called from the loader's onProgressUpdate once categories arrive. The first call fills and
     * opens the category panel; later calls only attach or refresh the channel adapter.
     */
    public void showChannelList(ChannelCategory category) {
        if (showCategories) {
        	categoryList.setAdapter(new CategoryAdapter(this, AppState.getCategoryNames()));
        	categoryList.invalidate();
            showCategories = false;
            try {
				if (categoryText != null && categoryFullText != null){
					// Both headers name category 0, matching the selection that setSelection(0)
					// makes below.
					categoryText.setText("Group  |  " + AppState.getCategoryNames().get(0));
					categoryFullText.setText("Group  |  " + AppState.getCategoryNames().get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            categoryLayout.setVisibility(View.VISIBLE);
            Animation tvListZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            channelListLayout.startAnimation(tvListZoomIn);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryLayout.startAnimation(bottomUp);
            categoryList.requestFocus();
            categoryList.setSelection(0);

        } else {

            // A null category, as passed by the first categories load, falls back to category 0.
            if (category == null) {
                category = (ChannelCategory) AppState.getCategories().get(0);
            }

            // Three cases: with no adapter one is created and attached; with an adapter while a
            // load runs it is refreshed; otherwise the method returns without invalidating.
            if (channelAdapter == null && category != null) {
                channelAdapter = new ChannelAdapter(this);
                channelAdapter.setCategory(category);
                channelList.setAdapter(channelAdapter);
            } else if( channelAdapter != null && loadingCategories ){
                channelAdapter.notifyDataSetChanged();
            } else{
            	return;
            }
            channelList.invalidate();
        }
    }

    /**
     * Leaves fullscreen. It restores the row selection, shrinks the surface back into its fixed
     * box, hides both info panels and hands focus back to the lists. The centre key and the back
     * key both reach it.
     */
    public void restoreWindowedLayout() {
        // The row is restored only if it still exists in the active list, for example after
        // favourites shrank by a removal.
        if (!pendingScroll && (inFavourites ? selectedIndex < favouriteChannels.size()
                : selectedIndex < channelAdapter.category.channels.size())) {
            channelList.setSelection(selectedIndex);
        }
		pendingScroll = false;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        RelativeLayout.LayoutParams surfaceViewLayoutParams =
                (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // The box is sized in dp, 450 x 253 at 800, 60. At density 1.5 that is 675 x 379 pixels
        // with margins of 1200 and 90, since the int cast truncates 379.5.
        surfaceViewLayoutParams.width = (int) (450 * displaymetrics.density);
        surfaceViewLayoutParams.height = (int) (253 * displaymetrics.density);
        surfaceViewLayoutParams.leftMargin = (int) (800 * displaymetrics.density);
        surfaceViewLayoutParams.topMargin = (int) (60 * displaymetrics.density);
        channelInfoLayout.setVisibility(View.GONE);
        hideChannelInfo();
        surfaceView.setLayoutParams(surfaceViewLayoutParams);
        // The surface loses focus and focusability, so the key handlers see windowed mode and the
        // lists take D-pad input again.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        fullscreen = false;

        channelList.requestFocus();
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Starts a channel and updates the name, logo and EPG. Channels needing a temporary link
     * return early and finish in playChannelUrl, so currentChannel and fullscreenOnPlay are
     * settled there instead of here.
     */
    public void playChannel(Channel channel) {
        if (channel == null) {
            fullscreenOnPlay = false;
            return;
        }

        if (curProgDuration != null) curProgDuration.setVisibility(View.INVISIBLE);

        // The timeshift icon shows for any archive value other than "0".
        if (timeshiftLogo != null){
            if(!(channel.archive.equals("0")))
                timeshiftLogo.setVisibility(View.VISIBLE);
            else
                timeshiftLogo.setVisibility(View.GONE);
        }

        Log.d("DevLog", "inside play channel " + channel.cmd);

        // Clear any pending retry
        handler.removeCallbacks(retryRunnable);

        String cmd = channel.cmd;
        // Drops everything up to the first space, so a cmd of "x y z" becomes "y z". A cmd with no
        // space, or whose only space is its first character, stays whole because top must be
        // positive.
        int top = cmd.indexOf(" ");
        if (top > 0) cmd = cmd.substring(top + 1);

        // The header is updated before the link arrives; currentChannel still names the old
        // channel until playChannelUrl runs.
        if (channel.useHttpTempLink) {
            TextBuilder.setTextParts(new StringBuilder().append(channel.number).append(". "), channel.name, channelFullName);
            try {
                com.squareup.picasso.RequestCreator request;
                // An empty logo URL loads the placeholder drawable directly. A real URL uses the
                // same drawable as placeholder and error image.
                if (channel.logoUrl.isEmpty()) {
                    request = com.squareup.picasso.Picasso.with(this).load(R.drawable.placefinal2);
                } else {
                    request = com.squareup.picasso.Picasso.with(this).load(channel.logoUrl);
                    request.error(R.drawable.placefinal2);
                    request.placeholder(R.drawable.placefinal2);
                }
                request.into(channelFullLogo, null);
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.d("DevLog", "Use temp link ");
            // The link is resolved off the UI thread, because the portal requests in
            // StreamUrlFetcher block.
            StreamUrlFetcher streamUrlFetcher = new StreamUrlFetcher(this, cmd, channel);
            new Thread(streamUrlFetcher).start();
            // This return skips the reset of fullscreenOnPlay at the end, so a request to go
            // fullscreen survives until playChannelUrl consumes it.
            return;
        } else {
            
            // Playback starts before currentChannel is updated, so an error reported in between
            // would retry the previous channel.
            playUrl(cmd);
            
            Log.d("DevLog", "ijkVideoView Actually Starts ");
            currentChannel = channel;
            TextBuilder.setTextParts(new StringBuilder().append(channel.number).append(". "), channel.name, channelFullName);

            try {
                com.squareup.picasso.RequestCreator request;
                if (channel.logoUrl.isEmpty()) {
                    request = com.squareup.picasso.Picasso.with(this).load(R.drawable.placefinal2);
                } else {
                    request = com.squareup.picasso.Picasso.with(this).load(channel.logoUrl);
                    request.error(R.drawable.placefinal2);
                    request.placeholder(R.drawable.placefinal2);
                }
                request.into(channelFullLogo, null);
            }catch (Exception e){
                e.printStackTrace();
            }

            if (fullscreenOnPlay) {
                enterFullscreen();
            }

            Log.d("DevLog", "at the end of play channel ");

            // Cached EPG is reused for up to 300000 ms, five minutes. EPG fetched 4 minutes ago is
            // shown at once; after 6 minutes a FullEpgFetcher thread is started instead.
            if (channel.epgInfo != null && System.currentTimeMillis() - channel.epgInfo.fetchedAt.getTime() <= 300000L) {
                updateFullEpg(channel.epgInfo);
            } else {
                FullEpgFetcher fetchEpg = new FullEpgFetcher(this, TextBuilder.start("").append(channel.id).toString(), channel);
                new Thread(fetchEpg).start();
            }

            try {
                // Reports the channel as played in the background, passing id and cmdId as the two
                // task parameters.
                new PlayedChannelTask().execute(channel.id, channel.cmdId);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Cleared so a fullscreen request applies only to the channel it was made for.
        fullscreenOnPlay = false;
    }

    /**
     * Builds a media source from the URL and starts it. The player is created on first use or
     * after a release, and each call stops the previous stream first.
     */
    public final void playUrl(String url) {
        try {
            // A null or empty URL, such as a temporary link that could not be resolved, does
            // nothing and leaves the current stream playing.
            if (url != null && !url.isEmpty()) {
                if (null == exoPlayer) {
                    initPlayer();
                }
                
                // stop(false) halts the old stream without resetting the player, so the same
                // instance takes the new source.
                exoPlayer.stop(false);

                com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
                com.google.android.exoplayer2.upstream.DefaultDataSourceFactory dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, bandwidthMeter,
                        new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, "com.side.iboppside")));
                MediaSource videoSource;
                // Only the last path segment picks the source type. A URL without a path makes
                // this null, and the NullPointerException is caught and logged below.
                String LastPathSegment = Uri.parse(url).getLastPathSegment();
                // Only all-lower or all-upper "m3u8", "m3u", "mpd" and "MPD" are matched, so
                // ".../index.m3u8" goes to HLS, ".../manifest.mpd" to DASH, and a mixed case such
                // as "M3u8" falls through to progressive.
                if(LastPathSegment.contains("m3u8") || LastPathSegment.contains("m3u") || LastPathSegment.contains("M3U8") || LastPathSegment.contains("M3U")){
                	com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory hlsExtractorFactory = new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory();
                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory)
                            .createMediaSource(Uri.parse(url));
                }else if(LastPathSegment.contains("mpd") || LastPathSegment.contains("MPD")){
                    // DASH uses the same HTTP data source factory as the other types, with its
                    // user agent.
                    DashMediaSource.Factory DashFactory = new DashMediaSource.Factory(dataSourceFactory);
                    videoSource = DashFactory.createMediaSource(Uri.parse(url));
                }else{
                	// Anything not recognised as a playlist or manifest is played as a progressive
                	// stream with the default extractors.
                	com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
                	com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy();
                	Uri uri = Uri.parse(url);
                	
                	// 1048576 bytes is 1 MiB, the amount loaded between checks on whether loading
                	// should continue.
                	videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(uri);
                }

                // prepare with both reset flags clears the old position and state. While paused
                // the source is built but not prepared, so nothing plays in the background.
                if (isResumed) {
                	   exoPlayer.prepare(videoSource, true, true);
                       exoPlayer.setPlayWhenReady(true);
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling exoPlayer is what makes the next playUrl call initPlayer again, as happens after
     * every onPause.
     */
    public void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop( false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * D-pad up and down zap while fullscreen, where up moves to the next index. Left in windowed
     * mode toggles the category panel. Most keys still reach super.onKeyDown at the end; only the
     * two consumed back cases return true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	TextBuilder.logWithValue("onKeyDown: ", keyCode, "StalkerProtocol");
    	if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen == true) {
        	playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen == true) {
        	playPreviousChannel();
        } else if (!fullscreen && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Left toggles the panel: a visible one slides out and the channel list zooms back, a
			// hidden one slides in and takes focus.
			if (categoryLayout.getVisibility() == View.VISIBLE) {
        	    categoryLayout.setVisibility(View.GONE);
                Animation tvListZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                channelListLayout.startAnimation(tvListZoomOut);
                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                categoryLayout.startAnimation(bottomDown);
        	} else {
        		
        		categoryLayout.setVisibility(View.VISIBLE);
                Animation tvListZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                channelListLayout.startAnimation(tvListZoomIn);
                Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                categoryLayout.startAnimation(bottomUp);
                categoryList.requestFocus();
        	}
        }

        // Back first leaves fullscreen, then closes the category panel, and only then finishes the
        // activity.
        if(keyCode ==  KeyEvent.KEYCODE_BACK){
            if (fullscreen) {
                restoreWindowedLayout();
                return true;
            }else if(categoryLayout.getVisibility() == View.VISIBLE){
                categoryLayout.setVisibility(View.GONE);
                Animation tvListZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                channelListLayout.startAnimation(tvListZoomOut);
                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                categoryLayout.startAnimation(bottomDown);
                return true;
            }else
            {
                // After finish() the key still goes on to super.onKeyDown.
                finish();
            }
        } else if (keyCode==AppConfig.keyGuide) {
            try {
                // Request code 7 makes onActivityResult replay currentChannel when the guide
                // returns, since onPause released the player while the guide was open.
                if (selectedChannel != null){
                    Intent guideIntent = new Intent(XExoPlayerActivity.this , TvGuideActivity.class);
                    guideIntent.putExtra("currentChannelObj", selectedChannel);
                    XExoPlayerActivity.this.startActivityForResult(guideIntent, 7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } 
        else if (keyCode==AppConfig.keyInfo) {
            // Cycles only in fullscreen: hidden → info and full EPG shown; info shown but EPG
            // hidden → EPG shown; both shown → both hidden.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.GONE)
                {
                    channelInfoLayout.setVisibility(View.VISIBLE);
                    if (fullEpgLayout != null) {
                        fullEpgLayout.setVisibility(View.VISIBLE);
                    }
                    // Setting controlsHidden stops the auto-hide poll, so panels opened here stay
                    // until the key is pressed again.
                    controlsHidden = true;
                }
                else
                {
                    if (fullEpgLayout != null && fullEpgLayout.getVisibility() == View.GONE){
                        fullEpgLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                    else{
                        channelInfoLayout.setVisibility(View.GONE);
                        hideChannelInfo();
                    }
                }
            }
        }

        else if (keyCode==AppConfig.keyFavourite) {
            // Both lists require channelAdapter. With no row selected the index is -1, the get
            // throws, and the outer catch swallows it, so nothing changes.
            try {
			if (channelList != null && channelAdapter != null) {
				// The row lookup runs only as a guard; in fullscreen the code below acts on
				// currentChannel, not on this row.
				Channel currentChannelWithIndex = inFavourites ? favouriteChannels.get(channelList.getSelectedItemPosition()) : channelAdapter.category.channels.get(channelList.getSelectedItemPosition());
				if (currentChannelWithIndex != null) {

						// In fullscreen the playing channel is added or removed; in windowed mode
						// it is the highlighted row.
						if (fullscreen) {

							if (currentChannel != null) {
							// Outside favourites the key only adds, and a channel already stored
							// produces a toast instead of a duplicate.
							if(!inFavourites)
							{
								if (favouritesStore !=null) {
									// Membership is checked by channel id with the same portal
									// password key used to store it.
									boolean isFav = favouritesStore.isFavourite(currentChannel.id, AppConfig.portalPassword);
									if (isFav){
										Toast.makeText(getBaseContext(), "Already In Favorites." ,Toast.LENGTH_LONG ).show() ;
									} else {
                                        favouritesStore.add(currentChannel, AppConfig.portalPassword);
                                        Toast.makeText(getBaseContext(), "Added To Favorites." ,Toast.LENGTH_LONG ).show() ;
                                    }
								}
							}
							else
							{
								try{
									if (favouritesStore != null) {
										// Inside favourites the key removes. The list is then
										// reloaded from the store, so favouriteChannels mirrors
										// the store again.
										favouritesStore.remove(currentChannel, AppConfig.portalPassword);
										Toast.makeText(getBaseContext(), "Removed From Favorites." ,Toast.LENGTH_LONG ).show() ;
										favouriteChannels.clear();
										favouriteChannels.addAll(favouritesStore.getChannels(AppConfig.portalPassword));

										channelItemAdapter.notifyDataSetChanged();
										channelList.invalidate();
										try {
											// Restarts the one-at-a-time EPG chain for whatever
											// numbers are queued, as opening favourites does.
											if (!AppState.epgQueue.isEmpty())
											{
												String channelNumber = AppState.epgQueue.poll();
												Log.d("StalkerProtocol", "dequeue the channels epg: " + channelNumber);
												if (channelNumber != null && !"null".equals(channelNumber))
												{
													Channel channel;
													if ((channel = Channel.findByNumber(channelNumber)) != null)
													{
														FavouriteEpgFetcher epgFetcher = new FavouriteEpgFetcher(XExoPlayerActivity.this, "" + channel.id, channel);
														new Thread(epgFetcher).start();
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (channelsCountText != null && favouriteChannels != null) {
											channelCount = favouriteChannels.size();
											channelsCountText.setText("(1/" + channelCount + ")");
										}

									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							}
						}else {

						// Windowed mode follows the same add and remove rules as fullscreen,
						// applied to the highlighted row.
						if(!inFavourites) {
							if (favouritesStore != null) {
								boolean isFav = favouritesStore.isFavourite(currentChannelWithIndex.id, AppConfig.portalPassword);
								if(isFav) {
									Toast.makeText(this, "Already In Favorites." , Toast.LENGTH_LONG ).show() ;
								}
								else
								{
									favouritesStore.add(currentChannelWithIndex, AppConfig.portalPassword);
									Toast.makeText(this, "Added To Favorites." , Toast.LENGTH_LONG ).show() ;
								}
							}
						}
						else
						{
							try {
								if (favouritesStore != null) {
									// After removal, rows below shift up, and channelItemAdapter
									// is notified because favouriteChannels changed in place.
									favouritesStore.remove(currentChannelWithIndex, AppConfig.portalPassword);
									Toast.makeText(this, "Removed From Favorites." , Toast.LENGTH_LONG ).show() ;
									favouriteChannels.clear();
									favouriteChannels.addAll(favouritesStore.getChannels(AppConfig.portalPassword));

									channelItemAdapter.notifyDataSetChanged();
									channelList.invalidate();
									try {
										if (!AppState.epgQueue.isEmpty())
										{
											String channelNumber = AppState.epgQueue.poll();
											Log.d("StalkerProtocol", "dequeue the channels epg: " + channelNumber);
											if (channelNumber != null && !"null".equals(channelNumber))
											{
												Channel channel;
												if ((channel = Channel.findByNumber(channelNumber)) != null)
												{
													FavouriteEpgFetcher epgFetcher = new FavouriteEpgFetcher(XExoPlayerActivity.this, "" + channel.id, channel);
													new Thread(epgFetcher).start();
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (channelsCountText != null && favouriteChannels != null) {
										channelCount = favouriteChannels.size();
										channelsCountText.setText("(1/" + channelCount + ")");
									}

								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						}
				}
			}
            } catch (Exception e11) {
                e11.printStackTrace();
            }

        } else if (keyCode==AppConfig.keyChannelUp && fullscreen==true) {
        	// The remote's channel keys zap exactly like D-pad up and down, and only in
        	// fullscreen.
        	playNextChannel();
        } else if (keyCode==AppConfig.keyChannelDown && fullscreen==true) {
        	playPreviousChannel();
        } 
        else if (keyCode == KeyEvent.KEYCODE_MENU  && fullscreen == false) {
			// Opens a three-button menu for the highlighted row: favourite toggle, guide and
			// cancel.
			if (channelList != null && channelAdapter != null) {
				// An empty favourites list, or a row whose page has not arrived, has no channel.
				List<Channel> rows = inFavourites ? favouriteChannels : channelAdapter.category.channels;
				int row = channelList.getSelectedItemPosition();
				Channel currentChannelWithIndex = row >= 0 && row < rows.size() ? rows.get(row) : null;
				if (currentChannelWithIndex != null) {
					try {
						if (!fullscreen) {
							// The dialog is built each time, so its favourite label matches the
							// store at the moment the menu opens.
							final Dialog dialog = new Dialog(this);
							final View view = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null);
							final Button favouriteButton = (Button) view.findViewById(R.id.movies_button);
							Button guideButton = (Button) view.findViewById(R.id.series_button);
							Button cancelButton = (Button) view.findViewById(R.id.cancel_button);

							// Without a store the button keeps its layout text.
							if (favouritesStore != null)
								favouriteButton.setText(favouritesStore.isFavourite(currentChannelWithIndex.id, AppConfig.portalPassword) ? "Remove From Favourites" : "Add To Favourites");
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(view);
							// Not cancelable, so back and outside touches do not close it, and
							// closing is left to the button listeners.
							dialog.setCancelable(false);
							try {
								dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Each listener gets the dialog so it can act on it; the favourite and
							// guide listeners also get the chosen row.
							cancelButton.setOnClickListener(new ExoPlayerDismissClick(XExoPlayerActivity.this, dialog));
							favouriteButton.setOnClickListener(new XExoFavoriteToggleListener(XExoPlayerActivity.this, currentChannelWithIndex, dialog));
							guideButton.setOnClickListener(new ChannelGuideClickListener(XExoPlayerActivity.this, currentChannelWithIndex, dialog));
							dialog.show();
						}
					} catch (Exception e11) {
						e11.printStackTrace();
					}
				}
			}

		}

        // Reached for every key except the two consumed back cases, so the framework also sees
        // keys this method already handled.
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Fills the short EPG list with at most the first two programs, writes the first one's time
     * range, title and description to the windowed info texts, and moves epgProgress. Returns the
     * current-program line, or null for an empty EPG.
     */
    public String updateShortEpg(ChannelEpg epg) {
        Vector<ChannelEpg.Program> programs = epg.programs;
        ChannelEpg.Program program;
        int count = 0;

        shortEpgAdapter.clear();
        String curProgram = null;
        String details = null;

        for (ChannelEpg.Program p : programs) {
            // Stops after index 1. For programs A 10:00–11:00 and B 11:00–12:00 the list shows
            // "10:00 - A" and "11:00 - B", and curProgram becomes "10:00 - 11:00     A".
            if (count > 1) {
                break;
            } else
                program = p;

            shortEpgAdapter.add(program.startLabel + " - " + program.title);
            if (count == 0) {
                curProgram = program.startLabel + " - " + program.endLabel + "     " + program.title;
                details = program.desc;
            }
            count++;
        }

        shortEpgAdapter.notifyDataSetChanged();
        shortEpgList.invalidate();

        // With no current program the text is cleared and the bar is zeroed.
        if (viewingChannelProgram != null && curProgram != null) {
            viewingChannelProgram.setText(curProgram);
        } else {
            viewingChannelProgram.setText("");
            if( epgProgress != null)
                epgProgress.setProgress(0);
        }

        if (viewingChannelDesc != null && details != null) {
            viewingChannelDesc.setText(details);

        } else {
            viewingChannelDesc.setText("");
        }

        try {
            // An empty EPG stops here and leaves the progress bar where the branch above left it.
            if (epg.programs.isEmpty()) {
                return curProgram;
            }

            Calendar cal = Calendar.getInstance();
            // startTime must already be text in the "hh:mm aa" form, or parse throws and the catch
            // leaves the bar unchanged.
            pTime = String.valueOf(epg.programs.get(0).startTime);
            cTime = df.format(cal.getTime());
            long diff, si = 0, ei = 0;
            int pg;
            // Both strings hold only a time of day, so both parse to the same base date and their
            // difference is a time-of-day difference.
            Date presDate = df.parse(pTime);
            Date currDate = df.parse(cTime);
            // The AM/PM markers come from the default locale. This branch is taken only when the
            // start carries "PM"/"pm" and now carries "AM"/"am", which is the case for a program
            // that began before midnight. In that case now minus the start is passed to
            // TextBuilder.combineSeconds together with the day length in seconds (86400).
            if ((pTime.contains("PM") || pTime.contains("pm")) && (cTime.contains("AM") || cTime.contains("am"))) {
                // Across midnight the difference is negative: 11:30 PM to 12:15 AM gives
                // −83,700,000 ms, which splits into hours −23, minutes −15 and seconds 0.
                diff = currDate.getTime() - presDate.getTime();
                int hours = (int) (diff / (1000 * 60 * 60));
                int minutes = (int) (diff / (1000 * 60)) % 60;
                int seconds = (int) (diff / 1000) % 60;

                si = TextBuilder.combineSeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                // A 3600-second program gives 3,600,000 ms, which is what the minute label shows
                // as "60 Min".
                currentDuration = epg.programs.get(0).durationSec * 1000;
                pg = tc.computeProgress(si * 1000, currentDuration);
            } else {
                // Same-half case. Start 10:15 AM and now 10:45 AM give 1,800,000 ms, which splits
                // into 0 h, 30 min, 0 s.
                diff = currDate.getTime() - presDate.getTime();
                int hours = (int) (diff / (1000 * 60 * 60));
                int minutes = (int) (diff / (1000 * 60)) % 60;
                int seconds = (int) (diff / 1000) % 60;

                // The split parts are added back into seconds, 1800 in the example, and then
                // scaled to milliseconds for computeProgress.
                ei = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                currentDuration = epg.programs.get(0).durationSec * 1000;
                pg = tc.computeProgress(ei * 1000, currentDuration);
            }
            // epgProgress is used here without a null check, unlike in the empty branch above.
            epgProgress.setProgress(pg);

            if (curProgDuration != null)
            {
                curProgDuration.setVisibility(View.VISIBLE);
                // Whole minutes, truncated, so 5,430,000 ms shows as "90 Min".
                curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return curProgram;
    }

    /**
     * Uptime in ms of the last zap or fullscreen entry; hideControlsRunnable measures its 5-second
     * timeout from it.
     */
    public long lastInteractionTime;

    /**
     * Like updateShortEpg, but it also fills the fullscreen panel and the next-program texts. Its
     * progress part reads currentChannel.epgInfo rather than the argument; the callers pass that
     * same EPG or only call while the channel is current.
     */
    public String updateFullEpg(ChannelEpg epg) {
        Vector<ChannelEpg.Program> programs = epg.programs;
        ChannelEpg.Program program;
        int count = 0;

        shortEpgAdapter.clear();
        String curProgram = null;
        String details = null;
        String curTitle = null;
        String curTimeRange = null;
        String nextProg = null;
        String nextTimeRange = null;

        for (ChannelEpg.Program p : programs) {
            if (count > 1) {
                break;
            } else
                program = p;

            shortEpgAdapter.add(program.startLabel + " - " + program.title);
            if (count == 0) {
                curProgram = program.startLabel + " - " + program.endLabel + "     " + program.title;
                details = program.desc;
                curTitle = program.title;
                curTimeRange = program.startLabel + " - " + program.endLabel;
            }
            // The second program feeds only the next title and time range.
            if (1 == count) {
                nextProg = program.title;
                nextTimeRange = program.startLabel + " - " + program.endLabel;
            }
            count++;
        }

        shortEpgAdapter.notifyDataSetChanged();
        shortEpgList.invalidate();

        // All five values are needed to fill the current-program texts; if any is missing, the
        // three texts are cleared and both bars are zeroed.
        if (fullEpgProgram != null && channelFullProgram != null && currentProgramDateTime != null && curTitle != null && curTimeRange != null) {
            channelFullProgram.setText(curTitle);
            currentProgramDateTime.setText(curTimeRange);
            fullEpgProgram.setText(curTitle);
        } else {
            channelFullProgram.setText("");
            currentProgramDateTime.setText("");
            fullEpgProgram.setText("");
            if( epgProgress != null)
            epgProgress.setProgress(0);
            if( shortEpgProgress != null)
                shortEpgProgress.setProgress(0);
        }

        // A one-program EPG leaves nextProg null, so the next-program texts are cleared.
        if (nextProgram != null && nextProgramTime != null && nextProg != null && nextTimeRange != null) {
            nextProgram.setText(nextProg);
            nextProgramTime.setText(nextTimeRange);
        } else {
            nextProgram.setText("");
            nextProgramTime.setText("");
        }

        if (viewingChannelProgram != null && curProgram != null) {
            viewingChannelProgram.setText(curProgram);
        } else {
            viewingChannelProgram.setText("");
        }

        if (fullEpgDesc != null && viewingChannelDesc != null && details != null) {
            viewingChannelDesc.setText(details);
            fullEpgDesc.setText(details);
        } else {
            viewingChannelDesc.setText("");
            fullEpgDesc.setText("");
        }

        try {
            // With no current channel or EPG the bars keep whatever the branches above set.
            if (currentChannel == null || currentChannel.epgInfo == null || currentChannel.epgInfo.programs.isEmpty()) {
                return curProgram;
            }
            Calendar cal = Calendar.getInstance();
            pTime = String.valueOf(currentChannel.epgInfo.programs.get(0).startTime);
            cTime = df.format(cal.getTime());
            long diff, si = 0, ei = 0;
            int pg;
            Date presDate = df.parse(pTime);
            Date currDate = df.parse(cTime);
            // Same midnight rule and arithmetic as updateShortEpg, applied to the playing
            // channel's first program.
            if ((pTime.contains("PM") || pTime.contains("pm")) && (cTime.contains("AM") || cTime.contains("am"))) {
                diff = currDate.getTime() - presDate.getTime();
                int hours = (int) (diff / (1000 * 60 * 60));
                int minutes = (int) (diff / (1000 * 60)) % 60;
                int seconds = (int) (diff / 1000) % 60;

                si = TextBuilder.combineSeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                currentDuration = currentChannel.epgInfo.programs.get(0).durationSec * 1000;
                pg = tc.computeProgress(si * 1000, currentDuration);
            } else {
                diff = currDate.getTime() - presDate.getTime();
                int hours = (int) (diff / (1000 * 60 * 60));
                int minutes = (int) (diff / (1000 * 60)) % 60;
                int seconds = (int) (diff / 1000) % 60;

                ei = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                currentDuration = currentChannel.epgInfo.programs.get(0).durationSec * 1000;
                pg = tc.computeProgress(ei * 1000, currentDuration);
            }

            // Unlike the short version, both bars move, so the windowed and fullscreen panels
            // agree.
            epgProgress.setProgress(pg);
            shortEpgProgress.setProgress(pg);

            if (curProgDuration != null)
            {
                curProgDuration.setVisibility(View.VISIBLE);
                curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return curProgram;
    }

    /**
     * Sorts every track of every renderer into audio, video and text lists. Audio and text entries
     * carry the language, video entries the bitrate as text. The lists are reset first, so a null
     * mapping leaves all three empty.
     */
    public final void buildTrackLists(com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<TrackEntry>();
        audioTracks = new ArrayList<TrackEntry>();
        videoTracks = new ArrayList<TrackEntry>();
        // The mapping is null before the selector has mapped any tracks.
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                com.google.android.exoplayer2.source.TrackGroup group = trackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    com.google.android.exoplayer2.Format format = group.getFormat(trackIndex);
                    // The type comes from the renderer, not the format, so every track of a
                    // renderer lands in that renderer's list.
                    int rendererType = exoPlayer.getRendererType(rendererIndex);
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        audioTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                    } else if (rendererType == C.TRACK_TYPE_VIDEO) {
                        videoTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                    } else if (rendererType == C.TRACK_TYPE_TEXT && !format.sampleMimeType.equals("application/cea-608")) {
                        // CEA-608 caption tracks are left out of the text list.
                        textTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                    }
                }
            }
        }
        // When any text track exists, a leading entry with group -1 and renderer -1 is put at
        // index 0, shifting the real tracks to start at 1.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
        }
    }


    /**
     * Loads one queued request in the background. A null category fetches the categories and then
     * the first page of category 0; otherwise it fetches the requested pages of that category.
     * Either way onPostExecute hands control back to onChannelListDownloaded.
     */
    public class ChannelListLoader extends AsyncTask<String, Object, String> {

        /**
         * Set by processDownloadQueue when a newer loader starts; it is read only by the loop
         * condition at the bottom.
         */
        public boolean cancelled;
        public XExoPlayerActivity activity;
        public int fromPage;
        public int toPage;
        public ChannelCategory category;

        public ChannelListLoader(XExoPlayerActivity activity, ChannelCategory category, int fromPage, int toPage) {
            this.activity = activity;
            this.fromPage = fromPage;
            this.toPage = toPage;
            this.category = category;
        }

        /**
         * Returns null on every path; success or failure shows only through AppState, the category
         * and channelCount.
         */
        @Override
        public String doInBackground(String... params) {
            // Set here as well as in processDownloadQueue, on the background thread.
            activity.loadingCategories = true;
            boolean retry = false;
            int tries = 0;
            do {
                // A new handshake and profile load happen when no token exists yet or the last
                // genre call got a 403.
                if (retry || ApiSession.token == null) {
                    ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
                    // Any profile status other than 0 ends the load; onPostExecute still runs, so
                    // the queue advances.
                    int status = ApiClient.getProfile(ApiSession.portal, null, ApiSession.token, activity);
                    if (status == 2) {
                        return null;
                    }
                    if (status != 0) {
                        return null;
                    }
                }

                if (category != null) {
                	Log.d("StalkerProtocol","doInBackground: " + fromPage +" " +toPage + category.title);
                    // The result is only checked for emptiness; the loader keeps no reference to
                    // it.
                    Vector<Channel> list = ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, category, fromPage, toPage);
                    emptyRetries = 1;
                    // An empty page is retried up to four more times, five calls in all: the
                    // counter goes 1, 2, 3, 4 and the loop breaks once it exceeds 3.
                    while (list.isEmpty()){
                        Log.e("StalkerProtocol", "doInBackground: empty result " +fromPage+" " +toPage+" "+ emptyRetries);
                        list = ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, category, fromPage, toPage);
                        if (emptyRetries > 3)
                            break;
                        emptyRetries++;
                    }
                    try{
                            // The adapter's count and the counter text read this after the page
                            // loads.
                            channelCount = category.totalCount;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    category.title.equalsIgnoreCase("ALL");

                } else {
                    // Fetches the category list used by the category panel and by
                    // categoryPosition.
                    Vector<ChannelCategory> theList = ApiClient.getGenres(ApiSession.portal, null, ApiSession.token);
                    // A 403 retries with a new handshake up to three genre calls in all: tries
                    // reaches 1 and 2 with a retry, and 3 stops it.
                    retry = ApiClient.responseCode == 403 && ++tries < 3;

                    if (!theList.isEmpty()) {
                        // Categories are stored before the progress update so showChannelList can
                        // read their names on the UI thread.
                        AppState.setCategories(theList, XExoPlayerActivity.this);

                        // Triggers onProgressUpdate on the UI thread, which builds the category
                        // panel while the first page is still loading.
                        publishProgress((Object[]) params);
                        Log.d("StalkerProtocol", "doInBackground: "+fromPage+" "+ toPage);
                        if(!AppState.getCategories().isEmpty()) {
                            // First page of category 0, with the same five-call retry limit as
                            // above.
                            Vector<Channel> list = ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, (ChannelCategory) AppState.getCategories().get(0), fromPage, toPage);
                            channelRetries = 1;
                            while (list.isEmpty()){
                                Log.e("StalkerProtocol", "doInBackground: empty result " +fromPage+" " +toPage+" "+ channelRetries);
                                list = ApiClient.getChannels(ApiSession.portal, null, ApiSession.token, (ChannelCategory) AppState.getCategories().get(0), fromPage, toPage);
                                if (channelRetries > 3)
                                    break;
                                channelRetries++;
                            }
                            try {
                                channelCount = ((ChannelCategory) AppState.getCategories().get(0)).totalCount;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A successful categories load ends here even if retry was set.
                            return null;
                        }

                    }
                }
            } while (retry && !cancelled);
            // Reached after a category page load, after an empty genre list without a 403, or when
            // cancelled.
            return null;
        }

        /**
         * Runs on the UI thread once categories are stored; the loader's category is null for the
         * first load, so category 0 is used.
         */
        @Override
        public void onProgressUpdate(Object... params) {
            showChannelList(category);
        }

        /**
         * Runs on the UI thread after every completed background run, including early failures, so
         * the queue head is always removed and the next request starts.
         */
        @Override
        public void onPostExecute(String errorMessage) {
            activity.onChannelListDownloaded(category);
        }

    }

    /**
     * Reloads AppState.favouriteIds from the store. Without a store the ids stay as they were.
     * Only "yes", in any case, also redraws the channel list so favourite icons update.
     */
    public final void refreshFavourites(String updateAdapter)
    {
        try {
            if (favouritesStore != null) {
                AppState.favouriteIds.clear();
                AppState.favouriteIds.addAll(favouritesStore.getIds(AppConfig.portalPassword));
            }
            // Callers pass "no" when channelAdapter may be missing or detached.
            if(updateAdapter.equalsIgnoreCase("yes")) {
                Log.d("StalkerProtocol", "updateFavouriteChIdsList: called... " + AppState.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a loader for the queue head only when nothing is loading; the head stays queued until
     * onChannelListDownloaded removes it.
     */
    public void processDownloadQueue() {
        PageDownload item = null;

        // A request made while loading waits in the queue and runs when the current loader
        // finishes.
        if (!downloadQueue.isEmpty() && !loadingCategories) {
            item = downloadQueue.get(0);
            loadingCategories = true;

            // Marking the old loader cancelled only stops its genre retry loop.
            if (channelListTask != null) {
                channelListTask.cancelled = true;
            }
            channelListTask = new ChannelListLoader(this, item.category, item.fromPage, item.toPage);
            channelListTask.execute(new String[0]);
        }
    }

    /**
     * A request already queued is not added again, but the queue is still pumped.
     */
    public void queueChannelDownload(ChannelCategory category, int fromPage, int toPage) {
        // Equality is by category id and page range, so repeated row draws for the same page queue
        // it once. With pageSize 20, rows 20–39 all ask for page 1 to 2.
        PageDownload channelDownload = new PageDownload(category, fromPage, toPage);
        boolean found = false;
        Iterator<PageDownload> it = downloadQueue.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PageDownload queued = it.next();
            // Stops at the first match; one equal request is enough to skip adding.
            if (queued.equals(channelDownload)) {
                found = true;
                TextBuilder.logTwoValues("found same download item ", fromPage, " ", toPage, "downloads");
                break;
            }
        }

        // New requests go to the tail, so pages load in request order.
        if (!found) downloadQueue.add(channelDownload);
        
        processDownloadQueue();
    }

    /**
     * UI-thread end of a load. It updates the counter, installs or refreshes the channel adapter,
     * retires the queue head, starts the next request and begins the EPG chain.
     */
    public void onChannelListDownloaded(ChannelCategory category) {
        if (destroyed) return;
        try {

            Log.d("StalkerProtocol", "onMovieListDownloaded: called...");

            // The counter uses the last selected row, which is 0 before any selection, giving
            // "(0/total)".
            if (channelsCountText != null) {
                channelsCountText.setText("(" + selectedPosition + "/" + channelCount + ")");
            }

            if (channelAdapter == null) {
                Log.d("StalkerProtocol", "onMovieListDownloaded: called..... adapter if");
                // The first categories load arrives with a null category. The first category, if
                // the load brought any, is shown, and its row 0 is played once if autoPlayFirst
                // is set.
                if (category == null) {
                    category = AppState.getCategories().isEmpty() ? null : (ChannelCategory) AppState.getCategories().get(0);
                     try {
                        if (autoPlayFirst) {
                            if (category != null)
                            {
                                selectedIndex = 0;
                                // If category 0 has no rows yet, get(0) throws before
                                // autoPlayFirst is cleared; the catch lets the adapter still be
                                // created below.
                                Channel channel = category.channels.get(0);
                                if (channel != null)
                                {
                                    playChannel(channel);
                                }
                            }
                            autoPlayFirst = false;
                        }
                    } catch (Exception e) {
                         e.printStackTrace();
                    }

                }


                // Creating the adapter here means later loads take the refresh branch instead.
                if (category != null) {
                    channelAdapter = new ChannelAdapter(this);
                    channelAdapter.setCategory(category);
                    channelList.setAdapter(channelAdapter);
                }
            } else {
                // Later pages only need a redraw, because rows read category.channels directly.
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
            // The head is the request this load served, so it leaves the queue only now.
            downloadQueue.remove(0);
            loadingCategories = false;

            // Pumps the queue only after loadingCategories is cleared, or processDownloadQueue
            // would refuse to start.
            processDownloadQueue();
            try {
                // Starts one ChannelEpgFetcher; each fetcher polls the next queued number when
                // done, so EPG requests run one after another.
                if (!AppState.epgQueue.isEmpty())
                {
                    String channelNumber = AppState.epgQueue.poll();
                    Log.d("StalkerProtocol", "onMovieListDownloaded: dequeue the channels epg: " + channelNumber);
                    if (channelNumber != null && !"null".equals(channelNumber) )
                    {
                        Channel channel;
                        if ((channel = Channel.findByNumber(channelNumber)) != null)
                        {
                            ChannelEpgFetcher epgFetcher = new ChannelEpgFetcher(this, "" + channel.id, channel);
                            new Thread(epgFetcher).start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next row of the active list and plays it. At the last loaded row it passes
     * currentChannel again, which restarts the stream instead of wrapping around.
     */
    public void playNextChannel(){
        try{
            Channel currentChannelWithIndex;

            if (inFavourites) {
                // Favourites are fully loaded, so only the list size limits the move.
                if ((selectedIndex + 1) < favouriteChannels.size()) {
                    selectedIndex += 1;
                    currentChannelWithIndex = favouriteChannels.get(selectedIndex);
                } else {
                    // Passing currentChannel restarts the same stream rather than leaving playback
                    // alone.
                    currentChannelWithIndex = currentChannel;
                }
            } else {
                // Only rows already loaded into the category can be reached.
                ChannelCategory category = channelAdapter.category;
                int total = category.channels.size();
                if ((selectedIndex + 1) < total) {
                    selectedIndex += 1;
                    Log.d("StalkerProtocol", "playNextChannel: " + selectedIndex + " " + currentCategory.pageSize);
                    Log.d("StalkerProtocol", "playNextChannel: " + currentCategory.title + " " + total + " " + currentCategory.totalCount);
                    // Prefetch happens only while the server has more channels than are loaded.
                    if (total < currentCategory.totalCount) {
                        if ((selectedIndex + 1) == total) {
                            int nextPosition = selectedIndex + 1;
                            Log.d("StalkerProtocol", "playNextChannel: load data..... " + nextPosition + " " + currentCategory.pageSize);
                            // With pageSize 10, 10 rows loaded and 25 in total, moving from index
                            // 8 to 9 makes nextPosition 10, so page 1 to 2 is queued and rows
                            // 10–19 arrive before the next step.
                            int page = nextPosition / currentCategory.pageSize;
                            queueChannelDownload(currentCategory, page, page + 1);
                        }
                    }
                    currentChannelWithIndex = category.channels.get(selectedIndex);
                } else {
                    currentChannelWithIndex = currentChannel;
                }
            }
            // Plays before the panel logic, so fullscreenOnPlay is not involved here.
            playChannel(currentChannelWithIndex);
			
			 // In fullscreen a zap shows the info panel and starts the auto-hide poll; if it is
			 // already showing, only the hide timer is pushed back.
			 if (fullscreen) {
                 if(channelInfoLayout.getVisibility() == View.VISIBLE)
                 {
                     lastInteractionTime = SystemClock.uptimeMillis();
                 }
                 else
                 {
                     controlsHidden = false;
                     // Schedule the auto-hide check in 1000ms (1 sec)
                     new Handler().postDelayed(hideControlsRunnable, 1000);
                     lastInteractionTime = SystemClock.uptimeMillis();
                     channelInfoLayout.setVisibility(View.VISIBLE);
                 }
             }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Moves to the previous row; at index 0 the current channel is passed again and restarts.
     * Nothing is prefetched in this direction.
     */
    public void playPreviousChannel(){
        try{
            Channel currentChannelWithIndex;

            if (inFavourites) {
                // The index never goes below 0 here, so -1 from start-up also stays put.
                if ((selectedIndex - 1) >= 0) {
                    selectedIndex -= 1;
                    currentChannelWithIndex = favouriteChannels.get(selectedIndex);
                } else {
                    currentChannelWithIndex = currentChannel;
                }
            } else {
                ChannelCategory category = channelAdapter.category;
                if ((selectedIndex - 1) >= 0) {
                    selectedIndex -= 1;
                    currentChannelWithIndex = category.channels.get(selectedIndex);
                } else {
                    currentChannelWithIndex = currentChannel;
                }
            }
            // Same fullscreen panel handling as playNextChannel follows.
            playChannel(currentChannelWithIndex);
            if (fullscreen) {
                if(channelInfoLayout.getVisibility() == View.VISIBLE)
                {
                    lastInteractionTime = SystemClock.uptimeMillis();
                }
                else
                {
                    controlsHidden = false;
                    // Schedule the auto-hide check in 1000ms (1 sec)
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared format used by the UI-thread EPG code; updateChannelProgress builds its own because
     * fetcher threads call it.
     */
    public SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
    /**
     * Every 5 s it moves shortEpgProgress for the playing channel and refetches its EPG when the
     * first program's end time equals the current minute. onCreate starts it, and it stops only
     * through destroyed.
     */
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel == null || currentChannel.epgInfo == null || currentChannel.epgInfo.programs.isEmpty()) {
                    // Requeue the same handler.
                    if (!destroyed)
                        new Handler().postDelayed(epgRefreshRunnable, 5000);
                    return;
                }

                // The end time is compared as minute text, so during a whole minute such as "11:00
                // AM" every 5-second run matches, and up to twelve fetches can start.
                Calendar cal = Calendar.getInstance();
                // refetch the EPG when the current program reaches its end time
                if (currentChannel.epgInfo.programs.get(0).endTime.equalsIgnoreCase(df.format(cal.getTime()))) {
                    FullEpgFetcher epgFetcher = new FullEpgFetcher(XExoPlayerActivity.this, "" + currentChannel.id, currentChannel);
                    new Thread(epgFetcher).start();
                }
                // Same start-versus-now arithmetic as updateShortEpg, using the playing channel's
                // stored EPG.
                pTime = String.valueOf(currentChannel.epgInfo.programs.get(0).startTime);
                cTime = df.format(cal.getTime());
                long diff, si = 0, ei = 0;
                int pg;
                Date presDate = df.parse(pTime);
                Date currDate = df.parse(cTime);
                if ((pTime.contains("PM") || pTime.contains("pm")) && (cTime.contains("AM") || cTime.contains("am"))) {
                    diff = currDate.getTime() - presDate.getTime();
                    int hours = (int) (diff / (1000 * 60 * 60));
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    int seconds = (int) (diff / 1000) % 60;

                    si = TextBuilder.combineSeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                    currentDuration = currentChannel.epgInfo.programs.get(0).durationSec * 1000;
                    pg = tc.computeProgress(si * 1000, currentDuration);
                } else {
                    diff = currDate.getTime() - presDate.getTime();
                    int hours = (int) (diff / (1000 * 60 * 60));
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    int seconds = (int) (diff / 1000) % 60;

                    ei = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    currentDuration = currentChannel.epgInfo.programs.get(0).durationSec * 1000;
                    pg = tc.computeProgress(ei * 1000, currentDuration);
                }
                // Only the fullscreen bar moves here; epgProgress changes only when an EPG is
                // applied.
                shortEpgProgress.setProgress(pg);

                if (curProgDuration != null) {
                    curProgDuration.setVisibility(View.VISIBLE);
                    curProgDuration.setText("" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " Min");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted after the catch, so a parse failure does not end the refresh chain.
            if (!destroyed)
                new Handler().postDelayed(epgRefreshRunnable, 5000);
        }
    };

    /**
     * Builds the player, attaches surfaceView and registers two listeners. The first handles
     * errors (retry) and state 3 (resolution text). The second's onRenderedFirstFrame rebuilds the
     * track lists.
     */
    public final void initPlayer(){

        // The adaptive factory lets the selector switch video quality among a stream's variants.
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl mLoadControl = new DefaultLoadControl();
        exoPlayer  = QueueHolder.newPlayer(this, new com.google.android.exoplayer2.DefaultRenderersFactory(this, com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), trackSelector, mLoadControl);
        // Scales the video to fit the surface at either size.
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // The surface is attached once; resizing it for fullscreen or windowed mode needs no
        // player change.
        exoPlayer.setVideoSurfaceView(surfaceView);
        // Most callbacks are empty; only errors and the ready state act.
        Player.EventListener eventListener = new Player.EventListener() {

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playlist) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups,
					TrackSelectionArray trackSelections) {
			}

            @Override
            public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                Log.d("StalkerProtocol", "onPlayerError: called");
                // An error flashes the info panel for 2 s when it was hidden, then hides it and
                // the full EPG again.
                if (channelInfoLayout.getVisibility() == View.GONE) {
                    channelInfoLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfoLayout.setVisibility(View.GONE);
                            hideChannelInfo();
                        }
                    }, 2000);
                }
                // Retries after 4 s through the shared handler, so playChannel can cancel it. If
                // two errors post two retries, the first run's playChannel removes the other.
                if ( exoPlayer != null && currentChannel != null) {
                     handler.postDelayed(retryRunnable, 4000);
                 }
            }


            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Reading the video format on ready shows the resolution as "width x height", for
                // example "1280 x 720". A stream without video leaves the format null, and the
                // exception is caught.
                if (playbackState == Player.STATE_READY) {
						try{
							if( exoPlayer != null && resolutionView != null){
								Log.d("StalkerProtocol", "onPlayerStateChanged: "+exoPlayer.getVideoFormat().width);
								Log.d("StalkerProtocol", "onPlayerStateChanged: "+exoPlayer.getVideoFormat().height);
								vSize = exoPlayer.getVideoFormat().width + " x " + exoPlayer.getVideoFormat().height;
								resolutionView.setText(vSize);
							}

						}catch (Exception e){
							e.printStackTrace();
						}
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

        };
        exoPlayer.addListener(eventListener);


        // The video listener only rebuilds track lists; size changes are ignored.
        exoPlayer.addVideoListener( new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.e("StalkerProtocol" , "play");
                // Tracks are read at the first rendered frame, when the selector has mapped this
                // stream.
                buildTrackLists(trackSelector.getCurrentMappedTrackInfo());
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                VideoListener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }
        });

    }

    /**
     * Paged adapter over a category. The row count is the server total, so unloaded rows exist as
     * blanks that queue their page when drawn or fetched. With pageSize 20, 45 total and 20
     * loaded, rows 20–39 ask for page 1 and rows 40–44 for page 2.
     */
    public class ChannelAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public ChannelCategory category;
        /**
         * Records the position of the last getItemId call.
         */
        public int lastPosition = -1;

        public ChannelAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Keeps currentCategory in step, so paging in playNextChannel uses the displayed category.
         */
        public void setCategory(ChannelCategory category) {
            this.category = category;
            currentCategory = category;
        }

        /**
         * Reports totalCount even when fewer rows are loaded, which is what lets the list scroll
         * to rows not yet downloaded.
         */
        @Override
        public int getCount() {
                return category.totalCount;
        }

        /**
         * Returns the loaded channel, or null after queueing its page for a row not loaded yet.
         * Negative positions return null.
         */
        @Override
        public Object getItem(int position) {

            if (position < 0)
                return null;

            // The "*" category is matched case-insensitively; for a position at or past the total
            // it returns the loaded count instead of a channel.
            if (category.id.equalsIgnoreCase("*")) {
                if (position < category.channels.size()) {
                    return category.channels.get(position);
                }
                if (position < category.totalCount) {
                    // Integer division maps a row to its page: row 47 with pageSize 20 gives page
                    // 2.
                    int pageDownload =  position / category.pageSize;
                    Log.d("StalkerProtocol", "getItem: if " +   pageDownload);
                    queueChannelDownload(category, pageDownload, pageDownload + 1);
                    return null;
                }
                return category.channels.size();
            } else {
                if (position < category.channels.size()) {
                    return category.channels.get(position);
                }
                if (position < category.totalCount) {
                    int pageDownload = position / category.pageSize;
                    Log.d("StalkerProtocol", "getItem: another if " + pageDownload );
                    queueChannelDownload(category, pageDownload, pageDownload + 1);
                    return null;
                }
                return category.channels.get(position);
            }
        }

        /**
         * Ids are just positions, so they change when a category is reloaded.
         */
        @Override
        public long getItemId( int position) {
            lastPosition = position;
            return position;
        }

        /**
         * Draws one channel row; rows not loaded yet queue their page and are drawn blank.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Recycled views keep old contents, so every field of a loaded row is set again below.
            if (view == null) {
                view = inflater.inflate(R.layout.text_item5, viewGroup, false);
            }


            TextView channelView = (TextView) view.findViewById(R.id.chan_name);
            TextView numberView = (TextView) view.findViewById(R.id.chan_number);
            ImageView imageView = (ImageView) view.findViewById(R.id.chan_logo);
            ImageView lockIcon = (ImageView) view.findViewById(R.id.movie_lock);
            TextView epgText = (TextView) view.findViewById(R.id.chan_epg);
            SeekBar epgProgress = (SeekBar) view.findViewById(R.id.ch_progressBar);
            TextView durationView = (TextView) view.findViewById(R.id.prog_duration);
            ImageView favoriteIcon = (ImageView) view.findViewById(R.id.fav_icon);


            // The "*" and other categories draw rows the same way and differ only in what is
            // logged.
            if (category.id.equalsIgnoreCase("*")) {
                    // A loaded row is drawn in full; a row below the total but not loaded queues
                    // its page and falls through to the blank drawing at the end.
                    if (position < category.channels.size() || position >= category.totalCount) {
                        Channel ch = category.channels.get(position);
                        channelView.setText(ch.name);
                        if (ch.number != null && !ch.number.isEmpty() ){
                            numberView.setVisibility(View.VISIBLE);
                            TextBuilder.setTextParts(new StringBuilder().append(""), ch.number, numberView);
                        }
                        ch.archive.equals("0");

                        try {
                            com.squareup.picasso.RequestCreator request;
                            // Row logos use the placeholder drawable as the error image, but
                            // without a placeholder while loading.
                            if (ch.logoUrl.isEmpty()) {
                                request = com.squareup.picasso.Picasso.with(XExoPlayerActivity.this).load(R.drawable.placefinal2);
                            } else {
                                request = com.squareup.picasso.Picasso.with(XExoPlayerActivity.this).load(ch.logoUrl);
                                request.error(R.drawable.placefinal2);
                            }
                            request.into(imageView, null);

                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        // The lock icon follows the channel's locked flag.
                        if (ch.locked) {
                            lockIcon.setVisibility(View.VISIBLE);
                        } else {
                            lockIcon.setVisibility(View.GONE);
                        }

                        if (ch.subtitle.isEmpty() || ch.subtitle == null)
                            epgText.setText("  - No Epg");
                        else
                            TextBuilder.setTextParts(TextBuilder.start("  - "), ch.subtitle, epgText);

                        // flag holds the progress that updateChannelProgress computed; negative
                        // values draw as an empty bar.
                        if (ch.flag < 0)
                            epgProgress.setProgress(0);
                        else
                            epgProgress.setProgress(ch.flag);
                        if (ch.label.isEmpty() || ch.label == null)
                            durationView.setText("");
                        else
                            durationView.setText(ch.label);

                        // The favourite icon shows only when a store exists and the channel id is
                        // in AppState.favouriteIds, which refreshFavourites reloads.
                        if (favouritesStore != null && AppState.favouriteIds != null
                                && !AppState.favouriteIds.isEmpty() && AppState.favouriteIds.contains(ch.id))
                            favoriteIcon.setVisibility(View.VISIBLE);
                        else
                            favoriteIcon.setVisibility(View.GONE);
                        return view;

                    } else if (position < category.totalCount) {
                        // Same page arithmetic as getItem, so drawing and fetching ask for
                        // identical, deduplicated requests.
                        int pageDownload = position / category.pageSize;
                        TextBuilder.appendAndLog(TextBuilder.startWithValue("getView: if ", position, " "), category.pageSize, "StalkerProtocol");
                        queueChannelDownload(category, pageDownload, pageDownload + 1);
                    }
                } else {
                    // Same full drawing as above for categories other than "*".
                    if (position < category.channels.size() || position >= category.totalCount) {
                        Channel ch = category.channels.get(position);
                        channelView.setText(ch.name);
                        if (ch.number != null && !ch.number.isEmpty() ){
                            numberView.setVisibility(View.VISIBLE);
                            TextBuilder.setTextParts(new StringBuilder().append(""), ch.number, numberView);
                        }
                        ch.archive.equals("0");

                        try {
                            com.squareup.picasso.RequestCreator request;
                            if (ch.logoUrl.isEmpty()) {
                                request = com.squareup.picasso.Picasso.with(XExoPlayerActivity.this).load(R.drawable.placefinal2);
                            } else {
                                request = com.squareup.picasso.Picasso.with(XExoPlayerActivity.this).load(ch.logoUrl);
                                request.error(R.drawable.placefinal2);
                            }
                            request.into(imageView, null);

                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        if (ch.locked) {
                            lockIcon.setVisibility(View.VISIBLE);
                        } else {
                            lockIcon.setVisibility(View.GONE);
                        }

                        if (ch.subtitle.isEmpty() || ch.subtitle == null)
                            epgText.setText("  - No Epg");
                        else
                            TextBuilder.setTextParts(TextBuilder.start("  - "), ch.subtitle, epgText);

                        if (ch.flag < 0)
                            epgProgress.setProgress(0);
                        else
                            epgProgress.setProgress(ch.flag);
                        if (ch.label.isEmpty() || ch.label == null)
                            durationView.setText("");
                        else
                            durationView.setText(ch.label);


                        if (favouritesStore != null && AppState.favouriteIds != null
                                && !AppState.favouriteIds.isEmpty() && AppState.favouriteIds.contains(ch.id))
                            favoriteIcon.setVisibility(View.VISIBLE);
                        else
                            favoriteIcon.setVisibility(View.GONE);
                        return view;

                    } else if (position < category.totalCount) {
                        // Queued requests are deduplicated, so redrawing the same blank row does
                        // not grow the queue.
                        int pageDownload = position / category.pageSize;
                        TextBuilder.logWithValue("getView: else ", pageDownload, "StalkerProtocol");
                        queueChannelDownload(category, pageDownload, pageDownload + 1);
                    }
                }

            // row not loaded yet: show it empty
            channelView.setText("");
            numberView.setText("");
            epgText.setText("");
            epgProgress.setProgress(0);
            durationView.setText("");
            return view;
        }
    }

    /**
     * Fetches one channel's EPG on a worker thread, stores it with a subtitle and progress on the
     * channel, refreshes the row on the UI thread, and then starts the fetcher for the next queued
     * number. This keeps the EPG queue draining one request at a time.
     */
    public class ChannelEpgFetcher implements Runnable {

        public String channelId;
        public Channel channel;
        public ChannelEpg epg;

        public ChannelEpgFetcher(XExoPlayerActivity activity, String channelId, Channel channel) {
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            try {
                // Blocking network call; it runs on a worker thread because this class is started
                // with new Thread.
                epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);

                // A null EPG ends the chain: the next queued number is not polled until some other
                // path starts a fetch.
                if (epg == null) {
                    return;
                }

                channel.epgInfo = epg;
                Vector<ChannelEpg.Program> epgPrograms = epg.programs;
                // Row subtitle is the first program's title, or "No Epg." when the list is empty.
                if (!epgPrograms.isEmpty())
                    channel.subtitle = epgPrograms.get(0).title;
                else
                    channel.subtitle = "No Epg.";
                // Computes the row's progress flag and minute label on this worker thread before
                // the redraw.
                setChannelEpg(XExoPlayerActivity.this, epg, channel);

                // The adapter may only be notified on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        channelAdapter.notifyDataSetChanged();
                    }
                });

                try {
                    // Polling one number per finished fetch is what keeps exactly one fetch in
                    // flight per chain.
                    if (!AppState.epgQueue.isEmpty())
                    {
                        String chNumberIs =  AppState.epgQueue.poll();
                        Log.d("StalkerProtocol", "run: chNumberIs: " + chNumberIs);
                        if (chNumberIs != null && !"null".equals(chNumberIs) )
                        {
                            Channel ch = Channel.findByNumber(chNumberIs);
                            // A number with no registered channel makes ch null; the resulting
                            // exception is caught and the chain stops.
                            ChannelEpgFetcher chEpgFetcher = new ChannelEpgFetcher(XExoPlayerActivity.this, "" + ch.id, ch);
                            new Thread(chEpgFetcher).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Fetches the EPG of the channel being played and, on the UI thread, applies it through
     * updateFullEpg, but only if the channel is still current.
     */
    public class FullEpgFetcher implements Runnable {

        public String channelId;
        public Channel channel;
        public ChannelEpg epg;
	    public XExoPlayerActivity activity;

        public FullEpgFetcher(XExoPlayerActivity activity, String channelId, Channel channel) {
		this.activity = activity; 
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Unlike the chain fetchers, run has no catch, so an exception here ends the thread
            // without updating anything.
            epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);

            if (epg == null) {
                return;
            }

            // The EPG is stored on the channel even when it is no longer current, so playChannel
            // can reuse it within five minutes.
            channel.epgInfo = epg;
		// The comparison happens on the UI thread, where currentChannel is changed, so a zap
		// during the fetch drops the stale result.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shown only while this channel is still the one playing.
				String shortProgram = channel == currentChannel ? updateFullEpg(epg) : null;
				if (channel == currentChannel) {
					if (shortProgram != null) {
						Log.d("StalkerProtocol", "run: fetch short epg    ");	
					}
				}
		    	}
		});

        }

    }

    /**
     * Started for each row selection. It stores the EPG on the channel and fills the windowed
     * short EPG panel on the UI thread.
     */
    public class ShortEpgFetcher implements Runnable {

        public String channelId;
        public Channel channel;
        public ChannelEpg epg;
        public XExoPlayerActivity activity;

        public ShortEpgFetcher(XExoPlayerActivity activity, String channelId, Channel channel) {
		this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);

            if (epg == null) {
                return;
            }

            // Stored on the channel, which lets a later playChannel reuse it within five minutes.
            channel.epgInfo = epg;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Applied whether or not the channel is current; each selection starts its own
				// thread, and the panel shows whichever response is handled last.
				String shortProgram = updateShortEpg(epg);
				if (channel == currentChannel) {
					if (shortProgram != null) {
						Log.d("StalkerProtocol", "run: fetch short epg    ");	
					}
					
				}
			}
		});
        }

    }
    

    /**
     * Same chain as ChannelEpgFetcher, but it refreshes the favourites adapter and starts another
     * FavouriteEpgFetcher for the next queued number.
     */
    public class FavouriteEpgFetcher implements Runnable {

        public String channelId;
        public Channel channel;
        public ChannelEpg epg;

        public FavouriteEpgFetcher(XExoPlayerActivity activity, String channelId, Channel channel) {
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            try {
                epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);

                if (epg == null) {
                    return;
                }

                channel.epgInfo = epg;
                Vector<ChannelEpg.Program> epgPrograms = epg.programs;
                if (!epgPrograms.isEmpty())
                    channel.subtitle = epgPrograms.get(0).title;
                else
                    channel.subtitle = "No Epg.";
                // Row progress and label are computed before the redraw, as in the channel chain.
                setChannelEpg(XExoPlayerActivity.this, epg, channel);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The favourites adapter exists only after favourites were opened, so a
                        // chain started elsewhere skips the redraw.
                        if (channelItemAdapter != null)
                            channelItemAdapter.notifyDataSetChanged();
                    }
                });
                try {
                    if (!AppState.epgQueue.isEmpty())
                    {
                        String chNumberIs =  AppState.epgQueue.poll();
                        Log.d("StalkerProtocol", "run: chNumberIs: " + chNumberIs);
                        if (chNumberIs != null && !"null".equals(chNumberIs) )
                        {
                            // As in the channel chain, an unknown number throws, the exception is
                            // caught and the chain stops.
                            Channel ch = Channel.findByNumber(chNumberIs);
                            FavouriteEpgFetcher chEpgFetcher = new FavouriteEpgFetcher(XExoPlayerActivity.this, "" + ch.id, ch);
                            new Thread(chEpgFetcher).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static bridge that lets the fetcher threads update a channel's row progress through the
     * activity.
     */
    public static void setChannelEpg(XExoPlayerActivity activity, ChannelEpg epg, Channel c) {
        activity.updateChannelProgress(epg, c);
    }

    /**
     * Writes the first program's progress into c.flag and its length into c.label as "N min.",
     * which getView draws. It runs on fetcher threads and changes only the channel, never views.
     */
    public final void updateChannelProgress(ChannelEpg epg, Channel c) {
        try {
            // A missing or empty EPG leaves flag and label as they were.
            if (epg == null || epg.programs.isEmpty()) {
                return;
            }

            Calendar cal = Calendar.getInstance();
            // Fetcher threads call this at once, so each call has its own format.
            SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
            // Same "hh:mm aa" parsing as the UI-thread code, so a start time in another form
            // throws and is caught.
            String pTime = String.valueOf(epg.programs.get(0).startTime);
            String cTime = df.format(cal.getTime());
            long diff, si = 0, ei = 0;
            Date presDate = df.parse(pTime);
            Date currDate = df.parse(cTime);
            if ((pTime.contains("PM") || pTime.contains("pm")) && (cTime.contains("AM") || cTime.contains("am"))) {
                diff = currDate.getTime() - presDate.getTime();
                int hours = (int) (diff / (1000 * 60 * 60));
                int minutes = (int) (diff / (1000 * 60)) % 60;
                int seconds = (int) (diff / 1000) % 60;

                si = TextBuilder.combineSeconds(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                long currentDuration = epg.programs.get(0).durationSec * 1000;
                int pg = tc.computeProgress(si * 1000, currentDuration);
                // The midnight branch stores its progress the same way; only the elapsed seconds
                // differ.
                c.flag = pg;
                c.label = "" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " min.";
            } else {
                diff = currDate.getTime() - presDate.getTime();
                int hours = (int) (diff / (1000 * 60 * 60));
                int minutes = (int) (diff / (1000 * 60)) % 60;
                int seconds = (int) (diff / 1000) % 60;

                // Start 9:00 PM and now 9:20 PM give 1200 s; for a 30-minute program the label is
                // "30 min." and computeProgress gets 1,200,000 and 1,800,000.
                ei = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                long currentDuration = epg.programs.get(0).durationSec * 1000;
                int pg = tc.computeProgress(ei * 1000, currentDuration);
                c.flag = pg;
                c.label = "" + TimeUnit.MILLISECONDS.toMinutes(currentDuration) + " min.";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One queued page request: a category and a page range passed straight to the loader. A null
     * category means the categories load.
     */
    public class PageDownload {

        public ChannelCategory category;
        public int fromPage, toPage;

        public PageDownload(ChannelCategory category, int fromPage, int toPage) {
            this.category = category; this.fromPage = fromPage; this.toPage = toPage;
        }

        /**
         * Two requests match when both categories are null, whatever their pages, or when the ids
         * are equal ignoring case and both page numbers match. queueChannelDownload relies on this
         * to skip duplicates.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof PageDownload)
            {
                PageDownload download = (PageDownload) other;
                // Any two null-category requests are equal, so only one categories load can be
                // queued at a time.
                if (download.category == null && this.category == null) {
                    return true;
                } else {
                    if ((download.category != null) && (this.category != null))
                    {
                        // Pages must match exactly, so pages 0–1 and 1–2 of the same category are
                        // separate requests.
                        if ((download.category.id.equalsIgnoreCase(this.category.id)) &&
                                (download.fromPage == this.fromPage) && (download.toPage == this.toPage))
                        {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Reports a played channel in the background; the result is ignored.
     */
    public class PlayedChannelTask extends AsyncTask<Integer, Object, String> {
        @Override
        public String doInBackground(Integer... params) {
            try {
                // The first parameter is the channel id and the second its cmdId, in the order
                // playChannel and playChannelUrl pass them.
                ApiClient.setPlayedChannel(ApiSession.portal, null, ApiSession.token, params[0].intValue(), params[1].intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Calls ApiClient.sendStopStats on every pause. The result is ignored.
     */
    public class OnPauseTask extends AsyncTask<Integer, Object, String> {
        @Override
        public String doInBackground(Integer... params) {
            try {
                // Errors are only logged, so pausing never waits on or fails because of this call.
                ApiClient.sendStopStats( ApiSession.portal, null, ApiSession.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * The PIN prompt for a category whose mode is not 0x00. A match against ApiClient.lockPin
     * runs the same setup as an open category and closes the dialog. A wrong PIN keeps the dialog
     * open with a toast.
     */
    public void showPinDialog(final ChannelCategory category)
    {
        try{
            // A new dialog on each call; unlike the menu dialog it stays cancelable, so back
            // closes it without loading the category.
            final Dialog dialog = new Dialog(this);
            final View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lock_et = (EditText) view.findViewById(R.id.lock_et);
            final Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty and whitespace-only input both get the "Field cannot be empty" toast.
                    if (!TextBuilder.matchesText(lock_et, "") && !TextBuilder.isBlank(lock_et)) {
                        String defaultPin = ApiClient.lockPin;
                        if (TextBuilder.matchesText(lock_et, defaultPin)) {
                            // After a correct PIN the setup matches the open-category path in
                            // loadCategoryRunnable, including the adapter switch and page 0
                            // download.
                            if(channelAdapter == null)
                                channelAdapter = new ChannelAdapter(XExoPlayerActivity.this);
                            channelAdapter.setCategory(category);
                            // As in the open path, an empty or short category queues page 0.
                            if (category.totalCount == 0
                                    || category.channels.size() < category.pageSize)
                                queueChannelDownload(category, 0, 1);
                            channelAdapter.notifyDataSetChanged();
                            channelList.setAdapter(channelAdapter);
                            if (channelsCountText != null && category != null) {
                                channelCount = category.totalCount;
                                channelsCountText.setText(TextBuilder.start("(1/").append(channelCount).append(")").toString());
                            }
                            // The dialog closes only on success or cancel; a wrong PIN leaves it
                            // open for another try.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        // Pin didn't match
                        Toast.makeText(XExoPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(XExoPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                }
            });
            // Cancel loads nothing, so the previously shown list stays attached.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public FavouritesStore favouritesStore;

    /**
     * Stretches the surface over the whole parent, moves focus to it so the lists stop taking the
     * D-pad, and shows the info panel with the auto-hide poll running.
     */
    public void enterFullscreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        RelativeLayout.LayoutParams surfaceViewLayoutParams =
                (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // MATCH_PARENT with zero margins undoes the fixed box that restoreWindowedLayout sets.
        surfaceViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        surfaceViewLayoutParams.alignWithParent = true;
        surfaceViewLayoutParams.leftMargin = 0;
        surfaceViewLayoutParams.topMargin = 0;
        surfaceViewLayoutParams.rightMargin = 0;

        surfaceView.setLayoutParams(surfaceViewLayoutParams);
        // With the lists unfocusable, key presses reach onKeyDown, where fullscreen zapping is
        // handled.
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        fullscreen = true;


        // If the panel is already showing, only the hide timer is pushed back, so no second poll
        // chain starts.
        if(channelInfoLayout.getVisibility() == View.VISIBLE)
        {
            lastInteractionTime = SystemClock.uptimeMillis();
        }
        else
        {
            controlsHidden = false;
            // Schedule the auto-hide check in 1000ms (1 sec)
            new Handler().postDelayed(hideControlsRunnable, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        // Hides the system bars again after the layout change.
        HomeActivity.hideSystemUi(this);


    }

    /**
     * Hides only the full EPG panel; callers hide channelInfoLayout themselves.
     */
    public final void hideChannelInfo()
    {
        if(fullEpgLayout != null)
        {
            fullEpgLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Request 100 repeats the categories load if none arrived. Request 7, the guide, replays
     * currentChannel, whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	TextBuilder.logTwoValues("onActivityResult req=", requestCode, ", res=", resultCode, "StalkerProtocol");

    	// Queueing a null-category request while one is already queued is skipped by
    	// PageDownload.equals.
    	if (requestCode == 100) {
    		if (AppState.getCategories().isEmpty()) {
				queueChannelDownload(null, 0, 1);
			}
    	} 
    	else if (requestCode == 7) {

    		// onResume may not have run yet when this arrives, so isResumed is set here for
    		// playUrl to prepare.
    		isResumed = true;
    		playChannel(currentChannel);

    	}
    }

    /**
     * Binds the views, starts the timers, clears the shared caches and queues the categories load.
     * The order matters: tc and the progress bars exist before epgRefreshRunnable first runs, and
     * the caches are cleared before the load fills them.
     */
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_x_exo_player);
        
        try {
        	topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout); 

        	// Loaded asynchronously; until it arrives, or if it fails, the layout shows the
        	// settings background color.
        	com.bumptech.glide.Glide.with(this)
            .load(R.drawable.channel_list_background1)
    		.into(new com.bumptech.glide.request.target.CustomTarget() {

				@Override
				public void onResourceReady(Object resource,
						com.bumptech.glide.request.transition.Transition transition) {
					topLayout.setBackground((Drawable) resource);
				}

				@Override
				public void onLoadStarted(Drawable placeholder) {
					topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(XExoPlayerActivity.this, R.color.colorSettingBackground));
				}

				@Override
				public void onLoadFailed(Drawable errorDrawable) {
					topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(XExoPlayerActivity.this, R.color.colorSettingBackground));		
				}

				@Override
				public void onLoadCleared(Drawable placeholder) {
				
				}
        		
        	});

        } catch (Exception e) {
			// This fallback runs only if starting the load itself throws.
			topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(XExoPlayerActivity.this, R.color.colorSettingBackground));

        	e.printStackTrace();
        }
        
        
        // Keeps the screen on during playback and hides the status bar and action bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideSystemUi(this);

        // Per-instance flags reset here, so a new instance starts with the category and favourites
        // state cleared.
        categoryInitialized = false;
        pendingScroll = false;
        isResumed = true;
        inFavourites = false;
        // The store must exist before refreshFavourites, which otherwise leaves
        // AppState.favouriteIds as they were.
        favouritesStore = new FavouritesStore(this);
        refreshFavourites("no");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("StalkerProtocol", "metrics density: "+metrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();


        // Uses the older Display getters for pixel size.
        screenHeight = display.getHeight();
        TextBuilder.appendAndLog(TextBuilder.start("Height: "), screenHeight, "StalkerProtocol");

        // Heights between 1000 and 1400 become 1080, heights between 650 and 800 become 720, and
        // others stay; for example 1152 becomes 1080.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = display.getWidth();
        TextBuilder.appendAndLog(TextBuilder.start("Width: "), screenWidth, "StalkerProtocol");

        // Widths between 1850 and 2000 become 1920, widths between 1200 and 1350 become 1280; 1366
        // falls in neither band and stays.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // First EPG refresh after 1 s; tc and shortEpgProgress are assigned below, before that
        // runnable can run on this thread.
        new Handler().postDelayed(epgRefreshRunnable, 1000);
        
        epgProgress = (SeekBar) findViewById(R.id.progressBar);
        epgProgress.setProgress(0);
        // Max 100 on both bars is the scale computeProgress results are drawn on.
        epgProgress.setMax(100);
        
        shortEpgProgress = (SeekBar) findViewById(R.id.progressBar2);
        shortEpgProgress.setProgress(0);
        shortEpgProgress.setMax(100);
        
        // Created before any EPG fetch can finish, since those start only after the first load
        // queued at the end of this method.
        tc = new TimeCalculator();
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        TextBuilder.logWithValue("onCreate: ", (screenWidth * 9) / 16, "StalkerProtocol");
        

        // The surface starts unfocusable so the lists take the D-pad in windowed mode.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        // A click toggles between fullscreen and the windowed box.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fullscreen) {
                    enterFullscreen();
                } else {
                    restoreWindowedLayout();
                }
            }
        });
        
		try {
			dateTimeView = (TextView) findViewById(R.id.vod_date_time);

			// The first clock text is set at once; clockRunnable takes over 20 s later.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			SimpleDateFormat timeFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
			dateTimeView.setText(df.format(c.getTime()) + " | " + timeFormat.format(c.getTime()));
			new Handler().postDelayed(clockRunnable, 20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        sampleImage = (ImageView) findViewById(R.id.sample_img);

        
        categoryList = (ListView) findViewById(R.id.cat_list);
        channelList = (ListView) findViewById(R.id.chan_list);
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        categoryLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        channelListLayout = (RelativeLayout) findViewById(R.id.chan_list_layout);
        categoryText = (TextView) findViewById(R.id.channels_category);
        categoryFullText = (TextView) findViewById(R.id.channels_full_category);
        fullEpgProgram = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        fullEpgDesc = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);
        fullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        // The full EPG panel starts hidden; the info key and enterFullscreen show the panels.
        fullEpgLayout.setVisibility(View.GONE);

                
        // Right on the category list jumps to row 0 of the channel list and closes the category
        // panel.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						Log.d("StalkerProtocol", "onKey: calls");
						channelList.setSelection(0);
						channelList.requestFocus();
						categoryLayout.setVisibility(View.GONE);
						Animation tvListZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
		                channelListLayout.startAnimation(tvListZoomOut);
		                Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
		                categoryLayout.startAnimation(bottomDown);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				// Returning false lets the list handle the key as well.
				return false;
			}
		});
        
    
        // Right on the channel list opens the guide for the highlighted row with request code 7.
        channelList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					try {
						Log.d("StalkerProtocol", "onKey: calls");

					      // Nothing happens until a row has been selected at least once.
					      if (selectedChannel != null){
			                    Intent guideIntent = new Intent(XExoPlayerActivity.this , TvGuideActivity.class);
			                    guideIntent.putExtra("currentChannelObj", selectedChannel);
			                    XExoPlayerActivity.this.startActivityForResult(guideIntent, 7);
			                }

					}catch (Exception e){
						e.printStackTrace();
					}
				}
				return false;
			}
		});
        
        // Adapter for the two-row short EPG list, filled by the EPG update methods.
        shortEpgAdapter = new ArrayAdapter<String>(this, R.layout.text_item1);
        shortEpgList.setAdapter(shortEpgAdapter);
        shortEpgList.setFocusable(false);
        
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelInfoLayout = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        nextProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTime = (TextView) findViewById(R.id.next_program_date_time);
        timeshiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);
        curProgDuration = (TextView) findViewById(R.id.cur_prog_duration);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        timeshiftClock = (ImageView) findViewById(R.id.timeshift_clock_img);

        
        // Shared caches and registries are emptied so this instance starts from an empty state
        // before its first load.
        AppState.channelCache.clear();
        ChannelCategory.clearAll();
        Channel.clearAll();
        AppState.categoryCache.clear();

        // Updates the group headers and, after the first event, schedules a debounced category
        // load.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View categoryView, int i, long id) {
                try {
                	
                	TextView nameList = (TextView) categoryView.findViewById(R.id.cat_name);
                	
                    // Both branches write the same text: "Group  |  " and the row name.
                    if (nameList != null && categoryText != null && categoryFullText != null)
                    {
                        if(i == 0)
                        {
                            categoryText.setText("Group  |  " + "" + nameList.getText().toString());
                            categoryFullText.setText("Group  |  " + "" + nameList.getText().toString());
                           
                        }
                        else
                        {
                            categoryText.setText("Group  |  " + "" + nameList.getText().toString());
                            categoryFullText.setText("Group  |  " + "" + nameList.getText().toString());
                        }
                    }

                    // The first event is the selection made when the list fills, so it only sets
                    // categoryInitialized.
                    if (categoryInitialized) {
                        // loadCategoryRunnable reads this position when it finally runs, so the
                        // last selection wins.
                        categoryPosition = i;

                        // A load is already pending: just refresh the debounce timestamp
                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastCategoryChangeTime = SystemClock.uptimeMillis();
                        } else {
                            // Otherwise schedule a fresh category load
                            pendingCategorySwitch = false;
                            new Handler().postDelayed(loadCategoryRunnable, 100);
                            lastCategoryChangeTime = SystemClock.uptimeMillis();
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }

                    categoryInitialized = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A click in fullscreen only returns to windowed mode. A click on the channel already
        // playing does not restart it while the player stands: it can only enter fullscreen, and
        // otherwise it does nothing but log. After a pause released the player, it plays again.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View channelView, int i, long id) {
                try {
                	if (fullscreen) {
                		restoreWindowedLayout();
                		return;
                	}

                    // Checked after the fullscreen case, so a click in fullscreen still returns to
                    // windowed mode.
                    if (clickBusy) return;

                    Channel currentChannelWithIndex;
                    // The row index is stored as selectedIndex before the same-channel check, so
                    // zapping continues from the clicked row.
                    if(inFavourites)
                    {
                        currentChannelWithIndex = favouriteChannels.get(i);
                        selectedIndex = i;

                        // The clicked row counts as the playing channel when the numbers match
                        // ignoring case and the current name contains the clicked name, or when
                        // the names are equal ignoring case. Playing "News HD" number 5, a click
                        // on "News" number 5 matches.
                        if (exoPlayer != null && currentChannelWithIndex != null && currentChannel != null
                                && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(currentChannelWithIndex.number) && currentChannel.name.toLowerCase().contains(currentChannelWithIndex.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(currentChannelWithIndex.name))){
                            // Only a ready player enters fullscreen; while buffering the click is
                            // ignored.
                            if (exoPlayer.getPlaybackState() == Player.STATE_READY ){
                                enterFullscreen();
                            }else{
                                Log.d("StalkerProtocol", "onItemClick: in else");
                            }
                            return;
                        }
                        Log.d("StalkerProtocol", "ijkVideoView Fav Starts ");
                    }
                    else{
                        // The row must be loaded; an unloaded row throws and the click is
                        // swallowed by the catch.
                        currentChannelWithIndex = channelAdapter.category.channels.get(i);
                        selectedIndex = i;

                        if (exoPlayer != null && currentChannelWithIndex != null && currentChannel != null
                                && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(currentChannelWithIndex.number) && currentChannel.name.toLowerCase().contains(currentChannelWithIndex.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(currentChannelWithIndex.name))){
                            if (exoPlayer.getPlaybackState() == Player.STATE_READY ){
                                enterFullscreen();
                            }else{
                                Log.d("StalkerProtocol", "onItemClick: in else");
                            }
                            return;
                        }
                        Log.d("StalkerProtocol", "ijkVideoView Starts ");
                    }
                    // Playing a different row keeps windowed mode unless fullscreenOnPlay was set
                    // elsewhere.
                    playChannel(currentChannelWithIndex);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        
        // Row highlight listener: records the row, starts a short EPG fetch and updates the name,
        // counter and timeshift icon.
        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View channelView, int i, long id) {
                try {
                    Log.d("StalkerProtocol", "onItemSelected: called");

                    // An unloaded row throws here and the catch skips everything, so
                    // selectedChannel keeps the previous row.
                    Channel currentChannelWithIndex = inFavourites ? favouriteChannels.get(i) : channelAdapter.category.channels.get(i);

                    selectedChannel = currentChannelWithIndex;
                    // Stored 1-based, so index 2 shows "(3/total)" and later load updates keep
                    // that number.
                    selectedPosition = i + 1;
                    // One thread per highlight; fast scrolling starts one fetch for each row
                    // passed.
                    ShortEpgFetcher fetchEpg = new ShortEpgFetcher(XExoPlayerActivity.this, "" + currentChannelWithIndex.id, currentChannelWithIndex);
                            new Thread(fetchEpg).start();

                    try {
                        viewingChannelText.setText(currentChannelWithIndex.name);
                        if (channelsCountText != null) {
                            channelsCountText.setText("(" + selectedPosition + "/" + channelCount + ")");
                        }

                        // The timeshift clock shows for any archive value other than "0", the same
                        // rule playChannel uses for its icon.
                        if (timeshiftClock != null){
                            if(!(selectedChannel.archive.equals("0")))
                                timeshiftClock.setVisibility(View.VISIBLE);
                            else
                                timeshiftClock.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        
       // The surface is made visible 1 s after creation.
       new Handler().postDelayed(new Runnable() {
        @Override
            public void run() {
        	   surfaceView.setVisibility(View.VISIBLE);
            }
        }, 1000);
        
        // The first load: a null category makes the loader fetch categories, then
        // onChannelListDownloaded installs the adapter and may autoplay.
        queueChannelDownload(null, 0, 1);
        destroyed = false;
        // Whenever the status bar or the navigation bar comes back, the bars are hidden again
        // after 2 s.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Either flag missing is enough, so showing just one bar triggers the re-hide.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideSystemUi(XExoPlayerActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Stops the loader and the retry and releases the player; destroyed ends the clock and EPG
     * refresh chains on their next run.
     */
    @Override
    public void onDestroy() {

        // Set first, so a loader result or timer that runs during teardown sees it.
        destroyed = true;
        if (channelListTask != null) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
            // cancelled load never reaches onChannelListDownloaded.
            channelListTask.cancel(true);
        }

        channelListTask = null;
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.stop();
        }
        loaderThread = null;
        // Only the retry lives on the shared handler, so this is the one runnable removed
        // directly.
        handler.removeCallbacks(retryRunnable);

        // Released after the retry is removed, so no retry can recreate it.
        releasePlayer();
        
        super.onDestroy();
    }

    /**
     * Releases the player and reports the stop on each pause; playback must be started again
     * afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cleared before the release, so a playUrl arriving while paused builds a player but
            // does not prepare it.
            isResumed = false;
            releasePlayer();
            // Each pause sends its own stop report in the background.
            new OnPauseTask().execute();
            
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag; playback resumes through onActivityResult for the guide or through a new
     * play request.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

    }

    /**
     * Asks the portal for a temporary stream link on a worker thread and hands it to
     * playChannelUrl on the UI thread, refreshing the session when the token is missing or a 403
     * comes back.
     */
    public class StreamUrlFetcher implements Runnable {

        /**
         * Despite its name this holds the stripped channel cmd, which is what createLink is given.
         */
        public String channelId;
        public Channel channel;
        public String streamUrl;
        public XExoPlayerActivity activity;

        public StreamUrlFetcher(XExoPlayerActivity activity, String channelId, Channel channel) {
            this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Starts empty, so a failed handshake or profile still posts an empty URL, which
            // playUrl ignores.
            streamUrl = "";

            boolean retry = false;
            int codeTries = 0;

            do {
                // A new handshake and profile load run when no token exists yet or the previous
                // pass got a 403.
                if (retry || (ApiSession.token == null)) {
                    ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
                    int status = ApiClient.getProfile(ApiSession.portal, null, ApiSession.token, activity);
                    if (status == 2) {
                        break;
                    }
                    if (status != 0) {
                        break;
                    }
                }

                // Blocking request for the link; retried below only when the result is empty.
                streamUrl = ApiClient.createLink(ApiSession.portal, null, ApiSession.token, channelId);
                requestRetries = 1;
                // Up to two extra calls, three in all: the counter is 1 after the first retry and
                // 2 after the second, which breaks because 2 is greater than 1.
                while (streamUrl.isEmpty()){
                    TextBuilder.appendAndLog(TextBuilder.start("run: send request again. "), requestRetries, "StalkerProtocol");
                            streamUrl = ApiClient.createLink(ApiSession.portal, null, ApiSession.token, channelId);
                    if (requestRetries > 1)
                        break;
                    requestRetries++;
                }

                // A 403 repeats the whole pass once: codeTries goes to 1, which allows a retry,
                // and 2 stops it.
                retry = ApiClient.responseCode == 403 && ++codeTries < 2;

            } while (retry);

            // Posted even after a failure; playChannelUrl checks the last response code before
            // playing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.playChannelUrl(channel, streamUrl);
                }
            });
        }

    }

    /**
     * Plays a URL resolved by StreamUrlFetcher. A nonzero ApiClient.responseCode from the last
     * portal request aborts and drops fullscreenOnPlay. Unlike the direct path, it always fetches
     * a fresh EPG.
     */
    public void playChannelUrl(Channel channel, String streamUrl) {
        if (ApiClient.responseCode != 0) {
            fullscreenOnPlay = false;
            return;
        }

        // Played before currentChannel changes, as in the direct path.
        playUrl(streamUrl);
        // Set even when the URL was empty and playUrl did nothing, so later EPG updates and error
        // retries target this channel.
        currentChannel = channel;
        if (fullscreenOnPlay)
        {
            enterFullscreen();
        }
        // The EPG is always fetched again here; the five-minute cache in playChannel is not
        // consulted.
        FullEpgFetcher fetchEpg = new FullEpgFetcher(this, TextBuilder.start("").append(channel.id).toString(), channel);
        new Thread(fetchEpg).start();
        
        try {
            new PlayedChannelTask().execute(channel.id, channel.cmdId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared after a possible fullscreen entry, so the request applies to this channel only.
        fullscreenOnPlay = false;
    }
}
