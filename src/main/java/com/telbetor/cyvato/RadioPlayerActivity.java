/*
 * Shows a grid of live channels and plays the chosen stream through IjkMediaPlayer. onCreate snaps
 * the screen size into static fields, sets up a fullscreen window and clears the shared channel
 * and category caches. It then posts a form request for the channel list through a shared Volley
 * queue, handing this activity to RadioResponseListener and RadioErrorListener. Grid clicks go to
 * playChannel, while playRadio either plays a Channel's command URL directly or hands it to
 * StreamResolver, which gets a token and link off the UI thread and then calls playStream on the
 * UI thread. Every play path releases the current player before making a new one, and onPause and
 * onStop release it too.
 */
package com.telbetor.cyvato;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.cyvato.ui.TimeCalculator;
import app.cyvato.ui.Channel;
import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppState;
import app.cyvato.ui.RadioFormRequest;
import app.cyvato.ui.RadioResponseListener;
import app.cyvato.ui.RadioErrorListener;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.ChannelCategory;
import app.cyvato.ui.ChannelItem;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.shtv.familys23.R;

import app.common.net.queue.QueueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RadioPlayerActivity extends Activity {

    /**
     * Static, so all instances share them; every onCreate overwrites both with the snapped display
     * size.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * Filled in onCreate with the username, password and action fields just before the channel
     * list request is queued.
     */
    public HashMap<String, String> requestParams;

    /**
     * Indexed by grid position in the click listener's Channel branch, so its order must match the
     * grid's items.
     */
    public Vector<Channel> radioItems = new Vector<>();
    public GridView channelList;
    public IjkMediaPlayer mediaPlayer;
    public ChannelLoadTask loadTask;
    public TextView durationView;
    public TextView channelNameView;
    public Thread streamThread;
    public TimeCalculator timeFormatter;
    public RelativeLayout topLayout;
    public boolean fromHome;
    /**
     * Indexed by grid position on click, so its order must match what the grid shows; emptied in
     * onCreate before the request goes out.
     */
    public Vector<ChannelItem> channelItems = new Vector<>();
    /**
     * Static flag shared by all instances; the position updater stops rescheduling itself once
     * this is true.
     */
    public static boolean destroyed;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on that thread and may touch views.
     */
    public Handler handler = new Handler();
    public DisplayMetrics metrics;
    /**
     * Reschedules itself every 1000 ms while destroyed is false. An exception skips the repost
     * inside the try, so the loop ends for good.
     */
    public Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    long pos = mediaPlayer.getCurrentPosition();
                    durationView.setText(timeFormatter.milliSecondsToTimer(pos));
                }
                if (!destroyed)
                    handler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public List<Object> pendingItems = new ArrayList<Object>();
    public AlertDialog dialog = null;

    /**
     * Does nothing unless fromHome is set; otherwise delegates to HomeActivity.hideSystemUi.
     */
    public static void goHome(RadioPlayerActivity home) {
        if (home.fromHome)
            HomeActivity.hideSystemUi(home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These metrics are only logged; the size used for layout comes from the display queries
        // below.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("RadioPlayerActivity", "metrics density: " + metrics.density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        screenHeight = windowManager.getDefaultDisplay().getHeight();

        Log.d("RadioPlayerActivity", "Height: " + screenHeight);
        // Snaps near-standard heights, both bounds exclusive: 1200 becomes 1080, 768 becomes 720,
        // and 1000 or 900 stay unchanged.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();

        Log.d("RadioPlayerActivity", "Width: " + screenWidth);

        // Same snapping for width: 1900 becomes 1920, 1334 becomes 1280, and 2000 stays unchanged
        // because the upper bound is exclusive.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        Log.d("RadioPlayerActivity", "onCreate: " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        // Must run before any findViewById below, or those lookups find no views.
        setContentView(R.layout.activity_radio_player);

        try {
            // Assigned before the Glide call, so the catch block below can still set the fallback
            // colour on it.
            topLayout = findViewById(R.id.top_relative_layout);
            // While the image loads, and if it fails, the top bar shows the solid settings colour;
            // onLoadCleared leaves whatever background is already set.
            com.bumptech.glide.Glide.with(this).load(R.drawable.time_format_background).into(new CustomTarget() {
                @Override
                public void onLoadCleared(Drawable d) {
                }

                @Override
                public void onLoadFailed(Drawable d) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Object resource, Transition anim) {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable d) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView()
                .setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        if (fromHome)
            HomeActivity.hideSystemUi(this);

        channelList = findViewById(R.id.chan_list);
        durationView = findViewById(R.id.duration);
        channelNameView = findViewById(R.id.current_radio_channel);
        timeFormatter = new TimeCalculator();
        // Clears the shared static caches so entries left by an earlier instance do not mix with
        // the list about to be fetched.
        AppState.channelCache.clear();
        AppState.categoryCache.clear();
        ChannelCategory.clearAll();
        Channel.clearAll();
        // First tick after 500 ms, then once a second from the runnable's own repost.
        handler.postDelayed(positionUpdater, 500);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    String portalType = "M3U";
                    if (portalType.equals("stalker")) {
                        final Channel radio = radioItems.get(position);
                        playRadio(radio);
                    } else {
                        // An empty list means no response has filled it yet, so a click does
                        // nothing. An out-of-range position throws and is logged by the catch.
                        if (channelItems != null && !channelItems.isEmpty()) {
                            ChannelItem channel = channelItems.get(position);
                            if (channel != null)
                                playChannel(channel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Emptied before the request, so a click made before any response arrives finds nothing to
        // play.
        channelItems.clear();
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConfig.playlistUser);
        requestParams.put("password", AppConfig.playlistPassword);
        requestParams.put("action", "get_live_streams");

        RequestQueue requestQueue = QueueHolder.getQueue(this);

        // Plain string concatenation, so any separator between the base URL and the API path has
        // to come from the AppConfig values.
        String url = AppConfig.playlistUrl + AppConfig.playerApiPath;
        RadioFormRequest radioFormRequest = new RadioFormRequest(this, Request.Method.POST, url,
                new RadioResponseListener(this), new RadioErrorListener(this));

        // A 10 s timeout and one retry. Volley adds timeout times multiplier on a retry, so with
        // 1.0 the second attempt waits 20 s, about 30 s in all.
        radioFormRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0F));

        // Turns off Volley's response cache, so every onCreate fetches the list from the network.
        radioFormRequest.setShouldCache(false);

        requestQueue.add(radioFormRequest);

        // The updater posted above runs later on this same thread, so resetting the static flag
        // here, before it fires, keeps it running.
        destroyed = false;

        // When either system bar becomes visible, goHome runs 2 s later; that call only acts when
        // fromHome is set.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Once the status bar or the navigation bar shows again, react after a short delay.
                if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        || ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RadioPlayerActivity.goHome(RadioPlayerActivity.this);
                        }
                    }, 2 * 1000);

                }
            }
        });

    }

    /**
     * Called by StreamResolver on the UI thread with the resolved link. Any nonzero
     * ApiClient.responseCode, such as a 403 that ended the resolver's retries, shows an error
     * dialog and returns without touching the current player.
     */
    public void playStream(Channel radio, String streamUrl) {

        if (ApiClient.responseCode != 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Please try later");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // goHome runs on dismiss only on API 21 and newer; on older versions
                    // dismissing just closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        goHome(RadioPlayerActivity.this);
                    }
                }
            });
            // Any exception from show() is swallowed, and the method still returns without
            // playing.
            try {
                alertDialog.show();
            } catch (Exception e) {

            }


            return;
        }

        // Only one player exists at a time; the old one is stopped and released before a new one
        // is built for the link.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {

            mediaPlayer = new IjkMediaPlayer();
            // If setDataSource or prepareAsync throws, the catch only logs it, and mediaPlayer
            // keeps the new, unprepared instance.
            mediaPlayer.setDataSource(this, Uri.parse(streamUrl));
            mediaPlayer.prepareAsync();
            mediaPlayer.start();


            channelNameView.setText(radio.name);

            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The info listener returns true for every event code and takes no other
                    // action.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            return true;
                        }
                    });
                }

            });
            mediaPlayer
                    .setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                        }
                    });

            mediaPlayer
                    .setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer mp, int what, int extra) {
                            // On a playback error the user only sees a short toast; the player
                            // stays assigned until the next play call or a lifecycle release.
                            Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT).show();
                            return false;

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Does nothing for a null channel. For example, portalName P, user U, password W and streamId
     * 42 give the stream address "P/U/W/42".
     */
    public final void playChannel(ChannelItem channel) {

        if (channel != null) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // The URL joins portalName, playlistUser, playlistPassword and streamId with "/" in that
                // order.
                String streamUrl = AppConfig.portalName + "/" + AppConfig.playlistUser + "/" + AppConfig.playlistPassword + "/" + channel.streamId;
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.setDataSource(this, Uri.parse(streamUrl));

                mediaPlayer.prepareAsync();
                mediaPlayer.start();

                // The name is shown as soon as preparation starts, before the stream is known to
                // play.
                channelNameView.setText(channel.name);
                mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                            @Override
                            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                                return true;
                            }
                        });
                    }

                });
                mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                    }
                });

                mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT).show();
                        return false;

                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the channel name in a toast first, then either resolves a temporary link on a worker
     * thread or plays the command's URL directly.
     */
    public final void playRadio(final Channel radio) {

        if (radio != null) {
            try {
                Toast.makeText(this, "" + radio.name, Toast.LENGTH_SHORT).show();
                String streamUrl = radio.cmd;

                // drop the leading token before the first space
                int ind = streamUrl.indexOf(" ");
                // Example: a cmd of "a b c" has its space at index 1, so substring(2) keeps "b c".
                // With no space (-1) or a space at index 0, the cmd is used unchanged.
                if (ind > 0) {
                    ind++;
                    streamUrl = streamUrl.substring(ind);
                }

                // Returns before the current player is released, so the previous stream keeps
                // playing until playStream replaces it.
                if (radio.useHttpTempLink) {
                    Log.d("Jorin", "Use temp link ");
                    new Thread(new StreamResolver(RadioPlayerActivity.this, streamUrl, radio)).start();
                    return;
                }

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.setDataSource(this, Uri.parse(streamUrl));
                mediaPlayer.prepareAsync();
                mediaPlayer.start();

                channelNameView.setText(radio.name);

                mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {


                        // Logged once preparation finishes, before the info listener is attached
                        // to this player.
                        Log.d("RadioPlayerActivity", "onPrepared: called");

                        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                            @Override
                            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                                // audio rendering has started
                                if (what == 10002) {
                                    Log.d("RadioPlayerActivity", "onInfo: called  ");
                                }
                                return true;
                            }
                        });
                    }

                });
                mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                    }
                });

                mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer mp, int what, int extra) {
                        Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT).show();
                        return false;

                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Setting the static flag stops the position updater at its next tick instead of removing
        // the pending post.
        destroyed = true;
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = null;
        // The worker is stopped only while it is still alive, and the field is cleared either way.
        if (streamThread != null && streamThread.isAlive())
            streamThread.stop();
        streamThread = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing on pause means returning to the activity does not resume audio; the user must pick
     * a channel again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Normally a no-op, since onPause has already released and nulled the player; it
            // covers a player that is still assigned here.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {

        }
    }

    public class ChannelLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            return null;
        }
    }

    /**
     * Runs on a worker thread. It reads and writes the shared static ApiSession.token, and writes
     * result there before reading it back on the UI thread.
     */
    public class StreamResolver implements Runnable {
        public RadioPlayerActivity activity;
        public Channel radio;
        public String url;
        public String result;

        public StreamResolver(
                RadioPlayerActivity activity, String streamUrl,
                Channel item) {
            this.activity = activity;
            this.url = streamUrl;
            this.radio = item;

        }

        @Override
        public void run() {
            // Reset per run, so a first-pass failure hands playStream an empty link instead of a
            // stale one.
            result = "";
            boolean repeat = false;
            int forbiddenPageCounter = 0;
            do {
                // fetch a new token when none is cached or after a 403
                if (repeat || ApiSession.token == null) {
                    // The new token is stored in the shared session, so later resolvers reuse it
                    // and skip the handshake until a 403 forces a new one.
                    String token = ApiSession.token = ApiClient.handshake(
                            ApiSession.portal, null);
                    int status = ApiClient.getProfile(ApiSession.portal,
                            null,
                            token, activity);
                    if (status == 2) {
                        break;
                    }
                    // Any nonzero status leaves the loop with result still "" on the first
                    // pass, or with the previous link after a 403 retry, and playStream is still
                    // called.
                    if (status != 0) {
                        break;
                    }
                }
                // Uses the cached session token; a token rejected with 403 triggers the single
                // fresh-handshake retry below.
                result = ApiClient
                        .createLink(ApiSession.portal, null,
                                ApiSession.token, url);

                // retry once with a fresh token on HTTP 403
                repeat = ApiClient.responseCode == 403 && ++forbiddenPageCounter < 2;
            } while (repeat);
            // The player and views must be touched on the main thread, so the final hand-off is
            // posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.playStream(radio, result);
                }
            });
        }
    }
}
