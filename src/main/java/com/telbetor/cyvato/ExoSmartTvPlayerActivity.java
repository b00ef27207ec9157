/*
 * Runs a live TV screen that shows a paged channel list beside a small video box and can switch
 * the box to full screen, playing each channel's stream through ExoPlayer. Channel pages are
 * fetched one at a time from downloadQueue by CategoryLoadTask, and each finished task calls
 * refreshChannelList, which drops the head of the queue and starts the next one. Playback goes
 * through playItem, which either prepares the player at once or first has ChannelLoaderTask
 * request a link on a new thread and then calls playChannel on the UI thread. EPG data arrives on
 * background threads from ProgramFetchTask and ShortEpgFetchTask and is drawn by updateEpgViews
 * and updateShortEpg, while epgUpdater moves the progress bars every 5 seconds. The
 * controlsVisible flag marks full-screen mode and decides how keys, clicks and the info panel
 * behave.
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.core.content.ContextCompat;

import app.common.util.text.TextBuilder;
import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppState;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ChannelCategory;
import app.cyvato.ui.ChannelEpg;
import app.cyvato.ui.ChannelListAdapter;
import app.cyvato.ui.ExoPlayerEventListener;
import app.cyvato.ui.ExoSmartTvDismissListener;
import app.cyvato.ui.ExoTvGuideListener;
import app.cyvato.ui.FavoriteToggleClickListener;
import app.cyvato.ui.StalkerPlayListener;
import app.cyvato.ui.TimeCalculator;
import app.cyvato.ui.TrackEntry;
import app.cyvato.ui.store.FavouritesStore;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import app.common.net.queue.QueueHolder;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.shtv.familys23.R;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ExoSmartTvPlayerActivity extends Activity  {

    /**
     * One-shot flag read by showMiniPlayer: when true, the list is not moved back to channelIndex,
     * and showMiniPlayer clears it either way.
     */
    public boolean skipNextSelect = false;
    /**
     * Channels that list clicks, pin prompts, the menu and favourite keys, and channel stepping
     * all index into. It is filled in onCreate or by the category pin prompt, appended to by
     * CategoryLoadTask, and in favourites mode it also backs favouriteAdapter.
     */
    public Vector<Channel> channelItems = new Vector<>();
    /**
     * The channel being played. It is set in playItem's direct path and in playChannel, and read
     * by epgUpdater, updateEpgViews and the TV guide result.
     */
    public Channel currentItem;
    /**
     * The channel last highlighted in the list; the guide key hands it to TvGuideActivity.
     */
    public Channel focusedItem;
    public ChannelListAdapter favouriteAdapter;
    public SurfaceView playerSurface;

    public TextView nowPlayingName;
    public TextView nowPlayingProgram;
    public TextView nowPlayingDesc;
    public TextView categoryName;
    public TextView currentProgramDuration;
    public TextView channelResolution;

    public LinearLayout channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public TextView channelFullProgram;

    public TextView currentProgramTime;
    public TextView nextProgramName;
    public TextView nextProgramTime;

    /**
     * True while the video fills the screen. showFullScreenPlayer sets it and showMiniPlayer
     * clears it, and most keys, clicks and the info panel change their behaviour on it.
     */
    public boolean controlsVisible;

    public ImageView timeshiftLogo;
    /**
     * While true, clicks on list rows are ignored.
     */
    public boolean itemBusy = false;
    /**
     * Created lazily by preparePlayer and set back to null by releasePlayer, so any use must allow
     * for null after onPause or onDestroy.
     */
    public SimpleExoPlayer mediaPlayer;
    public DefaultTrackSelector trackSelector;

    /**
     * Display size rounded in onCreate; see the snapping steps there.
     */
    public static int screenWidth;
    public static int screenHeight;

    public RelativeLayout topRelativeLayout;
    public ListView channelList;
    public ListView shortEpgList;
    /**
     * True when the list shows favourites from favouriteDb rather than a category; the favourite
     * key then removes channels instead of adding them.
     */
    public boolean favouritesMode = false;

    public FavouritesStore favouriteDb;
    public ArrayAdapter<String> shortEpgAdapter;

    /**
     * Position passed in the intent: 0 is the first stored category, 1 is favourites, and any n
     * above 1 maps to category n - 1.
     */
    public int categoryPos = 0;
    public String categoryTitle = "";
    public SeekBar progressBar;
    public SeekBar secondProgressBar;
    /**
     * Index into channelItems of the last clicked or stepped-to channel. -1 means none yet, so the
     * first step forward lands on 0.
     */
    public int channelIndex = -1;
    public ChannelAdapter channelAdapter;
    public String statusText;
    public int pinItemIndex = 0;
    /**
     * Gate for preparePlayer. It is false from onPause until onResume, so no stream is prepared
     * while the screen is away.
     */
    public boolean resumeAllowed;
    /**
     * When true, playItem and playChannel switch to full screen after starting playback; both
     * reset it when they finish.
     */
    public boolean autoStartPending;
    public TimeCalculator timeCalculator;
    public int epgRetryCount = 1;
    public SimpleDateFormat timeFormat;
    public int firstGenreRetryCount = 1;

    public int pageRetryCount = 1;
    public String pendingName;
    public String pendingUrl;
    public String currentProgramStart;
    public String currentTimeText;
    /**
     * Length of the current program in ms, taken from its durationSec times 1000 and shown in
     * minutes.
     */
    public long programDurationMs;
    /**
     * True while a CategoryLoadTask works on the head of downloadQueue; startCategoryDownload
     * starts nothing while it is set.
     */
    public boolean downloadRunning;
    /**
     * Pending page downloads. The head stays in the list while it is being loaded and is removed
     * only by refreshChannelList.
     */
    public List<DownloadItem> downloadQueue;
    public ExoSmartTvPlayerActivity.CategoryLoadTask categoryTask;
    /**
     * Set in onDestroy. It stops epgUpdater from posting itself again and makes refreshChannelList
     * return at once.
     */
    public boolean destroyed;
    /**
     * Kept so that a later failed download does not stack a second dialog while one is still
     * showing.
     */
    public AlertDialog errorDialog;
    public Thread playerThread;
    public LinearLayout channelFullEpgLayout;
    public TextView currentProgramView;
    public TextView currentProgramDescView;

    /**
     * SystemClock.uptimeMillis of the last action that should keep the info panel on screen.
     */
    public long lastTouchTime;
    /**
     * When true, controlsDisappearhideCallback stops posting itself. It is set once the panel
     * hides or when the info key opens the EPG panel.
     */
    public boolean controlsDisappearTimer;
    public Runnable controlsDisappearhideCallback;

    /**
     * Handler on the main thread, used only for currentItemRefresher; the other delayed tasks post
     * on new Handler objects.
     */
    public Handler handler = new Handler();
    /**
     * Replays the current channel when posted; playItem and onDestroy remove any pending copy from
     * handler.
     */
    public Runnable currentItemRefresher = new Runnable() { public void run() {playItem(currentItem);}};

    public Runnable epgUpdater;
    /**
     * Category shown in the list, set through ChannelAdapter.setCategory. playNextChannel reads
     * its totalCount and pageSize to fetch the next page.
     */
    public ChannelCategory selectedCategory;
    /**
     * Filled by setupTracks from the player's mapped tracks, with one entry for each format.
     */
    public ArrayList<TrackEntry> audioTracks;
    public ArrayList<TrackEntry> textTracks;
    public ArrayList<TrackEntry> videoTracks;

    /**
     * Only builds the two self-posting runnables and empty state. No views exist yet, so both
     * runnables rely on fields that onCreate fills later.
     */
    public ExoSmartTvPlayerActivity() {
        controlsDisappearTimer = false;
        // hides the channel info a few seconds after the last interaction
        controlsDisappearhideCallback = new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls once a second, and after more than 5000 ms without a fresh
                    // lastTouchTime it hides the info and EPG panels. Example: after a touch at
                    // uptime 10,000 ms the checks run about once a second, and the hide comes at
                    // the first check after 15,000.
                    if (SystemClock.uptimeMillis() - lastTouchTime > 5000) {
                        // Ends the polling chain. showFullScreenPlayer and the channel step
                        // methods clear the flag again before they post a new check.
                        controlsDisappearTimer = true;
                        if (channelInfoLayout != null) {
                            channelInfoLayout.setVisibility(View.GONE);
                        }
                        hideChannelEpg();
                    } else if (!controlsDisappearTimer) {
                        // Reschedules only while the flag is false, so setting it, as the info key
                        // does, ends polling and leaves the panels up.
                        new Handler().postDelayed(controlsDisappearhideCallback, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Program times are held in this 12-hour form, so the equality check and the parsing below
        // use the same pattern.
        timeFormat = new SimpleDateFormat("hh:mm aa");
        // periodically refreshes the progress of the current program
        epgUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs only when the playing channel has at least one program; the first
                    // program is treated as the current one.
                    if ((currentItem != null) && (currentItem.epgInfo != null) && !currentItem.epgInfo.programs.isEmpty()) {
                        Calendar c = Calendar.getInstance();
                        // reload the EPG when the current program ends
                        if (currentItem.epgInfo.programs.get(0).endTime.equalsIgnoreCase(timeFormat.format(c.getTime()))) {
                            // The end time matches the formatted clock for a whole minute, and
                            // this runnable repeats every 5 seconds, so a fetch thread can start
                            // on each pass during that minute.
                            new Thread(new ProgramFetchTask(ExoSmartTvPlayerActivity.this, "" + currentItem.id, currentItem)).start();
                        }
                        // The start time is read again on every pass, so an EPG that a fetch has
                        // replaced is picked up.
                        currentProgramStart = String.valueOf(currentItem.epgInfo.programs.get(0).startTime);
                        currentTimeText = timeFormat.format(c.getTime());
                        // Times parsed from "hh:mm aa" carry no date, so both land on the same day
                        // and the difference is time of day only. Example: start "08:00 PM" and
                        // now "08:30 PM" give 1,800,000 ms, and computeProgress receives
                        // that against 3,600,000 ms for a 3600-second program.
                        Date durationStart = timeFormat.parse(currentProgramStart);
                        Date durationEnd = timeFormat.parse(currentTimeText);
                        long diff;
                        int progress;
                        // When the program started in the PM half and the clock now reads AM, the
                        // program crossed midnight and one day is added. Example: start 11:00 PM
                        // and now 01:00 AM give a diff of -22 hours, and -79,200 plus 86,400
                        // seconds leaves 7,200 s, which is two hours.
                        if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                            diff = durationEnd.getTime() - durationStart.getTime();
                            // The diff is split into hours, minutes and seconds and rebuilt as
                            // seconds, which keeps the whole-second part of diff.
                            int diffHours = (int) (diff / (60 * 60 * 1000));
                            int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                            long diffSeconds = (int) (diff / 1000) % 60;
                            long totalSecs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds + TimeUnit.DAYS.toSeconds(1);
                            programDurationMs = currentItem.epgInfo.programs.get(0).durationSec * 1000;
                            progress = timeCalculator.computeProgress(totalSecs * 1000, programDurationMs);
                            progressBar.setProgress(progress);
                        } else {
                            diff = durationEnd.getTime() - durationStart.getTime();
                            int diffHours = (int) (diff / (60 * 60 * 1000));
                            int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                            long diffSeconds = (int) (diff / 1000) % 60;
                            long totalSecs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                            programDurationMs = currentItem.epgInfo.programs.get(0).durationSec * 1000;
                            progress = timeCalculator.computeProgress(totalSecs * 1000, programDurationMs);
                            progressBar.setProgress(progress);
                        }
                        // Both seek bars take the same value; onCreate sets the max of each to
                        // 100.
                        secondProgressBar.setProgress(progress);
                        if (currentProgramDuration != null) {
                            currentProgramDuration.setVisibility(View.VISIBLE);
                            // Example: a durationSec of 5400 gives 5,400,000 ms and the label 90
                            // Min.
                            currentProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(programDurationMs) + " Min");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reschedule comes after the catch, so the 5-second loop survives parse or
                // null errors; only destroyed ends it.
                if (!destroyed) {
                    new Handler().postDelayed(epgUpdater, 5000);
                }
            }
        };
        downloadQueue = new ArrayList<>();
        errorDialog = null;
    }

    /**
     * Rebuilds all three track lists from scratch on every call, so a null mapping leaves them
     * empty rather than stale. For each renderer it walks every group and format and files the
     * entry by renderer type, and the renderer index and group index kept in TrackEntry point back
     * into the same mapping.
     */
    public final void setupTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) {
            return;
        }

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup group = trackGroups.get(groupIndex);
                for (int fmtIdx = 0; fmtIdx < group.length; fmtIdx++) {
                    com.google.android.exoplayer2.Format format = group.getFormat(fmtIdx);
                    // The type comes from the renderer, not from the format, so every format of
                    // one renderer lands in the same list.
                    int type = mediaPlayer.getRendererType(rendererIndex);
                    switch (type) {
                        // audio
                        case C.TRACK_TYPE_AUDIO:
                            // Audio entries are labelled by language, and video entries below by
                            // their bitrate turned into text.
                            audioTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                            break;

                        // video
                        case C.TRACK_TYPE_VIDEO:
                            videoTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                            break;

                        // text
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption formats are left out of the text list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                textTracks.add(new TrackEntry(groupIndex, trackGroups, rendererIndex, format.language));
                            }
                            break;

                        default:
                            // Other renderer types add nothing; continue just moves on to the next
                            // format.
                            continue;
                    }
                }
            }
        }

        // A leading entry with group and renderer index -1 and no track groups is added only when
        // at least one text track exists, so an empty text list stays empty.
        if(textTracks.size() > 0) textTracks.add(0, new TrackEntry(-1, null, -1, "dddddd"));
    }

    /**
     * Fills the info panels from the first two programs of item, the first as current and the
     * second as next, and returns the current program's label line, or null when there are no
     * programs. The progress part then reads currentItem's EPG, not item, so the bars always
     * follow the playing channel.
     */
    public String updateEpgViews(ChannelEpg item) {
        int count = 0;
        String epgText = null;
        String currentEpgText = null;
        String currentEpgTime = null;
        String nextEpgText = null;
        String nextEpgTime = null;
        String currentEpgDescription = null;

        Vector<ChannelEpg.Program> epgItems = item.programs;
        // The short list is rebuilt from empty and holds at most two rows after this call.
        shortEpgAdapter.clear();

        for (ChannelEpg.Program eitem : epgItems) {
            // limit to two programs
            if (count > 1)
                break;
            shortEpgAdapter.add(eitem.startLabel + " - " + eitem.title);
            if (0 == count) {
                // Example: startLabel A, endLabel B and title T give the line A - B, five spaces,
                // then T, with the labels used exactly as the program holds them.
                epgText = eitem.startLabel + " - " + eitem.endLabel + "     " + eitem.title;
                currentEpgDescription = eitem.desc;
                currentEpgText = eitem.title;
                currentEpgTime = eitem.startLabel + " - " + eitem.endLabel;
            }
            if (1 == count) {
                nextEpgText = eitem.title;
                nextEpgTime = eitem.startLabel + " - " + eitem.endLabel;
            }

            count++;
        }
        shortEpgAdapter.notifyDataSetChanged();
        shortEpgList.invalidate();

        // With no current program the labels are blanked and both bars reset to 0, so a channel
        // without EPG does not keep the previous channel's data.
        if ((currentProgramView != null) && (channelFullProgram != null) && (currentProgramTime != null) && (currentEpgText != null) && (currentEpgTime != null)) {
            channelFullProgram.setText(currentEpgText);
            currentProgramTime.setText(currentEpgTime);
            currentProgramView.setText(currentEpgText);
        } else {
            channelFullProgram.setText("");
            currentProgramTime.setText("");
            currentProgramView.setText("");

            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (secondProgressBar != null) {
                secondProgressBar.setProgress(0);
            }
        }

        // The next-program labels are cleared when fewer than two programs exist.
        if ((nextProgramName != null) && (nextProgramTime != null) && (nextEpgText != null) && (nextEpgTime != null)) {
            nextProgramName.setText(nextEpgText);
            nextProgramTime.setText(nextEpgTime);
        } else {
            nextProgramName.setText("");
            nextProgramTime.setText("");
        }

        if ((nowPlayingProgram != null) && (epgText != null)) {
            nowPlayingProgram.setText(epgText);
        } else {
            nowPlayingProgram.setText("");
        }

        if ((currentProgramDescView != null) && (nowPlayingDesc != null) && (currentEpgDescription != null)) {
            nowPlayingDesc.setText(currentEpgDescription);
            currentProgramDescView.setText(currentEpgDescription);
        } else {
            nowPlayingDesc.setText("");
            currentProgramDescView.setText("");
        }

        try {
            // Returns before any progress math when the playing channel has no programs; the
            // labels above are already set by then.
            if ((currentItem == null) || (currentItem.epgInfo == null) || currentItem.epgInfo.programs.isEmpty()) {
                return epgText;
            }
            Calendar c = Calendar.getInstance();
            currentProgramStart = String.valueOf(currentItem.epgInfo.programs.get(0).startTime);
            currentTimeText = timeFormat.format(c.getTime());
            Date durationStart = timeFormat.parse(currentProgramStart);
            Date durationEnd = timeFormat.parse(currentTimeText);
            long diff;
            int progress;
            // Same calculation as in epgUpdater, including the extra day when the start is PM and
            // the clock is AM; the result goes to both bars below.
            if ((currentProgramStart.contains("PM") || currentProgramStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                // the program started before midnight
                diff = durationEnd.getTime() - durationStart.getTime();
                int diffHours = (int) (diff / (60 * 60 * 1000));
                int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                long diffSeconds = (int) (diff / 1000) % 60;
                long totalSecs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds + TimeUnit.DAYS.toSeconds(1);
                programDurationMs = currentItem.epgInfo.programs.get(0).durationSec * 1000;
                progress = timeCalculator.computeProgress(totalSecs * 1000, programDurationMs);
            } else {
                diff = durationEnd.getTime() - durationStart.getTime();
                int diffHours = (int) (diff / (60 * 60 * 1000));
                int diffMinutes = (int) (diff / (60 * 1000)) % 60;
                long diffSeconds = (int) (diff / 1000) % 60;
                long totalSecs = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                programDurationMs = currentItem.epgInfo.programs.get(0).durationSec * 1000;
                progress = timeCalculator.computeProgress(totalSecs * 1000, programDurationMs);
            }
            progressBar.setProgress(progress);
            secondProgressBar.setProgress(progress);
            if (currentProgramDuration != null) {
                currentProgramDuration.setVisibility(View.VISIBLE);
                currentProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(programDurationMs) + " Min");
            }
        } catch (Exception e) {
            // Parse or null errors are only logged, which leaves the labels set above and the bars
            // as they were.
            e.printStackTrace();
        }
        return epgText;
    }

    /**
     * Lists every program of item in the short list, not only two, and returns the first program's
     * label line; any exception gives an empty string instead. No other view is touched, so the
     * playing channel's panels stay as they are.
     */
    public String updateShortEpg(ChannelEpg item) {
        try {
            Vector<ChannelEpg.Program> epgItems = item.programs;
            String epgText = null;
            shortEpgAdapter.clear();
            int count = 0;
            for (ChannelEpg.Program eitem : epgItems) {
                shortEpgAdapter.add(eitem.startLabel + " - " + eitem.title);
                if (count == 0) {
                    epgText = eitem.startLabel + " - " + eitem.endLabel + "     " + eitem.title;
                }
                count++;
            }
            shortEpgAdapter.notifyDataSetChanged();
            shortEpgList.invalidate();
            return epgText;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts the head of the queue only when nothing is running. refreshChannelList calls this
     * again after that head finishes, so pages load strictly one after another.
     */
    public void startCategoryDownload() {
        if (downloadQueue.isEmpty() == false && downloadRunning == false) {

            ExoSmartTvPlayerActivity.DownloadItem nextItem = downloadQueue.get(0);
            downloadRunning = true;
            // The old task's cancelled flag ends its retry loop at the end of its current pass.
            if (categoryTask != null)
                categoryTask.cancelled = true;

            // The item's start and count go unchanged to the task, which hands them on to
            // ApiClient.getChannels.
            categoryTask = new ExoSmartTvPlayerActivity.CategoryLoadTask(ExoSmartTvPlayerActivity.this, nextItem.category, nextItem.start, nextItem.count);
            categoryTask.execute();
        }
    }

    /**
     * Runs on the UI thread after each category task. It shows or refreshes the list and advances
     * the queue; then, if the last response code is not 0 and no error dialog is up, it builds a
     * dialog whose dismissal finishes the activity.
     */
    public void refreshChannelList(ChannelCategory currentCategory) {
        if (destroyed)
            return;

        try {
            if (channelAdapter == null) {
                // A null category comes from the genre download, and the first stored category is
                // shown in that case.
                if (currentCategory == null) {
                    // if no category specified, take the first one
                    currentCategory = (ChannelCategory) AppState.getCategories().get(0);
                }

                if (currentCategory != null) {
                    channelAdapter = new ChannelAdapter(ExoSmartTvPlayerActivity.this);
                    channelAdapter.setCategory(currentCategory);
                    channelList.setAdapter(channelAdapter);
                }
            } else {
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }

            // remove from queue
            downloadQueue.remove(0);
            // The head removed above is the item the finished task loaded; clearing the running
            // flag lets the next queued page start.
            downloadRunning = false;

            // start next download
            startCategoryDownload();

            // Only a nonzero ApiClient.responseCode leads to a dialog, and never a second one
            // while errorDialog is showing.
            if (ApiClient.responseCode == 0 || (null != errorDialog && errorDialog.isShowing())) {
                return;
            }
            // An accountStatus of 1 picks the expired-account text; any other value gets the
            // connection text.
            if (AppConfig.accountStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, by OK or otherwise, closes the screen.
                        ExoSmartTvPlayerActivity.this.finish();
                    }
                });
            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error ");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ExoSmartTvPlayerActivity.this.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // show sits after the first try, so it runs only when a dialog was built; a failure to
            // show is swallowed.
            errorDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Starts a channel and updates the now-playing views; a null channel only resets
     * autoStartPending. Channels marked useHttpTempLink have their link requested by
     * ChannelLoaderTask on a new thread and playChannel finishes the job, while all others are
     * prepared here from the stored command.
     */
    public void playItem(Channel chan) {

        if (chan != null) {
            if (currentProgramDuration != null) {
                currentProgramDuration.setVisibility(View.INVISIBLE);
            }

            // show timeshift logo
            if (null != timeshiftLogo) {
                if (!chan.archive.equals("0")) {
                    timeshiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeshiftLogo.setVisibility(View.GONE);
                }
            }
            // avoid repeating refresh calls
            handler.removeCallbacks(currentItemRefresher);

            // keep the part after the first space
            String url = chan.cmd;
            int spaceIndex = url.indexOf(" ");
            if (spaceIndex > 0) {
                url = url.substring(spaceIndex + 1);
            }

            // the link has to be requested from the server first
            if (chan.useHttpTempLink) {
                // Name and logo show at once, but currentItem and autoStartPending are left for
                // playChannel, which runs when the link arrives.
                nowPlayingName.setText(chan.name);
                channelFullName.setText(chan.number + ". " + chan.name);

                try {
                    com.squareup.picasso.RequestCreator request = null;
                    // An empty logo URL loads the bundled placeholder; otherwise the placeholder
                    // also stands in while loading and on error.
                    if (chan.logoUrl.isEmpty()) {
                        request = com.squareup.picasso.Picasso.with(this).load(R.drawable.placefinal2);
                    } else {
                        request = com.squareup.picasso.Picasso.with(this).load(chan.logoUrl);
                        request.error(R.drawable.placefinal2);
                        request.placeholder(R.drawable.placefinal2);
                    }
                    request.into(channelFullLogo, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new Thread(new ChannelLoaderTask(this, url, chan)).start();
                // Returning here skips the autoStartPending reset at the end; playChannel resets
                // it instead.
                return;
            }

            // The player is prepared before currentItem changes, so the EPG code still sees the
            // old channel until the next line.
            preparePlayer(url);
            currentItem = chan;
            nowPlayingName.setText(chan.name);
            channelFullName.setText(chan.number + ". " + chan.name);

            try {
                com.squareup.picasso.RequestCreator request = null;
                if (chan.logoUrl.isEmpty()) {
                    request = com.squareup.picasso.Picasso.with(this).load(R.drawable.placefinal2);
                } else {
                    request = com.squareup.picasso.Picasso.with(this).load(chan.logoUrl);
                    request.error(R.drawable.placefinal2);
                    request.placeholder(R.drawable.placefinal2);
                }
                request.into(channelFullLogo, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (autoStartPending) {
                showFullScreenPlayer();
            }

            // Example: an EPG fetched 200 s ago is 200,000 ms old and is reused, while one fetched
            // 301 s ago is loaded again.
            if ((null != chan.epgInfo) && ((System.currentTimeMillis() - chan.epgInfo.fetchedAt.getTime()) <= 300000L)) {
                // use existing epg (at most 5 mins old)
                updateEpgViews(chan.epgInfo);
            } else {
                // load a fresh EPG from server
                new Thread(new ExoSmartTvPlayerActivity.ProgramFetchTask(this, "" + chan.id, chan)).start();
            }

            try {
                // The ids reach PlayNotifyTask as channel id first, then genre id.
                new PlayNotifyTask().execute(chan.id, Integer.valueOf(chan.genreId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        autoStartPending = false;
    }

    /**
     * Second half of the temp-link path, called on the UI thread by ChannelLoaderTask with the
     * link it got. Any nonzero response code stops here with no playback; otherwise it plays like
     * playItem, but it always fetches a fresh EPG and leaves the name and logo views alone.
     */
    public void playChannel(Channel chan, String url) {
        if (ApiClient.responseCode != 0) {
            autoStartPending = false;
            return;
        }
        preparePlayer(url);
        currentItem = chan;
        if (autoStartPending) {
            showFullScreenPlayer();
        }

        new Thread(new ExoSmartTvPlayerActivity.ProgramFetchTask(this, "" + chan.id, chan)).start();

        try{
            new PlayNotifyTask().execute(chan.id, Integer.valueOf(chan.genreId));
        }catch (Exception e){
            e.printStackTrace();
        }

        autoStartPending = false;
    }

    public final void hideChannelEpg() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Steps back one entry in channelItems and plays it, and at index 0 it replays currentItem
     * instead. Both modes follow the same rule, and in full screen the info panel is kept up for
     * another 5 seconds.
     */
    public void playPreviousChannel() {
        try {
            Channel previousChannel = null;
            if (favouritesMode) {
                if (channelIndex - 1 >= 0) {
                    channelIndex--;
                    previousChannel = channelItems.get(channelIndex);
                } else {
                    previousChannel = currentItem;
                }
            } else {
                if (channelIndex - 1 >= 0) {
                    channelIndex--;
                    previousChannel = channelItems.get(channelIndex);
                } else {
                    previousChannel = currentItem;
                }
            }

            playItem(previousChannel);

            // In full screen a visible panel just gets a fresh timestamp, while a hidden one is
            // shown and a new 1-second polling chain is posted.
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    controlsDisappearTimer = false;
                    new Handler().postDelayed(controlsDisappearhideCallback, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // play next channel in current mode (favourite or normal)

    public void playNextChannel() {
        // At the end of channelItems this replays currentItem instead of wrapping to the start.
        try {
            Channel nextItem = null;
            if (favouritesMode) {
                // in favouritesMode mode
                if (channelIndex + 1 < channelItems.size()) {
                    channelIndex++;
                    nextItem = channelItems.get(channelIndex);
                } else {
                    nextItem = currentItem;
                }
            } else {
                // not in favouritesMode mode
                if (channelIndex + 1 < channelItems.size()) {
                    channelIndex++;
                    // Stepping onto the last loaded entry of a category that has more channels
                    // queues the following page. Example: with pageSize 14, totalCount 50 and 28
                    // loaded, moving to index 27 gives 28 / 14, page 2, and queueDownload receives
                    // 2 and 3 as start and count.
                    if ((channelItems.size() < selectedCategory.totalCount) && (1 + channelIndex == channelItems.size())) {
                        int page = (1 + channelIndex) / selectedCategory.pageSize;
                        queueDownload(selectedCategory, page, page + 1);
                    }
                    nextItem = channelItems.get(channelIndex);
                } else {
                    nextItem = currentItem;
                }
            }

            // Plays even when the index did not move, which prepares the current stream again.
            playItem(nextItem);

            // refresh controls: only if controls are shown
            if (controlsVisible) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    controlsDisappearTimer = false;
                    new Handler().postDelayed(controlsDisappearhideCallback, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop(false) comes before release; the null makes the next preparePlayer build a fresh player
     * with new listeners.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop(false);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the views, the list for the category named in the intent, and all the listeners.
        // The category position and name come from the intent extras catPos and catName, so
        // getExtras must not return null.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_smart_tv_player);
        try {
            topRelativeLayout    = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads through Glide; while it loads, or if it fails, the plain
            // setting colour is used instead.
            com.bumptech.glide.Glide.with(this).load(R.drawable.back15).into(new com.bumptech.glide.request.target.CustomTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                    topRelativeLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(ExoSmartTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(ExoSmartTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }catch (Exception e){
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // window flags
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HomeActivity.hideSystemUi(this);

        // general initializations
        skipNextSelect = false;
        pinItemIndex = 0;
        resumeAllowed = true;
        // The store must exist before refreshFavourites, which fills AppState.favouriteIds for the
        // list's favourite icons.
        favouriteDb = new FavouritesStore(this);
        favouritesMode = false;
        refreshFavourites("no");

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("StalkerProtocol", "metrics density: " + metrics.density);

        final WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = display.getDefaultDisplay().getHeight();
        Log.d("StalkerProtocol", "Height: " + screenHeight);
        // Heights close to standard ones snap to them: 1001 to 1399 become 1080 and 651 to 799
        // become 720. Example: 1032 becomes 1080, while 900 stays 900.
        if ((screenHeight > 1000) && (screenHeight < 1400)) {
            screenHeight = 1080;
        } else if ((screenHeight > 650) && (screenHeight < 800)) {
            screenHeight = 720;
        }


        screenWidth = display.getDefaultDisplay().getWidth();
        Log.d("StalkerProtocol", "Width: " + screenWidth);
        // Widths 1851 to 1999 become 1920 and 1201 to 1349 become 1280; all others stay as
        // measured.
        if ((screenWidth > 1850) && (screenWidth < 2000)) {
            screenWidth = 1920;
        } else if ((screenWidth > 1200) && (screenWidth < 1350)) {
            screenWidth = 1280;
        }

        // Starts the 5-second EPG loop. Its first pass runs after 1 second, by which time the
        // views below have been found.
        new Handler().postDelayed(epgUpdater, 1000);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        secondProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        secondProgressBar.setProgress(0);
        secondProgressBar.setMax(100);

        timeCalculator = new TimeCalculator();

        playerSurface = (SurfaceView) findViewById(R.id.surfaceView);
        Log.d("StalkerProtocol", "onCreate: " + (screenWidth * 9 / 16));
        currentProgramView = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        currentProgramDescView = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);

        channelFullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        // The EPG panel starts hidden and opens only through the info key.
        channelFullEpgLayout.setVisibility(View.GONE);

        channelList = (ListView) findViewById(R.id.chan_list);
        shortEpgList = (ListView) findViewById(R.id.short_epg);

        // list for live tv or favorites, or other categories
        TextView liveTvCategory = (TextView) findViewById(R.id.live_tv_cat);
        categoryPos = getIntent().getExtras().getInt("catPos", 0);
        categoryTitle = getIntent().getExtras().getString("catName");
        shortEpgAdapter = new ArrayAdapter<String>(this,
                R.layout.text_item15);
        shortEpgList.setAdapter(shortEpgAdapter);
        // The short EPG list cannot take focus, so the D-pad stays on the channel list.
        shortEpgList.setFocusable(false);

        nowPlayingName = (TextView) findViewById(R.id.viewing_channel_text);
        nowPlayingProgram = (TextView) findViewById(R.id.viewing_channel_program);
        nowPlayingDesc = (TextView) findViewById(R.id.viewing_channel_desc);

        timeshiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
        channelResolution = (TextView) findViewById(R.id.channel_resolution);
        categoryName = (TextView) findViewById(R.id.channels_full_category);
        currentProgramDuration = (TextView) findViewById(R.id.cur_prog_duration);

        channelInfoLayout = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        currentProgramTime = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramName = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTime = (TextView) findViewById(R.id.next_program_date_time);

        try {
            if (categoryTitle != null) {
                liveTvCategory.setText("TV - " + "Channels" + " - " + categoryTitle);
                categoryName.setText("Group  |  " + categoryTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView vodName = (TextView) findViewById(R.id.vod_name);
        ImageView vodLogo = (ImageView) findViewById(R.id.vod_logo);

        try {
            // The list is cleared first and then refilled from the chosen source.
            channelItems.clear();

            // Position 0 uses the first stored category.
            if (categoryPos == 0) {
                favouritesMode = false;
                // ALL categories category
                ChannelCategory allCategory = (ChannelCategory) AppState.getCategories().get(categoryPos);
                if (channelAdapter == null) {
                    channelAdapter = new ChannelAdapter(ExoSmartTvPlayerActivity.this);
                }
                channelAdapter.setCategory(allCategory);
                // A category with id * reads the shared AppState.allChannels instead of its own
                // channels.
                if (allCategory.id.equalsIgnoreCase("*")) {
                    if (AppState.allChannels.size() > 0)
                        channelItems.addAll(AppState.allChannels);
                } else if (allCategory.channels.size() > 0)
                    channelItems.addAll(allCategory.channels);

                // The first page is queued when fewer than a page of channels is held, or, for a
                // normal category, when its totalCount is 0. Example: with pageSize 14 and 5
                // channels held, queueDownload receives 0 and 1.
                if (allCategory.id.equalsIgnoreCase("*")) {
                    if (AppState.allChannels.size() < allCategory.pageSize)
                        queueDownload(allCategory, 0, 1);
                } else if ((allCategory.totalCount == 0) || (allCategory.channels.size() < allCategory.pageSize)) {
                    queueDownload(allCategory, 0, 1);
                }
                channelAdapter.notifyDataSetChanged();
                channelList.setAdapter(channelAdapter);

            } else if (categoryPos == 1) {
                try {
                    // Favourites mode fills channelItems from the store and shows them through
                    // ChannelListAdapter; ChannelAdapter and paging are not used.
                    favouritesMode = true;
                    channelList.setAdapter(null);
                    channelItems.clear();

                    if (favouriteDb != null) {
                        channelItems.addAll(favouriteDb.getChannels(AppConfig.portalPassword));
                        refreshFavourites("no");
                        favouriteAdapter = new ChannelListAdapter(ExoSmartTvPlayerActivity.this, R.layout.text_item4, channelItems);
                        favouriteAdapter.notifyDataSetChanged();
                        channelList.setAdapter(favouriteAdapter);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            } else {
                favouritesMode = false;
                // Positions from 2 up map to category pos - 1, since position 1 belongs to
                // favourites. Example: catPos 3 reads categories.get(2).
                ChannelCategory selected = (ChannelCategory) AppState.getCategories().get(categoryPos - 1);
                // A nonzero censored value leaves the list empty until the right pin is entered in
                // promptPinForCategory.
                if (selected.censored != 0) {
                    // category is protected by a pin
                    promptPinForCategory(selected);
                } else {
                    if (channelAdapter == null) {
                        channelAdapter = new ChannelAdapter(ExoSmartTvPlayerActivity.this);
                    }
                    channelAdapter.setCategory(selected);

                    if (selected.id.equalsIgnoreCase("*")) {
                        if (AppState.allChannels.size() > 0)
                            channelItems.addAll(AppState.allChannels);
                    } else if (selected.channels.size() > 0)
                        channelItems.addAll(selected.channels);

                    if (selected.id.equalsIgnoreCase("*")) {
                        if (AppState.allChannels.size() < selected.pageSize)
                            queueDownload(selected, 0, 1);
                    } else if ((selected.totalCount == 0) || (selected.channels.size() < selected.pageSize)) {
                        queueDownload(selected, 0, 1);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // OnClick listener
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // In full screen a list click only returns to the small player.
                    if (controlsVisible) {
                        showMiniPlayer();
                        return;
                    }
                    if (itemBusy) {
                        return;
                    }
                    Channel channel = channelItems.get(position);
                    channelIndex = position;
                    // The same channel is found by a matching number plus a name that contains the
                    // clicked one, or by names equal ignoring case; it is then not restarted.
                    if ((null != channel && null != currentItem) &&
                            (((currentItem.number != null && currentItem.number.equalsIgnoreCase(channel.number)) && currentItem.name.toLowerCase().contains(channel.name.toLowerCase())) ||
                            (currentItem.name.equalsIgnoreCase(channel.name)))) {
                        // same channel: switch to full screen when the player is ready
                        if (mediaPlayer.getPlaybackState() == Player.STATE_READY) {
                            showFullScreenPlayer();
                        }
                        return;
                    }

                    Channel item = channelItems.get(position);
                    // A locked channel stores its position, so the pin dialog knows which channel
                    // to play after a correct pin.
                    if (item.locked) {
                        pinItemIndex = position;
                        promptPinForItem();
                    } else {
                        playItem(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // show buttons on surface touch
        playerSurface.clearFocus();
        playerSurface.setFocusable(false);
        // Tapping the video toggles between full screen and the small box.
        playerSurface.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!controlsVisible) {
                            showFullScreenPlayer();
                        } else {
                            showMiniPlayer();
                        }
                    }
                }
        );

        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    Channel channel = channelItems.get(i);
                    focusedItem = channel;
                    // Each newly highlighted row starts its own thread for that channel's EPG, and
                    // whichever thread finishes last fills the short list.
                    new Thread(new ExoSmartTvPlayerActivity.ShortEpgFetchTask(ExoSmartTvPlayerActivity.this, "" + channel.id, channel)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The surface becomes visible one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerSurface.setVisibility(View.VISIBLE);
            }
        }, 1000);
        destroyed = false;

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // If either the status bar or the navigation bar comes back, both are hidden again
                // after 2 seconds.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // The system bars are visible: hide them again after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideSystemUi(ExoSmartTvPlayerActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Adds a page request unless an equal one is already queued, as DownloadItem.equals decides,
     * and then tries to start the queue. While a task runs that attempt does nothing and the item
     * waits its turn. A null category asks for the genre list.
     */
    public void queueDownload(ChannelCategory cat, int start, int count) {
        ExoSmartTvPlayerActivity.DownloadItem item = new ExoSmartTvPlayerActivity.DownloadItem(cat, start, count);
        // check if queue contains similar item
        boolean found = false;
        Iterator<DownloadItem> iter = downloadQueue.iterator();
        while (iter.hasNext()) {
            ExoSmartTvPlayerActivity.DownloadItem i = iter.next();
            if (i.equals(item)) {
                found = true;
                TextBuilder.logTwoValues("found same download item ", start, " ", count, "downloads");
                break;
            }
        }

        if (!found) {
            downloadQueue.add(item);
        }
        // Called even for a duplicate, so a queue with nothing running is started again.
        startCategoryDownload();
    }

    /**
     * Reloads AppState.favouriteIds from the store for the current portal password. Only the
     * string yes, ignoring case, also redraws the category list; onCreate passes no, which skips
     * that step before any adapter exists.
     */
    public final void refreshFavourites(String mustRefreshContent) {
        try {
            if (favouriteDb != null) {
                AppState.favouriteIds.clear();
                AppState.favouriteIds.addAll(favouriteDb.getIds(AppConfig.portalPassword));
            }
            if (mustRefreshContent.equalsIgnoreCase("yes")) {
                Log.d("StalkerProtocol", "updateFavouriteChIdsList: called... " + AppState.favouriteIds.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *****************************************************************************************
    // let's override player hardware keys
    // *****************************************************************************************

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Search is swallowed and never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        // Up and down change channel only in full screen; otherwise the key goes on to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && controlsVisible) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && controlsVisible) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // left and right keys keep their default handling
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

            // Back in full screen returns to the small player and is consumed; otherwise it is
            // passed on to super.
            if (controlsVisible && keyCode == KeyEvent.KEYCODE_BACK) {
                showMiniPlayer();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            try {
                // The menu dialog is offered only in the small view and targets the highlighted
                // row. With no row selected the position is -1, Vector.get throws, and the catch
                // ends the handling.
                if (!controlsVisible && (channelList != null) && (channelItems != null)) {
                    Channel channel = channelItems.get(channelList.getSelectedItemPosition());
                    Dialog alert = new Dialog(this);

                    View eulaLayout = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null);
                    Button btnMovies = (Button) eulaLayout.findViewById(R.id.movies_button);
                    Button btnSeries = (Button) eulaLayout.findViewById(R.id.series_button);
                    Button btnCancel = (Button) eulaLayout.findViewById(R.id.cancel_button);
                    // The first button toggles the favourite, and its label shows the channel's
                    // current state in the store.
                    if (favouriteDb != null)
                        btnMovies.setText(favouriteDb.isFavourite(channel.id, AppConfig.portalPassword) ? "Remove From Favourites" : "Add To Favourites");
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.setContentView(eulaLayout);
                    alert.setCancelable(false);
                    try {
                        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    btnCancel.setOnClickListener(new ExoSmartTvDismissListener(this, alert));
                    btnMovies.setOnClickListener(new FavoriteToggleClickListener(this, channel, alert));
                    btnSeries.setOnClickListener(new ExoTvGuideListener(this, alert));
                    alert.show();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Menu is always consumed, whether or not the dialog opened.
            return true;
        } else if (keyCode == AppConfig.keyGuide) {
            // Request code 7 is what onActivityResult matches to play currentItem again when the
            // guide closes.
            Intent i = new Intent(this, TvGuideActivity.class);
            i.putExtra("currentChannelObj", focusedItem);
            startActivityForResult(i, 7);
        } else if (keyCode == AppConfig.keyInfo) {
            // Info acts only in full screen and cycles: with the info panel hidden it shows both
            // panels, with the info panel up and the EPG hidden it opens the EPG, and with both up
            // it hides both.
            if (controlsVisible) {
                boolean showEpg = true;
                if (channelInfoLayout.getVisibility() == View.GONE) {
                    channelInfoLayout.setVisibility(View.VISIBLE);
                } else if (channelFullEpgLayout == null || channelFullEpgLayout.getVisibility() != View.GONE) {
                    channelInfoLayout.setVisibility(View.GONE);
                    hideChannelEpg();
                    showEpg = false;
                }
                if (showEpg) {
                    if (channelFullEpgLayout != null) channelFullEpgLayout.setVisibility(View.VISIBLE);
                    // Setting the flag stops the hide polling, so the panels stay up until another
                    // action.
                    controlsDisappearTimer = true;
                }
            }
        } else if (keyCode == AppConfig.keyFavourite) {
            try {
                if ((channelList != null) && (channelItems != null)) {
                    // The highlighted row is read first even in full screen, so with no row
                    // selected the key does nothing in either mode.
                    Channel chan = channelItems.get(channelList.getSelectedItemPosition());

                    if (chan != null) {
                        if (controlsVisible) {
                            // In full screen the playing channel is used instead of the
                            // highlighted row.
                            Channel p = currentItem;
                            if (p != null) {
                                if (!favouritesMode) {
                                    if (favouriteDb != null) {
                                        if (favouriteDb.isFavourite(p.id, AppConfig.portalPassword)) {
                                            Toast toast = Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG);
                                            toast.show();
                                        } else {
                                            favouriteDb.add(p, AppConfig.portalPassword);
                                            Toast toast = Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } else {
                                    // In favourites mode the key removes the channel and reloads
                                    // channelItems from the store, so the list drops it.
                                    try {
                                        if (favouriteDb != null) {
                                            favouriteDb.remove(p, AppConfig.portalPassword);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                            channelItems.clear();
                                            channelItems.addAll(favouriteDb.getChannels(AppConfig.portalPassword));
                                            favouriteAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        else {
                            Channel p = chan;
                            if (!favouritesMode) {
                                if (favouriteDb != null) {
                                    if (favouriteDb.isFavourite(p.id, AppConfig.portalPassword)) {
                                        Toast toast = Toast.makeText(this, "Already In Favorites.", Toast.LENGTH_LONG);
                                        toast.show();
                                    } else {
                                        favouriteDb.add(p, AppConfig.portalPassword);
                                        Toast toast = Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            } else {
                                try {
                                    if (favouriteDb != null) {
                                        favouriteDb.remove(p, AppConfig.portalPassword);
                                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        channelItems.clear();
                                        channelItems.addAll(favouriteDb.getChannels(AppConfig.portalPassword));
                                        favouriteAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == AppConfig.keyChannelUp && controlsVisible) {
            // Channel up and down keys from AppConfig work only in full screen, like the arrow
            // keys.
            playNextChannel();
        } else if (keyCode == AppConfig.keyChannelDown && controlsVisible) {
            playPreviousChannel();
        }

        // Keys not consumed above, including those just handled, still reach super.
        return super.onKeyDown(keyCode, event);
    }

    // *****************************************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 with no categories stored queues a genre download. Request 7 follows the TV
        // guide, whose launch paused this screen and released the player, so the gate is opened
        // again and currentItem replayed.
        TextBuilder.logTwoValues("onActivityResult req=", requestCode, ", res=", resultCode, "StalkerProtocol");
        switch (requestCode) {
            case 100:
                if (AppState.getCategories().isEmpty()) {
                    queueDownload(null, 0, 1);
                }
                break;
            case 7:
                resumeAllowed = true;
                playItem(currentItem);
                break;
            default:
                break;
        }
    }

    /**
     * Stretches the surface to fill its parent, moves focus to it and enters full-screen mode,
     * showing the info panel with a fresh 5-second timeout.
     */
    public void showFullScreenPlayer() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) playerSurface.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = (0);
        params.topMargin = (0);
        params.rightMargin = (0);
        playerSurface.setLayoutParams(params);

        playerSurface.setFocusable(true);
        playerSurface.requestFocus();

        // show appropriate controls
        controlsVisible = true;
        // If the panel is already up only the timestamp is renewed, so no second polling chain
        // starts.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsDisappearTimer = false;
            new Handler().postDelayed(controlsDisappearhideCallback, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Asks for the pin before showing a censored category. An empty or blank entry or a wrong pin
     * only raises a toast and keeps the dialog open; a match with ApiClient.lockPin fills the list
     * as onCreate does for an open category and closes the dialog.
     */
    public void promptPinForCategory(final ChannelCategory selected) {
        try {

            final Dialog alert = new Dialog(this);

            LayoutInflater adbInflater = getLayoutInflater();
            View eulaLayout = adbInflater.inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) eulaLayout.findViewById(R.id.lock_et);
            Button btnOk = (Button) eulaLayout.findViewById(R.id.lock_ok_button);
            Button btnCancel = (Button) eulaLayout.findViewById(R.id.lock_cancel_button);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setContentView(eulaLayout);
            try {
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextBuilder.matchesText(pinField, "") || TextBuilder.isBlank(pinField)) {
                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (!TextBuilder.matchesText(pinField, ApiClient.lockPin)) {
                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    } else {
                        if (channelAdapter == null) {
                            channelAdapter = new ChannelAdapter(ExoSmartTvPlayerActivity.this);
                        }
                        channelAdapter.setCategory(selected);

                        // channelItems is appended to, not cleared; onCreate cleared it before
                        // calling here.
                        if (selected.id.equalsIgnoreCase("*")) {
                            if ((selected != null) && AppState.allChannels.size() > 0)
                                channelItems.addAll(AppState.allChannels);
                        } else {
                            if ((selected != null) && selected.channels.size() > 0)
                                channelItems.addAll(selected.channels);
                        }

                        if (selected.id.equalsIgnoreCase("*")) {
                            if (AppState.allChannels.size() < selected.pageSize)
                                queueDownload(selected, 0, 1);
                        } else {
                            // not all items of the category are loaded yet
                            if ((selected.totalCount == 0) || (selected.channels.size() < selected.pageSize)) {
                                queueDownload(selected, 0, 1);
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.setAdapter(channelAdapter);
                        if (alert.isShowing()) {
                            alert.dismiss();
                        }
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
            alert.show();


        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the list view with the video in a fixed box, hides both panels and gives focus
     * back to the list.
     */
    public void showMiniPlayer() {
        if (skipNextSelect == false) {
            // Moves the list back to the playing position unless the one-shot skip flag is set.
            channelList.setSelection(channelIndex);
        }
        skipNextSelect = false;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) playerSurface.getLayoutParams();
        float density = metrics.density;
        // Sizes are dp scaled by density. Example: a density of 1.5 gives 780 by 439 px, with
        // margins of 1065 px on the left and 105 px on top.
        params.width = (int) ((520.0F * density));
        params.height = (int) (293.0F * density);
        params.leftMargin = (int) ((710.0F * density));
        params.topMargin = (int) (density * 70.0F);
        channelInfoLayout.setVisibility(View.GONE);
        hideChannelEpg();
        playerSurface.setLayoutParams(params);
        playerSurface.clearFocus();
        playerSurface.setFocusable(false);
        controlsVisible = false;
        channelList.requestFocus();
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Uses the same pin checks as the category prompt; a match plays the entry of channelItems at
     * pinItemIndex, the index stored when the locked row was clicked.
     */
    public void promptPinForItem() {
        try {

            final Dialog alert = new Dialog(this);

            LayoutInflater adbInflater = getLayoutInflater();
            View eulaLayout = adbInflater.inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) eulaLayout.findViewById(R.id.lock_et);
            Button btnOk = (Button) eulaLayout.findViewById(R.id.lock_ok_button);
            Button btnCancel = (Button) eulaLayout.findViewById(R.id.lock_cancel_button);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setContentView(eulaLayout);
            try {
                alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextBuilder.matchesText(pinField, "") || TextBuilder.isBlank(pinField)) {
                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (!TextBuilder.matchesText(pinField, ApiClient.lockPin)) {
                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    } else {
                        Channel channel = channelItems.get(pinItemIndex);
                        playItem(channel);

                        if (alert.isShowing()) {
                            alert.dismiss();
                        }
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
            alert.show();


        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the player once, with adaptive track selection and the event and video listeners,
     * then on every call stops it and prepares a new source for url. The source type comes from
     * the URL, and preparing happens only while resumeAllowed is true.
     */
    public final void preparePlayer(String url) {
        if (mediaPlayer == null) {
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();

            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl();
            com.google.android.exoplayer2.DefaultRenderersFactory renderersFactory = new com.google.android.exoplayer2.DefaultRenderersFactory(this, com.google.android.exoplayer2.DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            mediaPlayer = QueueHolder.newPlayer(this, renderersFactory, trackSelector, loadControl);
            mediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mediaPlayer.setVideoSurfaceView(playerSurface);
            ExoPlayerEventListener eventListener = new ExoPlayerEventListener(this);
            mediaPlayer.addListener(eventListener);
            mediaPlayer.addVideoListener(new StalkerPlayListener(this));
        }
        // Stopping first drops the previous stream before the new source is set.
        mediaPlayer.stop(false);

        DefaultBandwidthMeter originalBandwidthMeter = new DefaultBandwidthMeter();
        com.google.android.exoplayer2.upstream.DefaultDataSourceFactory stalkerDatasourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, originalBandwidthMeter,
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(this, "com.side.iboppside")));

        // The stream type is picked from the last path segment only, so a query string is ignored.
        // For a path ending in "/live/stream.m3u8?x=1" the segment is "stream.m3u8" and HLS is
        // used. Mixed case such as "M3u8" matches none of the tests and falls through to the
        // extractor source, as does a link with no path segment, such as an empty one.
        String mediaFormatString = String.valueOf(Uri.parse(url).getLastPathSegment());

        MediaSource mediaSource;
        // m3u8 or m3u gives HLS and mpd gives DASH, while anything else gets a progressive source
        // with the default extractors; every m3u8 name also passes the m3u test.
        if(mediaFormatString.contains("m3u8") || mediaFormatString.contains("m3u") || mediaFormatString.contains("M3U8") || mediaFormatString.contains("M3U")) {
            com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory hlsExtractor = new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(stalkerDatasourceFactory).setExtractorFactory(hlsExtractor).createMediaSource(Uri.parse(url));
        }
        else if(mediaFormatString.contains("mpd") || mediaFormatString.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(stalkerDatasourceFactory).createMediaSource(Uri.parse(url));
        }
        else {
            DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();
            com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy policy = new com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy();

            Uri ref = Uri.parse(url);
            mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                    stalkerDatasourceFactory, extractors).setLoadErrorHandlingPolicy(policy).setContinueLoadingCheckIntervalBytes(com.google.android.exoplayer2.source.ProgressiveMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES).createMediaSource(ref);

        }

        // While the gate is closed the stopped player gets no source, so nothing plays until a
        // later call.
        if(resumeAllowed) {
            // Preparing with position and state reset starts the new stream at its default
            // position.
            mediaPlayer.prepare(mediaSource, true, true);
            mediaPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so the self-posting EPG loop and any late refreshChannelList stop.
        destroyed = true;
        if (categoryTask != null) {
            // cancel(true) interrupts the task, and AsyncTask then skips onPostExecute, so the
            // queue does not advance after this.
            categoryTask.cancel(true);
        }
        categoryTask = null;
        if (playerThread != null && playerThread.isAlive()) {
            playerThread.stop();
        }
        playerThread = null;
        // Only currentItemRefresher is removed here; the EPG loop ends through destroyed.
        handler.removeCallbacks(currentItemRefresher);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // With the gate closed first, any playItem before onResume creates a player but
            // prepares no stream.
            resumeAllowed = false;
            releasePlayer();
            // The server is told that playback stopped, from a background task.
            new StopNotifyTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only reopens the gate; playback starts again through onActivityResult or a later channel
        // choice.
        resumeAllowed = true;
    }

    // requests the stream link of a channel, then starts playing it
    public class ChannelLoaderTask implements Runnable {
        /**
         * Link from the last createLink call; it stays empty when every attempt failed or the
         * profile check ended the loop.
         */
        public String link;
        public ExoSmartTvPlayerActivity activity;
        public String cmd;
        public Channel channel;

        public ChannelLoaderTask(ExoSmartTvPlayerActivity activity, String cmd, Channel channel) {
            this.activity = activity;
            this.cmd = cmd;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Runs off the UI thread; the network calls block here, and the result goes back
            // through runOnUiThread.
            link = "";
            boolean errorContinues = false;
            int forbiddenPageCounter = 0;
            do {
                // A session token is fetched when there is none, or when the last link request got
                // 403. A nonzero profile status, 2 included, stops the loop with an empty link,
                // which is still handed to playChannel.
                if (errorContinues || ApiSession.token == null) {
                    // The handshake result is kept in ApiSession.token and used by all later
                    // requests, including those of the other tasks.
                    String token = ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
                    int status = ApiClient.getProfile(ApiSession.portal, null, token, activity);
                    if (status == 2) {
                        break;
                    }
                    if (status != 0) {
                        break;
                    }
                }
                // createLink is called at most three times per pass while it returns an empty
                // string. Each loader counts its own tries.
                link = ApiClient.createLink(ApiSession.portal, null, ApiSession.token, cmd);
                int linkRetryCount = 1;
                while (link.isEmpty()) {
                    link = ApiClient.createLink(ApiSession.portal, null, ApiSession.token, cmd);
                    if (linkRetryCount > 1) {
                        break;
                    }
                    linkRetryCount++;
                }
                // A 403 after the link requests makes one more pass with a new handshake: the
                // first 403 gives 1 < 2 and repeats, while the second gives 2 < 2 and stops.
                errorContinues = ApiClient.responseCode == 403 && ++forbiddenPageCounter < 2;
            } while (errorContinues);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.playChannel(channel, link);
                }
            });
        }
    }

    // loads the EPG of the playing channel
    public class ProgramFetchTask implements Runnable {
        public ChannelEpg epg;
        public ExoSmartTvPlayerActivity activity;
        public String channelId;
        public Channel channel;

        public ProgramFetchTask(ExoSmartTvPlayerActivity activity, String channelId, Channel channel) {
            this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Runs on its own thread; a null EPG leaves the channel and the views unchanged.
            epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);
            if (epg == null) {
                return;
            }
            // The EPG is stored on the channel so that playItem can reuse it while its fetchedAt
            // is at most 300000 ms old.
            channel.epgInfo = epg;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExoSmartTvPlayerActivity.this.updateEpgViews(epg);
                }
            });
        }
    }

    // loads the EPG of the selected channel for the short EPG list
    public class ShortEpgFetchTask implements Runnable {
        public ChannelEpg epg;
        public ExoSmartTvPlayerActivity activity;
        public String channelId;
        public Channel channel;

        public ShortEpgFetchTask(ExoSmartTvPlayerActivity activity, String channelId, Channel channel) {
            this.activity = activity;
            this.channelId = channelId;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Same fetch as ProgramFetchTask, but the result feeds only the short list; it still
            // replaces channel.epgInfo, which playItem may then reuse.
            epg = ApiClient.fetchEpg(ApiSession.portal, null, ApiSession.token, channelId);
            if (epg == null) {
                return;
            }
            channel.epgInfo = epg;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExoSmartTvPlayerActivity.this.updateShortEpg(epg);
                }
            });
        }
    }

    // *** categories download ***
    public class CategoryLoadTask extends AsyncTask<String, String, String> {

        /**
         * Checked only at the end of each pass of the retry loop; startCategoryDownload sets it on
         * the previous task.
         */
        public boolean cancelled;
        public ExoSmartTvPlayerActivity activity;
        public int start;
        public int count;
        public ChannelCategory category;

        public CategoryLoadTask(ExoSmartTvPlayerActivity activity, ChannelCategory category, int start, int count) {
            this.activity = activity;
            this.start = start;
            this.count = count;
            this.category = category;
        }

        @Override
        protected String doInBackground(String... args) {
            activity.downloadRunning = true;

            boolean errorContinues = false;
            int forbiddenPageCounter = 0;
            do {
                // A nonzero profile status, 2 included, returns early; onPostExecute still runs,
                // so the queue advances.
                if (errorContinues || ApiSession.token == null) {
                    String token = ApiSession.token = ApiClient.handshake(ApiSession.portal, null);
                    int status = ApiClient.getProfile(ApiSession.portal, null, token, activity);
                    if (status == 2) {
                        return null;
                    }
                    if (status != 0) {
                        return null;
                    }
                }

                // With a category, one page is loaded; errorContinues stays false on this path, so
                // the loop runs once.
                if (category != null) {
                    // load channels based on given category
                    Vector<Channel> channels =
                            ApiClient.getChannels(ApiSession.portal, null, ApiSession.token,
                                    category, start, count);

                    // Empty results are retried: pageRetryCount going from 1 to 4 allows four more
                    // calls, five in all, before an empty page is accepted.
                    pageRetryCount = 1;
                    while (channels.isEmpty()) {
                        channels =
                                ApiClient.getChannels(ApiSession.portal, null, ApiSession.token,
                                        category, start, count);
                        if (pageRetryCount > 3) {
                            break;
                        }
                        pageRetryCount++;
                    }

                    // Loaded channels are appended to channelItems, and a category titled ALL,
                    // ignoring case, also adds them to AppState.allChannels.
                    channelItems.addAll(channels);
                    if (category.title.equalsIgnoreCase("ALL"))
                        AppState.addAllChannels(channels);
                } else {
                    final Vector<ChannelCategory> cats =
                            ApiClient.getGenres(ApiSession.portal, null, ApiSession.token);

                    // A 403 on the genre request allows two more passes with a new handshake:
                    // counters 1 and 2 repeat, and 3 stops.
                    if (ApiClient.responseCode == 403 && ++forbiddenPageCounter < 3) {
                        errorContinues = true;
                    } else {
                        errorContinues = false;
                    }

                    // Once genres arrive they are stored, and the first genre's page is loaded
                    // under the same five-call limit and added to AppState.allChannels, which ends
                    // the task.
                    if (!cats.isEmpty()) {
                        // channel categories download
                        AppState.setCategories(cats, ExoSmartTvPlayerActivity.this);
                        publishProgress(args);

                        // download first category
                        Vector<Channel> channels =
                                ApiClient.getChannels(ApiSession.portal, null, ApiSession.token,
                                        cats.get(0), start, count);

                        firstGenreRetryCount = 1;
                        while (channels.isEmpty()) {
                            channels =
                                    ApiClient.getChannels(ApiSession.portal, null, ApiSession.token,
                                            cats.get(0), start, count);
                            if (firstGenreRetryCount > 3) {
                                break;
                            }
                            firstGenreRetryCount++;
                        }

                        channelItems.addAll(channels);
                        AppState.addAllChannels(channels);
                        return null;
                    }
                }
            } while (errorContinues && !cancelled);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Always hands back to the UI thread with this task's category, even after an early
            // return or an empty result.
            activity.refreshChannelList(category);
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    // to refresh list after loading
    public class ChannelAdapter extends BaseAdapter {

        /**
         * Category whose rows are drawn; a category with id * draws from AppState.allChannels.
         */
        public ChannelCategory category;

        public int lastPosition = -1;

        public LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Also updates the activity's selectedCategory, which playNextChannel reads for paging.
         */
        public void setCategory(ChannelCategory category) {
            this.category = category;
            selectedCategory = category;
        }

        @Override
        public int getCount() {
            // The row count is the category's full total, not the loaded count, so unloaded rows
            // exist and start page downloads when drawn.
            return category.totalCount;
        }

        @Override
        public long getItemId(int i) {
            // Records the last position asked for and uses the position itself as the id.
            lastPosition = i;
            return i;
        }

        @Override
        public Object getItem(int i) {
            if (i < 0) return null;
            if (category.id.equalsIgnoreCase("*")) {
                if (i < AppState.allChannels.size()) {
                    return AppState.allChannels.get(i);
                } else if (i >= category.totalCount) {
                    return AppState.allChannels.get(i);
                }
            } else {
                if (i < category.channels.size()) {
                    return category.channels.get(i);
                } else if (i >= category.totalCount) {
                    return category.channels.get(i);
                }
            }
            // item not loaded yet, download its page
            int page = i / category.pageSize;
            // Asking for an unloaded row queues its page and returns null. Example: pageSize 14
            // and row 30 give page 2, queued as start 2 and count 3.
            queueDownload(category, page, page + 1);
            return null;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null)
                view = inflater.inflate(R.layout.text_item4, parent, false);

            final TextView title = (TextView) view.findViewById(R.id.chan_name);
            TextView chanNb = (TextView) view.findViewById(R.id.chan_number);
            ImageView logo = (ImageView) view.findViewById(R.id.chan_logo);
            ImageView timeshift = (ImageView) view.findViewById(R.id.timeshift_clock);
            ImageView locked = (ImageView) view.findViewById(R.id.movie_lock);
            ImageView favourite = (ImageView) view.findViewById(R.id.fav_icon);

            // A loaded row is drawn in full, while an unloaded one queues its page and shows
            // Loading... in its title.
            if (category.id.equalsIgnoreCase("*")) {
                // only handle case when not initiating download
                if ((i < AppState.allChannels.size()) || (i >= category.totalCount)) {
                    Channel channel = AppState.allChannels.get(i);
                    title.setText(channel.name);

                    if (null != channel.number && !channel.number.isEmpty()) {
                        chanNb.setVisibility(View.VISIBLE);
                        chanNb.setText(channel.number);
                    } else {
                        chanNb.setVisibility(View.GONE);
                    }

                    if (!channel.archive.equals("0")) {
                        timeshift.setVisibility(View.VISIBLE);
                    } else {
                        timeshift.setVisibility(View.GONE);
                    }

                    try {
                        com.squareup.picasso.RequestCreator request = null;
                        if (channel.logoUrl.isEmpty()) {
                            request = com.squareup.picasso.Picasso.with(ExoSmartTvPlayerActivity.this).load(R.drawable.placefinal2);
                        } else {
                            request = com.squareup.picasso.Picasso.with(ExoSmartTvPlayerActivity.this).load(channel.logoUrl);
                            request.error(R.drawable.placefinal2);
                        }
                        request.into(logo, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (channel.locked) {
                        locked.setVisibility(View.VISIBLE);
                    } else {
                        locked.setVisibility(View.GONE);
                    }

                    // The favourite icon shows only for ids in AppState.favouriteIds, which
                    // refreshFavourites reloads.
                    if ((null != favouriteDb) && (null != AppState.favouriteIds) && (!AppState.favouriteIds.isEmpty()) && AppState.favouriteIds.contains(channel.id)) {
                        favourite.setVisibility(View.VISIBLE);
                    } else {
                        favourite.setVisibility(View.GONE);
                    }
                } else {
                    // missing items outside of available page. Start download
                    int page = i / category.pageSize;
                    // The page follows from the position: row 20 with pageSize 14 is page 1.
                    queueDownload(category, page, page + 1);

                    title.setText("Loading...");
                }
            } else {
                // A normal category is drawn the same way from its own channels.
                if ((i < category.channels.size()) || (i >= category.totalCount)) {
                    // only handle case when not initiating download
                    Channel channel = category.channels.get(i);
                    title.setText(channel.name);

                    if (null != channel.number && !channel.number.isEmpty()) {
                        chanNb.setVisibility(View.VISIBLE);
                        chanNb.setText(channel.number);
                    } else {
                        chanNb.setVisibility(View.GONE);
                    }

                    if (!channel.archive.equals("0")) {
                        timeshift.setVisibility(View.VISIBLE);
                    } else {
                        timeshift.setVisibility(View.GONE);
                    }

                    try {
                        com.squareup.picasso.RequestCreator request = null;
                        if (channel.logoUrl.isEmpty()) {
                            request = com.squareup.picasso.Picasso.with(ExoSmartTvPlayerActivity.this).load(R.drawable.placefinal2);
                        } else {
                            request = com.squareup.picasso.Picasso.with(ExoSmartTvPlayerActivity.this).load(channel.logoUrl);
                            request.error(R.drawable.placefinal2);
                        }
                        request.into(logo, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (channel.locked) {
                        locked.setVisibility(View.VISIBLE);
                    } else {
                        locked.setVisibility(View.GONE);
                    }

                    if ((null != favouriteDb) && (null != AppState.favouriteIds) && (!AppState.favouriteIds.isEmpty()) && AppState.favouriteIds.contains(channel.id)) {
                        favourite.setVisibility(View.VISIBLE);
                    } else {
                        favourite.setVisibility(View.GONE);
                    }
                } else {
                    // missing items outside of available page. Start download
                    int page = i / category.pageSize;
                    queueDownload(category, page, page + 1);
                    title.setText("Loading...");
                }
            }
            return view;
        }
    }

    public class DownloadItem {
        /**
         * A null category stands for the genre request rather than a category page.
         */
        public ChannelCategory category;
        /**
         * Passed to ApiClient.getChannels as given; the paging callers put a page number here and
         * that number plus one in count.
         */
        public int start;
        public int count;

        public DownloadItem(ChannelCategory category, int start, int count) {
            this.category = category;
            this.start = start;
            this.count = count;
        }

        @Override
        public boolean equals(Object obj) {
            // Two genre requests match whatever their numbers, while category requests match on id
            // ignoring case plus equal start and count.
            if (obj instanceof ExoSmartTvPlayerActivity.DownloadItem) {
                ExoSmartTvPlayerActivity.DownloadItem other = (ExoSmartTvPlayerActivity.DownloadItem) obj;
                if (other.category == null && category == null)
                    return true;
                else if (other.category != null && category != null && other.category.id.equalsIgnoreCase(category.id)) {
                    if (other.start == start && other.count == count) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    // tells the server that playback stopped
    public class StopNotifyTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... ids) {
            try {
                // Errors are only logged, and nothing waits for the result.
                ApiClient.sendStopStats(ApiSession.portal, null, ApiSession.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    // reports the played channel to the server
    public class PlayNotifyTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... ids) {
            try {
                // ids[0] is the channel id and ids[1] the genre id, in the order playItem and
                // playChannel pass them.
                ApiClient.setPlayedChannel(ApiSession.portal, null, ApiSession.token, ids[0].intValue(), ids[1].intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    // Set and read by the dialog listeners and the player listener.
    public String lastChannelName;
    public String lastChannelId;
    public String resolutionText;
    public boolean isDialogShowing;
    public boolean tvGuideDisabled;
}
