/*
 * Plays one stream URL full screen in an IjkVideoView and drives it from remote keys and touch.
 * onCreate reads the URL and optional series data from the intent, calls playChannel and starts a
 * 500 ms progress loop on the shared handler. onPrepared starts playback and seeks, an info
 * listener records the audio tracks once a frame renders, and onCompletion either reopens the same
 * stream after an error or resolves the next series entry. The flags playbackFailed, retrying,
 * retryPending and resumeFromSaved carry state between onError, onCompletion, onPrepared and the
 * audio-track menu, so the order those callbacks fire in matters. Left/right keys build up a seek
 * offset that seekDismissRunnable applies once the keys go quiet, and background tasks report play
 * and stop events to the API.
 */
package com.telbetor.cyvato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.cyvato.ui.TimeCalculator;
import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;

import com.shtv.familys23.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class PlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "PlayerActivity";

    public IjkVideoView videoView;
    public String channelName;
    public ImageView playButton;
    public SeekBar progressBar;
    public TextView currentTimeLabel, totalTimeLabel;
    public LinearLayout controlsLayout, seekLayout;
    public TimeCalculator timeFormatter;
    /**
     * Created with the activity on the main thread, so the hide-controls timer and the progress
     * loop posted here run on the UI thread; cancelHideControls can only remove posts made through
     * this instance.
     */
    public Handler handler = new Handler();
    public MediaController mediaController;

    /**
     * backwardSeconds and forwardSeconds hold the pending seek offset in seconds while the seek
     * overlay is up, with backward kept negative; selectedTrack and resumePosition carry the audio
     * menu's choice and the playback position into onPrepared; episodePosition is the index into
     * seriesUrls of the current entry.
     */
    public int backwardSeconds, forwardSeconds, selectedTrack, resumePosition, episodePosition;
    /**
     * seekingForward and seekingBackward are the direction of the pending seek, and each key
     * handler sets one and clears the other; resumeFromSaved marks a stream reopened by an
     * audio-track switch.
     */
    public boolean seekingForward, resumeFromSaved, seekingBackward;
    /**
     * Set when seekDismissRunnable applies the seek, which ends its polling chain; cleared each
     * time the seek overlay is opened.
     */
    public boolean seekUiDismissed;
    /**
     * uptimeMillis of the last left/right press, checked by seekDismissRunnable against its 2
     * second quiet period.
     */
    public long lastTouchTime;
    public Dialog introDialog;
    // Audio tracks
    public TextView seekText;
    public ImageView seekIcon;
    /**
     * Languages of the audio tracks found at the last rendering start, in track order; the menu
     * adapter shows this list, and it is cleared and refilled on each rendering start.
     */
    public ArrayList<String> audioLanguages = new ArrayList<>();
    /**
     * Maps each audio language to its index in the player's track list; when two tracks share a
     * language the later index wins, so both menu rows select that track.
     */
    public HashMap<String, Integer> trackIndexByLanguage = new HashMap<>();
    public IjkMediaPlayer ijkPlayer;

    /**
     * Entries passed together with cmd to ResolveUrlTask when a stream completes; filled from the
     * "series" extra.
     */
    public List<String> seriesUrls = new ArrayList<>();
    public String cmd = "";
    /**
     * errorRetryCount counts reopen attempts since the last successful rendering start, and
     * onError allows at most two.
     */
    public int errorRetryCount = 0;
    /**
     * True once the current stream has rendered a frame; only then does onError allow a reopen.
     */
    public boolean retrying = false;
    /**
     * Tells onCompletion to reopen the same stream instead of treating it as finished.
     */
    public boolean retryPending=false;
    /**
     * lastPosition is the last non-zero position seen by the progress loop; onCompletion copies it
     * to savedPosition before a retry so onPrepared can seek back there.
     */
    public int lastPosition=0,savedPosition=0;
    /**
     * True for streams opened from onCreate or ResolveUrlTask, which start from the beginning;
     * false for retries, which resume at savedPosition.
     */
    public boolean isChannelMode = false;
    /**
     * Set in onDestroy so progressRunnable stops posting itself again.
     */
    public boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Log.d(TAG, "onCreate: "+"playeractivity...");
        //show dialog for player information only once
        SharedPreferences pref = getSharedPreferences("playerintro", 0); // 0 - for private mode
        // The intro dialog shows only while the stored flag is not "yes"; the flag is written
        // right after showing it, so later launches skip it however this one is dismissed.
        String check = pref.getString("playerinfois", "");
        if (!check.equals("yes")) {
            introDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            introDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            introDialog.setContentView(R.layout.player_intro_dialog_layout);
            introDialog.setCancelable(true);
            Button okBtn = (Button) introDialog.findViewById(R.id.ok_button);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (introDialog != null && introDialog.isShowing()) {
                        introDialog.dismiss();
                    }
                }
            });
            try {
                // Wrapped so a failure to set the transparent background does not stop the dialog
                // from showing.
                introDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            introDialog.show();

            //storing string in sharedpref
            pref = getSharedPreferences("playerintro", 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("playerinfois", "yes");
            // commit writes synchronously, so the flag is stored before the rest of the setup
            // runs.
            editor.commit(); // commit changes
        }

        seekLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        seekIcon = (ImageView) findViewById(R.id.for_back_iv);
        // The overlay starts hidden; the left/right key handlers use its visibility to tell a
        // first press from a repeated one.
        seekLayout.setVisibility(View.GONE);
        seekText = (TextView) findViewById(R.id.sec_forward);
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;

        errorRetryCount = 0;
        retryPending = false;
        retrying = false;
        // Hides the system bars through HomeActivity; the same call follows nearly every key,
        // touch and player event so the bars stay hidden.
        onUserActivity();

        videoView = (IjkVideoView) findViewById(R.id.movie);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The stored screen size is multiplied by the display density, so HomeActivity's values
        // act as density-independent units; for example 960 wide at density 2.0 gives 1920 pixels.
        layoutParams.width = (int) (HomeActivity.screenWidth * metrics.density);
        layoutParams.height = (int) (HomeActivity.screenHeight * metrics.density);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoView.setLayoutParams(layoutParams);

        try {
            // getExtras returns null when the intent has no extras; the catch then skips all three
            // optional values, so cmd and seriesUrls stay empty and onCompletion never advances to
            // another entry.
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("series")) {
                seriesUrls = getIntent().getExtras().getStringArrayList("series");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a field because retries, the audio-track switch and ResolveUrlTask all reopen
        // from url.
        url = getIntent().getStringExtra("url");
        videoId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        channelName = getIntent().getStringExtra("name");

        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnPly);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        progressBar.setOnSeekBarChangeListener(this);
        timeFormatter = new TimeCalculator();


        // No MediaController is attached; the activity's own controls layout and key handlers take
        // its place.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();
        // Both listeners return false so the event still gets the view's normal handling; they
        // only re-hide the system bars.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                onUserActivity();
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onUserActivity();
                return false;
            }
        });

        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                onUserActivity();
            }
        });
        // Opened in channel mode, so onPrepared starts from the beginning rather than from
        // savedPosition.
        playChannel(url, true);

        playButton.setImageResource(R.drawable.pause_button_white);
        progressBar.setProgress(0);
        // A max of 100 matches the percentage from computeProgress.
        progressBar.setMax(100);
        // Starts the 500 ms loop that updates the labels, the progress bar and lastPosition until
        // onDestroy.
        startProgressUpdates();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Detect when the navigation or status bars become visible
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Navigation bar or status bar is now visible,
                    // so hide them again
                    onUserActivity();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

        // Kept unfocusable so D-pad focus does not land on the bar.
        progressBar.setFocusable(false);
        try {
            // Reports the start of playback with the video id and URL on a background thread;
            // failures are only logged.
            new PlaybackStartTask().execute(String.valueOf(videoId), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: "+videoView.getCurrentPosition());
        playbackFailed=true;
        if (!retrying){
            playbackFailed=true;
            retryPending=false;
        }else {
            if (errorRetryCount < 2) {
                // Retry playback and increment errorRetryCount
                playbackFailed=false;
                retryPending=true;
                errorRetryCount++;
            } else {
                // Show error message if retry fails
                retryPending=false;
                playbackFailed=true;
            }
        }
        if (playbackFailed){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Under Maintenance. Please Try Later.");
            // The listener is empty, so OK only closes the alert.
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            builder.setPositiveButton("OK", onClickListener);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        onUserActivity();
        return false;
    }

    public void onUserActivity() {
        HomeActivity.hideSystemUi(this);
    }

    public boolean playbackFailed;
    public String url;
    /**
     * Reopens the current url with isChannel false, so onPrepared seeks back to savedPosition;
     * onCompletion runs it when a retry is pending.
     */
    public Runnable retryPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(url, false);
        }
    };

    public int videoId = 0;

    /**
     * Opens url in the video view with fixed request headers and resets the per-stream flags;
     * isChannel decides whether onPrepared starts from zero or from savedPosition. Preparation is
     * asynchronous, so the prepared, error and completion listeners set in onCreate carry on from
     * here.
     */
    public void playChannel(String url, boolean isChannel) {
        try {
            Log.d(TAG, "playChannel: "+isChannel);
            // Every new stream starts with retries off until its first frame renders, and without
            // the audio switch's resume point, which only the switch (reopening the stream) uses.
            playbackFailed=false;
            retrying=false;
            resumeFromSaved=false;
            isChannelMode=isChannel;
            Map<String, String> headers = new HashMap<>();
            // The audio switch in onKeyDown builds the same header pair, so both places must
            // change together.
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            // Created once; its show is overridden to hide, so it never appears on screen.
            if (mediaController == null) {
                mediaController = new MediaController(PlayerActivity.this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mediaController.hide();
            }
            videoView.setAspectRatio(0);
            videoView.setVideoURI(Uri.parse(url), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.series_episode_listview, null);
            ListView listview = (ListView) convertView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(convertView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter wraps audioLanguages itself, so the picker shows what the last rendering
            // start collected and is empty until a frame has rendered.
            listview.setAdapter(new AudioTrackAdapter(PlayerActivity.this, R.layout.series_episode_listitems, audioLanguages));

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    try {
                        // The switch reopens the same url: position and track index are stored
                        // first, and resumeFromSaved tells onPrepared to seek back to
                        // resumePosition and the info listener to select selectedTrack once the
                        // new stream renders. playChannel is not used because it clears
                        // resumeFromSaved.
                        resumePosition = videoView.getCurrentPosition();
                        resumeFromSaved = true;
                        selectedTrack = trackIndexByLanguage.get(audioLanguages.get(position));
                        videoView.stopPlayback();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        // NOTE: Set VideoUrl Here
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(url), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialog.cancel();
                }
            });
            dialog.show();
            onUserActivity();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("Bala", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Play/pause toggles on key down; onKeyUp for the same key shows the controls.
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left clears any pending forward offset and adds another -10 seconds; the preview
            // adds the offset to the current position and shows 0:00 once that would pass the
            // start. For example, at 25,000 ms three presses give -30 and 25,000 - 30,000 =
            // -5,000, so the preview reads 0:00.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                backwardSeconds = backwardSeconds - 10;

                long resultPosition = (long) videoView.getCurrentPosition() + backwardSeconds*1000;
                if (resultPosition > 0) {
                    seekText.setText(timeFormatter.milliSecondsToTimer(resultPosition) + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                } else {
                    seekText.setText("0:00" + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                }
                if (seekIcon != null)
                    seekIcon.setBackgroundResource(R.drawable.fast_backward_arrows);
            } else {
                // First press: opens the overlay and starts seekDismissRunnable's one-second
                // polling, which applies the seek after two quiet seconds.
                seekUiDismissed = false;
                new Handler().postDelayed(seekDismissRunnable, 1000);
                lastTouchTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);

                backwardSeconds = backwardSeconds - 10;

                long resultPosition = (long) videoView.getCurrentPosition()+ backwardSeconds*1000;
                if (resultPosition > 0) {
                    seekText.setText(timeFormatter.milliSecondsToTimer(resultPosition) + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                } else {
                    seekText.setText("0:00" + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                }
                if (seekIcon != null)
                    seekIcon.setBackgroundResource(R.drawable.fast_backward_arrows);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right mirrors left: the backward offset is cleared and forwardSeconds grows by 10
            // per press, with the preview capped at the duration; 50,000 ms into a 60,000 ms
            // stream, two presses preview 60,000 ms rather than 70,000.
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            if (seekLayout.getVisibility() == View.VISIBLE) {
                lastTouchTime = SystemClock.uptimeMillis();
                forwardSeconds = forwardSeconds + 10;
                long resultPosition = (long) videoView.getCurrentPosition() + forwardSeconds*1000;
                if (resultPosition <= videoView.getDuration()) {
                    seekText.setText(timeFormatter.milliSecondsToTimer(resultPosition) + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                } else {
                    seekText.setText(timeFormatter.milliSecondsToTimer(videoView.getDuration()) + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                }
                if (seekIcon != null)
                    seekIcon.setBackgroundResource(R.drawable.fast_forward_arrows);
            } else {
                seekUiDismissed = false;
                // The new Handler is created on the thread running onKeyDown, the main thread, so
                // the check runs there one second later.
                new Handler().postDelayed(seekDismissRunnable, 1000);
                lastTouchTime = SystemClock.uptimeMillis();
                seekLayout.setVisibility(View.VISIBLE);
                forwardSeconds = forwardSeconds + 10;
                long resultPosition = (long) videoView.getCurrentPosition() + forwardSeconds*1000;
                if (resultPosition <= videoView.getDuration()) {
                    seekText.setText(timeFormatter.milliSecondsToTimer(resultPosition) + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                } else {
                    seekText.setText(timeFormatter.milliSecondsToTimer(videoView.getDuration()) + " / " + timeFormatter.milliSecondsToTimer(videoView.getDuration()));
                }
                if (seekIcon != null)
                    seekIcon.setBackgroundResource(R.drawable.fast_forward_arrows);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Polls once a second while the overlay is up. When more than 2000 ms have passed since the
     * last left/right press, it applies the offset clamped to the range from 0 to the duration,
     * resets all seek state, hides the overlay and shows the controls. The first poll comes one
     * second after the first press, so the seek lands between two and three seconds after the last
     * press.
     */
    public Runnable seekDismissRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Apply the accumulated seek once no key was pressed for 2 seconds
                long elapsed = SystemClock.uptimeMillis() - lastTouchTime;
                if (elapsed > 2000) {
                    seekUiDismissed = true;
                    if (seekText != null) {
                        if (seekingForward && videoView != null) {
                            int currentPos = videoView.getCurrentPosition();
                            if ((currentPos + forwardSeconds * 1000) <= videoView.getDuration()) {
                                // Converted to milliseconds in place; both offsets are reset to 0
                                // a few lines down, so the changed value is never read again.
                                forwardSeconds = forwardSeconds * 1000;
                                videoView.seekTo(currentPos + forwardSeconds);
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (seekingBackward && videoView != null) {
                            int currentPos = videoView.getCurrentPosition();
                            if ((currentPos + backwardSeconds * 1000) >= 0) {
                                backwardSeconds = backwardSeconds * 1000;
                                videoView.seekTo(currentPos + backwardSeconds);
                            } else {
                                videoView.seekTo(0);
                            }
                        }
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        seekLayout.setVisibility(View.GONE);
                        showControls();
                        scheduleHideControls();
                    }
                } else if (!seekUiDismissed) {
                    // Keeps polling only while the seek has not been applied; once seekUiDismissed
                    // is true the chain ends.
                    new Handler().postDelayed(this, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("Bala", "center button is pressed");
            showControls();
            scheduleHideControls();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only changes visibility when the controls are hidden, so repeated calls leave the layout
     * alone.
     */
    public void showControls() {

        if (controlsLayout.getVisibility() == View.GONE)
            controlsLayout.setVisibility(View.VISIBLE);
    }

    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Posts a hide 4000 ms from now without removing earlier posts, so an earlier pending hide
     * still fires at its own time; onUserInteraction cancels first to restart the full delay.
     */
    public void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 4000);
    }

    public void cancelHideControls() {
        Log.d(TAG, "stopHandler: " + "remove call backs...");
        handler.removeCallbacks(hideControlsRunnable);
    }


    /**
     * Runs every 500 ms from startProgressUpdates until destroyed: shows duration and position,
     * remembers the last non-zero position for retries, and sets the bar from computeProgress's
     * percentage.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            // Displaying Total Duration time
            totalTimeLabel.setText("" + timeFormatter.milliSecondsToTimer(totalDuration));
            // Displaying Time Progress Duration time
            currentTimeLabel.setText("" + timeFormatter.milliSecondsToTimer(currentDuration));


            try {
                // A zero position is skipped so a stream that has just been reset does not
                // overwrite the point a retry should resume from.
                if (videoView.getCurrentPosition() != 0) {
                    lastPosition = videoView.getCurrentPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Updating progress bar
            int progress = timeFormatter.computeProgress(currentDuration, totalDuration);
            progressBar.setProgress(progress);
            if (!destroyed)
                handler.postDelayed(this, 500);
        }
    };

    public void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 500);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onUserActivity();
        if (fromUser) {
            int totalDuration = videoView.getDuration();
            Log.d(TAG, "onProgressChanged: " + progress);
            // progress is a percentage on the 0–100 bar, converted to milliseconds.
            int currentPosition = timeFormatter.progressToTimer(progress, totalDuration);
            // forward or backward to certain seconds
            videoView.seekTo(currentPosition);

            // Labels are refreshed right away instead of waiting for the next 500 ms tick.
            long totalDuration1 = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            // Displaying Total Duration time
            totalTimeLabel.setText("" + timeFormatter.milliSecondsToTimer(totalDuration1));
            // Displaying Time Progress Duration time
            currentTimeLabel.setText("" + timeFormatter.milliSecondsToTimer(currentDuration));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        onUserActivity();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        onUserActivity();
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        onUserActivity();
        try {

            if (!playbackFailed) {
                if (retryPending){
                    savedPosition = lastPosition;
                    // runOnUiThread runs the retry at once when already on the UI thread and posts
                    // it otherwise.
                    runOnUiThread(retryPlaybackRunnable);
                }else {
                    playbackFailed = false;
                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                    if ((!cmd.isEmpty() && cmd != null) || !seriesUrls.isEmpty()) {
                        if (episodePosition != 0) {
                            Log.d(TAG, "onCompletion: " + episodePosition+" "+seriesUrls.get(episodePosition));
                            // Pre-decrement: episodePosition moves to the new entry before the
                            // task starts, so the next completion continues from there.
                            new ResolveUrlTask().execute(cmd, seriesUrls.get(--episodePosition));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            videoView.stopPlayback();
            ReportStopTask stopTask = new ReportStopTask();
            stopTask.execute();
        } catch (Exception e) {
            Log.d("Bala", "Exception of playeractivity bsmart");
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        onUserActivity();

        if (MoviesActivity.showTitleSuffix) {
            String ss = channelName + MoviesActivity.titleSuffix;
        }
        mediaPlayer.setOnInfoListener(
                new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
                        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Video rendering started
                            errorRetryCount = 0;
                            // to clear error count after start playing successfully
                            retryPending = false;
                            // From here on onError treats errors as retryable.
                            retrying = true;
                            ijkPlayer = (IjkMediaPlayer) iMediaPlayer;
                            // getTrackInfo lists tracks of every type, and the loop index i is the
                            // track index that selectTrack takes.
                            IjkTrackInfo[] trackInfo = ijkPlayer.getTrackInfo();
                            audioLanguages.clear();
                            trackIndexByLanguage.clear();
                            // Collect audio track indexes by language
                            Log.d(TAG, "onInfoooo: " + trackInfo.length);

                            for (int i = 0; i < trackInfo.length; i++) {
                                Log.d(TAG, "onInfo inside: " + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());
                                // track type 2: audio
                                if (trackInfo[i].getTrackType() == 2) {
                                    audioLanguages.add(trackInfo[i].getLanguage());
                                    trackIndexByLanguage.put(trackInfo[i].getLanguage(), i);
                                }
                            }

                            // After an audio switch the currently selected audio track is
                            // deselected and the menu's choice selected in its place.
                            if (resumeFromSaved) {
                                Log.d(TAG, "onPrepared: on info" + selectedTrack + " " + ijkPlayer.getSelectedTrack(2));
                                ijkPlayer.deselectTrack(ijkPlayer.getSelectedTrack(2));
                                ijkPlayer.selectTrack(selectedTrack);
                            }
                        }
                        return true;
                    }
                }
        );
        Log.d(TAG, "onPrepared: "+resumePosition+" "+videoView.getDuration());
        // The resume point is used only if it does not exceed the new duration; resumePosition
        // 90,000 with a 60,000 ms duration falls to the else branch.
        if (resumePosition <= videoView.getDuration() && resumeFromSaved) {
            videoView.start();

            videoView.seekTo(resumePosition);
        } else {
            Log.d(TAG, "comes in else "+savedPosition+isChannelMode);
            videoView.start();
            // Channel-mode streams start from the beginning; retries seek to the position saved in
            // onCompletion.
            if (!isChannelMode)
                videoView.seekTo(savedPosition);
        }
        scheduleHideControls();
    }

    /**
     * Switches between pause and start and swaps the button icon to match, so the icon shows what
     * the next press will do.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            if (videoView == null)
                return;
            videoView.pause();
            playButton.setImageResource(R.drawable.play_button_white);
        } else {
            if (videoView == null)
                return;
            videoView.start();
            playButton.setImageResource(R.drawable.pause_button_white);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleHideControls();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelHideControls();
        scheduleHideControls();
    }


    /**
     * Shows each language string as one row, reusing a recycled row's view and its ViewHolder so
     * findViewById runs only when a row is first inflated.
     */
    public class AudioTrackAdapter extends ArrayAdapter<String> {

        public LayoutInflater li;
        public List<String> items;

        public AudioTrackAdapter(Context context, int textViewResourceId, List<String> l) {
            super(context, textViewResourceId, l);
            items = l;
            li = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder();

                v = li.inflate(R.layout.series_episode_listitems, null);
                holder.text = (TextView) v.findViewById(R.id.tvtext_item);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // items is the list passed to the constructor, here audioLanguages, so row text
            // follows its current contents.
            holder.text.setText(items.get(position).toString());
            return v;
        }
    }

    /**
     * Caches a row's text view in the row's tag.
     */
    public class ViewHolder {
        public TextView text;
    }

    /**
     * Takes cmd and a series entry, asks the API for a playable URL on a background thread and
     * stores it in url; back on the UI thread it stops the current stream and opens url in channel
     * mode so the entry starts from the beginning. If the request throws, url keeps its previous
     * value and that stream is opened again.
     */
    public class ResolveUrlTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... args) {
            try {
                String temp = ApiClient.resolveStreamUrl(ApiSession.portal, null, ApiSession.token, args[0], args[1], "");
                url = temp;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            try {
                videoView.stopPlayback();
                playChannel(url, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the play statistics for the video id and URL given in onCreate; its result is unused
     * and errors are only logged.
     */
    public class PlaybackStartTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... args) {
            try {
                ApiClient.sendPlayStats(ApiSession.portal, null, ApiSession.token, args[0], args[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends a stop report for the current session each time onPause runs; it takes no arguments.
     */
    public class ReportStopTask extends AsyncTask<Integer, Integer, String> {

        @Override
        public String doInBackground(Integer... args) {
            try {
                ApiClient.sendStopStats(ApiSession.portal, null, ApiSession.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }


}
