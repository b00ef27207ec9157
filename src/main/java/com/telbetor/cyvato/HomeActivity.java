/*
 * Runs the home screen of a streaming client. It picks a layout for TV, tablet or phone, shows a
 * clock, date, network icon, weather and account expiry, and sends the six tiles to live TV,
 * catch-up, movies, series, playlist and settings. On start it writes default preferences once and
 * reads the device MAC. After a short delay it fires the status, update, public-IP and report
 * requests; a public-IP lookup can feed the geo and weather steps, and a later step uses the
 * coordinates for the time zone. Content sections load as chained POSTs to the playlist's player
 * API: categories, then streams, then the target activity. Results are cached in static
 * collections, and every POST reads its form fields from the shared `parameters` map, so that map
 * is replaced just before each request is queued.
 */
package com.telbetor.cyvato;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.common.net.queue.QueueHolder;

import app.cyvato.ui.ApiClient;
import app.cyvato.ui.ApiSession;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.FormRequest;
import app.cyvato.ui.HomeErrorCallback;
import app.cyvato.ui.HomeExpiryCallback;
import app.cyvato.ui.MacAddressUtil;
import app.cyvato.ui.NetworkTypeUtil;
import app.cyvato.ui.PublicIpErrorListener;
import app.cyvato.ui.PublicIpResponseListener;
import app.cyvato.ui.ServerInfoErrorListener;
import app.cyvato.ui.ServerInfoResponseListener;
import app.cyvato.ui.WeatherTask;
import app.cyvato.ui.data.DbHelper;
import app.cyvato.ui.data.PlaylistStore;
import app.cyvato.ui.data.SessionStore;
import app.cyvato.ui.VodCategory;
import app.cyvato.ui.LiveCategory;
import app.cyvato.ui.LiveStream;
import app.cyvato.ui.SeriesCategory;
import app.cyvato.ui.SeriesEntry;
import app.cyvato.ui.PlaylistEntry;
import app.cyvato.ui.VodStream;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.shtv.familys23.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WeatherTask.WeatherCallback so weather results come back through onWeatherParsed, and
 * OnClickListener so one onClick handles all six home tiles by view id.
 */
public class HomeActivity extends AppCompatActivity implements WeatherTask.WeatherCallback, View.OnClickListener {

    /**
     * Filled in onCreate from the default display's pixel height and width; they are static, so
     * the last created instance's values are what any reader sees.
     */
    public static int screenHeight, screenWidth;

    public RelativeLayout topLayout;
    public TextView usernameText, expiryText, weatherCityText, weatherText, maxWeatherTempText, minWeatherTempText;
    public ImageView weatherConImg;
    /**
     * The first MAC returned by MacAddressUtil, or empty if reading it failed; it is placed
     * straight into the auth URL and into the report's "macid" field.
     */
    public String macId = "";

    public DisplayMetrics displayMetrics;

    public ImageView networkConImg;
    public TextView timeTextView, dateTextView;

    public LinearLayout tvLayout, moviesLayout, seriesLayout, catchupLayout, playlistLayout, settingsLayout;

    /**
     * Read from the R.bool.isTablet resource; together with isTvDevice it chooses the layout, the
     * movie and series screens, the live player screens and whether system bars are re-hidden.
     */
    public boolean isTablet;
    /**
     * Captured once in onCreate with the pattern "HH : mm" (24-hour, spaced colon), so 2:05 pm
     * becomes "14 : 05"; sent as the report's "time" field and never refreshed afterwards.
     */
    public String timeStr = "";
    /**
     * Captured once in onCreate with the pattern "dd - MM - yyyy" and sent as the report's "date"
     * field.
     */
    public String dateStr = "";
    /**
     * Source URL handed to ApkDownloadTask when storage permission request 4123 is granted; while
     * it is empty, that download has nothing to fetch.
     */
    public String apkUrl = "";
    /**
     * Held in a field because the progress dialog's Cancel button cancels the task through this
     * reference, so whoever starts a download must store the task here first.
     */
    public ApkDownloadTask apkDownloadTask = null;
    /**
     * Built in onCreate as version name, SDK level, the literal "_ibo_" and the device model
     * joined by underscores; sent as the report's "deviceinfo" field.
     */
    public String deviceInfo = "";
    public AlertDialog serverInfoDialog;
    /**
     * Form fields shared by every POST in this class: each request's getParams copies whatever map
     * this field holds when Volley builds the body, so a caller must assign it right before
     * queuing its request.
     */
    public HashMap<String, String> parameters;
    public String pendingPlaylist = "";
    /**
     * On ACTION_SCREEN_ON it relaunches this activity with NEW_TASK and CLEAR_TASK, which drops
     * the current task so the home screen is on top after wake; registered in onCreate and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("HomeActivity", "onReceive: screen off ho gai...");

                try {
                    Intent i = new Intent(HomeActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(i, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * Set by ApkDownloadTask to the external storage "download" folder with a trailing slash;
     * installApk appends "app.apk" to it, so installApk only finds the file after a download has
     * set this value.
     */
    public String downloadDir = "";

    /**
     * Builds the screen in a fixed order: window feature, layout choice, view binding, clock and
     * network setup, first-run defaults, device identity, receivers, and the delayed network work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Log.d("HomeActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        int layoutId;
        UiModeManager manager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Counts as TV only in television UI mode at TV or XHIGH density; any other TV-mode
        // density falls through to the tablet or phone layout.
        boolean isTv = isTvDevice(manager, this.displayMetrics.densityDpi);
        if (isTv) {
            layoutId = R.layout.activity_newhome_androidtv;
        } else if (isTablet) {
            layoutId = R.layout.activity_newhome;
        } else {
            layoutId = R.layout.activity_mobile_newhome;
        }
        setContentView(layoutId);

        // Empties the static category and stream caches so each section tap after a fresh start
        // loads from the network instead of reusing an older playlist's data.
        clearCaches();
        //views init to main layout
        tvLayout = findViewById(R.id.tv_layout);
        moviesLayout = findViewById(R.id.movies_layout);
        seriesLayout = findViewById(R.id.series_layout);
        catchupLayout = findViewById(R.id.catchup_layout);
        playlistLayout = findViewById(R.id.playlist_layout);
        settingsLayout = findViewById(R.id.settings_layout);
        //on click listeners to views
        tvLayout.setOnClickListener(this);
        moviesLayout.setOnClickListener(this);
        seriesLayout.setOnClickListener(this);
        catchupLayout.setOnClickListener(this);
        playlistLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

        // Wraps D-pad focus: pressing up on the first tile jumps to settings, and pressing down on
        // settings returns to the first tile.
        tvLayout.setNextFocusUpId(R.id.settings_layout);
        settingsLayout.setNextFocusDownId(R.id.tv_layout);

        //Display live user account info
        usernameText = findViewById(R.id.username_tv);
        expiryText = findViewById(R.id.expiry_date);

        weatherConImg = findViewById(R.id.weather_icon2);
        weatherCityText = findViewById(R.id.city2);
        maxWeatherTempText = findViewById(R.id.max_weather_temp2);
        minWeatherTempText = findViewById(R.id.min_weather_temp2);
        weatherText = findViewById(R.id.weather_con2);

        timeTextView = findViewById(R.id.showtime);
        dateTextView = findViewById(R.id.showdate);

        networkConImg = findViewById(R.id.connection_icon);
        // NetworkTypeUtil reports a type string; "wifi" and "eth" (any case) pick their icons, and
        // every other value shows the no-network icon.
        String netType2 = NetworkTypeUtil.getNetworkType(this);
        if (netType2.equalsIgnoreCase("wifi")) {
            networkConImg.setImageResource(R.drawable.wifi_net);
        } else if (netType2.equalsIgnoreCase("eth")) {
            networkConImg.setImageResource(R.drawable.ethernet_net);
        } else {
            networkConImg.setImageResource(R.drawable.nonetwork);
        }
        // These wifi and connectivity broadcasts let networkReceiver refresh the connection icon
        // while the screen is open; the receiver is unregistered in onDestroy.
        final IntentFilter filters = new IntentFilter();
        filters.addAction("android.net.wifi.STATE_CHANGE");
        filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filters);

        Calendar c = Calendar.getInstance();
        // "hh:mm a" is a 12-hour clock with an am/pm marker in the default locale, so 14:05 shows
        // as "02:05 PM" in English.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dff = new SimpleDateFormat("dd/MM/yyyy");
        timeTextView.setText(df.format(c.getTime()));
        dateTextView.setText(dff.format(c.getTime()));
        // The clock is redrawn every 20 seconds by clockRunnable, so the shown minute can trail
        // the real one by up to 20 seconds.
        new Handler().postDelayed(clockRunnable, 20000);

        try {
            Calendar c2 = Calendar.getInstance();
            SimpleDateFormat df2 = new SimpleDateFormat("HH : mm");
            SimpleDateFormat dff2 = new SimpleDateFormat("dd - MM - yyyy");
            timeStr = df2.format(c2.getTime());
            dateStr = dff2.format(c2.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // background change home

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            SharedPreferences sharedPrefer = getSharedPreferences("backgroundPref", 0);
            // The background is chosen by drawable name, with "back113" as the default;
            // getIdentifier returns 0 when no drawable has that name.
            String valueName = sharedPrefer.getString("backgroundis", "back113");
            int backgroundId = getResources().getIdentifier(valueName, "drawable", getPackageName());
            setBackgroundRes(backgroundId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        //get app version from manifest
        try {
            PackageManager manager2 = this.getPackageManager();
            PackageInfo info = manager2.getPackageInfo(
                    this.getPackageName(), 0);
            // The version name goes into the update-check URL and into deviceInfo; if the lookup
            // fails, AppConfig.appVersion keeps whatever value it held before.
            AppConfig.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }

        // Tablets keep the screen on, go fullscreen and have their system bars hidden here and
        // again by the visibility listener below; phones only get the fullscreen and
        // keep-screen-on flags.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            if (getActionBar() != null) {
                getActionBar().hide();
            }

            hideSystemUi(this);
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Initialize home_pref_1991  for the first time

        SharedPreferences homePrefer = getSharedPreferences("home_prefs", 0);
        // The first run is marked by the value "good" under "home_pref_1991"; until it is written,
        // every start seeds the player, style and model defaults below.
        String firstRun = homePrefer.getString("home_pref_1991", "");
        if (!firstRun.equals("good")) {
            SharedPreferences.Editor Ed8 = getSharedPreferences("Preferences", 0).edit();
            Ed8.putString("stbmodelis", "mag250");
            Ed8.commit();

            SharedPreferences.Editor Ed9 = getSharedPreferences("StbHwPreferences", 0).edit();
            Ed9.putString("stbhwis", "hw17");
            Ed9.commit();

            SharedPreferences.Editor Ed10 = getSharedPreferences("livetvPreferences", 0).edit();
            Ed10.putString("tvlivestyle", "tvsmartstyle");
            Ed10.commit();

            SharedPreferences.Editor Ed11 = getSharedPreferences("vodPreferences", 0).edit();
            Ed11.putString("vodstyle", "gridstyle");
            Ed11.commit();

            SharedPreferences.Editor Ed21 = getSharedPreferences("liveplayerPreferences", 0).edit();
            Ed21.putString("liveappplayer", "liveexoplayer");
            Ed21.commit();

            SharedPreferences.Editor Ed15 = getSharedPreferences("playerPreferences", 0).edit();
            Ed15.putString("appplayer", "vodexoplayer");
            Ed15.commit();

            SharedPreferences.Editor Ed099 = getSharedPreferences("Preferences", 0).edit();
            // The default portal pin "0000" is also the fallback used when AppConfig.pinCode is
            // read further down.
            Ed099.putString("portalpass", "0000");
            Ed099.commit();
            SharedPreferences.Editor Ed098 = getSharedPreferences("home_prefs", 0).edit();
            // The marker is committed inside the same block, so the defaults are written once and
            // later starts skip this block.
            Ed098.putString("home_pref_1991", "good");
            Ed098.commit();

            SharedPreferences.Editor Ed12 = getSharedPreferences("MainScreenPreferences", 0).edit();
            Ed12.putString("stbmainscreen", "stbmainscreenitalic");
            Ed12.commit();


            // on first install start instructions activity

            try {
                // On the first run the instructions screen opens and this one is finished;
                // finish() only schedules teardown, so the rest of onCreate still runs on this
                // pass.
                startActivity(new Intent(this, InstructionsActivity.class));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Resets shared state for a fresh home screen: no item selected and not logged in, until
        // activatePlaylist sets isLoggedIn again.
        AppConfig.selectedIndex = -1;
        destroyed = false;
        AppConfig.isLoggedIn = false;
        Log.d("HomeActivity", "onCreate: called in home");


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // These are the default display's width and height in pixels at creation time; they are
        // not updated on rotation.
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();

        try {
            // The first MAC is used whether one or several are returned; colons are
            // percent-encoded for ApiClient, so "AA:BB" becomes "AA%3ABB". An empty array throws
            // at macs[0], is caught, and leaves macId as "".
            String macs[] = MacAddressUtil.getMacAddresses(this);
            if (macs.length > 1) {
                ApiClient.setEncodedMac(macs[0].replace(":", "%3A"));
                macId = macs[0];
            } else {
                macId = macs[0];
                ApiClient.setEncodedMac(macs[0].replace(":", "%3A"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With SDK level 30, for example, this yields "<versionName>_30_ibo_<model>".
            deviceInfo = AppConfig.appVersion + "_" + (Build.VERSION.SDK_INT + "_ibo_" + (Build.MODEL));
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedm2 = this.getSharedPreferences(
                "Preferences", Context.MODE_PRIVATE);
        // The pin comes from the same "portalpass" preference that the first-run block seeds with
        // "0000".
        AppConfig.pinCode = sharedm2.getString("portalpass", "0000");

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(screenOnReceiver, filter);
        /* check server version and expiry */
        new Handler().postDelayed(delayedRefresh, 500);

        // For Time Zone!
        new Handler().postDelayed(timezoneRunnable, 15000);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String playlist = bundle.getString("playlist", "");
                    if (playlist != null && !playlist.isEmpty()) {
                        playlist.equals("yes");
                    }
                } else {
                    Log.d("HomeActivity", "onCreate: bundle null");
                }
            } else {
                Log.d("HomeActivity", "onCreate: intent null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The two stores are process-wide singletons, created lazily here with this activity as
        // their context when none exists yet.
        if (SessionStore.instance == null) {
            SessionStore.instance = new SessionStore(this);
        }
        if (PlaylistStore.instance == null) {
            PlaylistStore.instance = new PlaylistStore(this);
        }

        // When either the status bar or the navigation bar becomes visible, the bars are hidden
        // again after 2 seconds, but only on tablets.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                // When the bars come back, hide them again after a delay
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if ((isTablet)) {
                                hideSystemUi(HomeActivity.this);
                            }

                        }
                    }, 2000);

                }

            }
        });


    }

    /**
     * Switches to a playlist: clears the caches, copies the entry's URL and credentials into
     * AppConfig, saves the URL, and starts RedirectResolveTask, whose result leads to
     * fetchUserInfo. portalPassword is also set to the URL, which makes it the prefix of the
     * hidden-category keys. isLoggedIn is set before the asynchronous login finishes.
     */
    public final void activatePlaylist(PlaylistEntry entry) {
        try {
            showConnecting();
            clearCaches();
            AppConfig.playlistUrl = entry.url;
            AppConfig.playlistUser = entry.username;
            AppConfig.playlistPassword = entry.password;
            AppConfig.portalPassword = entry.url;
            SharedPreferences.Editor editor = getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit();
            editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.playlistUrl);
            editor.commit();
            // fetchUserInfo posts exactly these two fields, because it reads this map when its
            // request is sent.
            parameters = new HashMap<>();
            parameters.clear();
            parameters.put("username", AppConfig.playlistUser);
            parameters.put("password", AppConfig.playlistPassword);
            new RedirectResolveTask().execute(new String[]{AppConfig.playlistUrl});
            AppConfig.isLoggedIn = true;
        } catch (Exception e) {
            hideConnecting();
            e.printStackTrace();
        }
    }

    /**
     * Starts four independent requests: an expiry/auth GET built from the MAC, an update check for
     * the current version, a public-IP GET, and a POST report. Each one's outcome is handled by
     * its own listener, so their order of completion is not fixed.
     */
    public void checkServerStatus() {
        try {
            // The auth URL is the base, the raw MAC and the Android path joined with no
            // separators.
            String url = AppConfig.authUrl + macId + AppConfig.androidPath;
            showConnecting();
            String finalUrl = url;
            RequestQueue requestQueue = QueueHolder.getQueue(this);
            FormRequest formRequest = new FormRequest(this, Request.Method.GET, finalUrl,
                    new HomeExpiryCallback(this), new HomeErrorCallback(this));
            // The timeout is 500 * 20 = 10000 ms with two retries; Volley adds timeout *
            // multiplier on each retry, so a multiplier of 1 doubles it, giving attempts of 10, 20
            // and 40 seconds.
            formRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 2, (float) 1));
            formRequest.setShouldCache(false);
            requestQueue.add(formRequest);
            // The running app's version name is appended to the update path so the server can
            // compare it.
            String finalUrl2 = AppConfig.serverUrl + AppConfig.updatePath + AppConfig.appVersion;
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    finalUrl2,
                    new ServerInfoResponseListener(this),
                    new ServerInfoErrorListener(this));
            RequestQueue requestQueue2 = QueueHolder.getQueue(HomeActivity.this);
            requestQueue2.add(stringRequest);

            StringRequest stringRequest2 = new StringRequest(Request.Method.GET,
                    AppConfig.publicIpUrl,
                    new PublicIpResponseListener(this),
                    new PublicIpErrorListener(this));
            RequestQueue requestQueue4 = QueueHolder.getQueue(HomeActivity.this);
            requestQueue4.add(stringRequest2);

            try {
                // The report's four fields; sendFinalReport reads them from this shared map, so it
                // must be called before anything else replaces `parameters`.
                parameters = new HashMap<>();
                parameters.put("macid", macId);
                parameters.put("date", dateStr);
                parameters.put("time", timeStr);
                parameters.put("deviceinfo", deviceInfo);

                sendFinalReport();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Polls for connectivity: while none is connected it reschedules itself every 800 ms, and on
     * the first connected check it runs checkServerStatus once and stops.
     */
    public Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            boolean isNet = HomeActivity.this.isNetworkConnected(HomeActivity.this.getApplication());

            if (!isNet) {
                new Handler().postDelayed(delayedRefresh, 800);
            }
            if (isNet) {
                Log.d("HomeLog", "1 execute");
                checkServerStatus();
            }
        }
    };

    /**
     * Builds the weather URL from AppConfig's latitude and longitude as query parameters and runs
     * WeatherTask, which reports back through onWeatherParsed; it is reached from refreshWeather
     * after fetchLatLon has stored coordinates.
     */
    public void fetchWeather() {

        try {
            String lat = AppConfig.latitude;
            String loni = AppConfig.longitude;
            String APIkey = "YOUR_OPENWEATHERMAP_APP_ID";
            String weatherURL = AppConfig.weatherUrl + "lat=" + lat + "&lon=" + loni + "&APPID=" + APIkey;
            WeatherTask weatherTask = new WeatherTask();
            Log.d("HomeLog", "set listener called weather task");
            weatherTask.listener = this;
            weatherTask.execute(new String[]{weatherURL});

        } catch (Exception e) {
            e.printStackTrace();

            Log.d("HomeLog", "Exception in display weather in else");
        }
    }

    /**
     * A null result means no weather to show, so the current weather views are left as they are.
     */
    @Override
    public void onWeatherParsed(String weatherJson) {
        if (weatherJson != null) {
            updateWeather(weatherJson);
        }
    }

    @Override
    public void onWeatherDone() {
    }

    /**
     * Run on a new thread by fetchLatLon; it only forwards to refreshWeather, which moves the work
     * onto the UI thread.
     */
    public class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            try {
                refreshWeather();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AsyncTask.execute is meant to be called from the main thread, so fetchWeather is posted
     * there instead of running on the caller's thread.
     */
    public void refreshWeather() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchWeather();
                } catch (Exception e) {
                    Log.d("HomeLog", "Exception in dowork" + e.getLocalizedMessage());
                }
            }
        });

    }

    // Resolves the portal's redirect target, then fetches the user info from it
    public class RedirectResolveTask extends AsyncTask {

        /**
         * Resolves the redirect off the main thread; an exception yields null, which onPostExecute
         * turns into its catch path.
         */
        @Override
        public Object doInBackground(Object[] params) {
            String urlToCheck = ((String[]) params)[0];
            String returningUrl;
            try {
                returningUrl = resolveRedirect(urlToCheck);
            } catch (Exception e) {
                e.printStackTrace();
                returningUrl = null;
            }
            return returningUrl;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                String resultStr = (String) result;

                // An empty result (no 301/302 or a failed probe) or a redirect to one of these
                // fixed search-engine hosts keeps the configured URL; any other target replaces
                // both playlistUrl and portalPassword. A null result throws on equalsIgnoreCase
                // and ends in the catch, which hides the indicator.
                if (resultStr == "" || resultStr.equalsIgnoreCase("https://www.google.com:443") || resultStr.equalsIgnoreCase("http://www.google.com:80")
                        || resultStr.equalsIgnoreCase("https://www.google.com") || resultStr.equalsIgnoreCase("http://www.google.com")) {
                    startUserInfo(HomeActivity.this, AppConfig.playlistUrl);

                } else {
                    AppConfig.playlistUrl = resultStr;
                    AppConfig.portalPassword = resultStr;

                    startUserInfo(HomeActivity.this, resultStr);
                }


            } catch (Exception e) {
                hideConnecting();
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the credentials held in `parameters` to the portal's player API. It sets portalName
     * and timeZone from server_info, then checks auth and expiry in user_info. On success it shows
     * the user and the formatted expiry and stores both in AppConfig.
     */
    public final void fetchUserInfo(String url) {
        RequestQueue requestQueue8 = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest8 = new StringRequest(Request.Method.POST,
                url + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            showConnecting();
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject user_info = jsonObject.getJSONObject("user_info");
                            try {
                                // server_info is optional: any missing key here is caught and
                                // logged, and the login check below still runs.
                                JSONObject server_info = jsonObject.getJSONObject("server_info");
                                String protocol = server_info.getString("server_protocol");
                                boolean equalHttp = protocol.equals("http");
                                if (equalHttp) {
                                    String url = "http://" + server_info.getString("url") + ":" + server_info.getString("port");
                                    AppConfig.portalName = url;
                                } else {
                                    boolean equalHttps = protocol.equals("https");
                                    if (equalHttps) {
                                        String url = "https://" + server_info.getString("url") + ":" + server_info.getString("https_port");
                                        AppConfig.portalName = url;
                                    } else {
                                        String url = "http://" + server_info.getString("url") + ":" + server_info.getString("port");
                                        AppConfig.portalName = url;
                                    }
                                }

                                AppConfig.timeZone = server_info.getString("timezone");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String status = user_info.getString("auth");
                            // An auth value of "0" means the credentials were rejected; otherwise
                            // a status of "Expired" (any case) rejects the account, and anything
                            // else counts as success.
                            if (status.equals("0")) {
                                hideConnecting();
                                Toast.makeText(HomeActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
                            } else if (user_info.getString("status").equalsIgnoreCase("Expired")) {
                                hideConnecting();
                                Toast.makeText(HomeActivity.this, "User Account Is Expired...", Toast.LENGTH_LONG).show();
                            } else {
                                // Stays "" when exp_date is absent, becomes "Unlimited" when it is
                                // JSON null, and otherwise holds the formatted date.
                                String datm = "";
                                Toast.makeText(HomeActivity.this, "User Successfully Added...", Toast.LENGTH_LONG).show();
                                try {
                                    if (user_info.has("exp_date")) {
                                        if (!user_info.isNull("exp_date")) {
                                            String exdate = user_info.getString("exp_date");
                                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                                            // exp_date is Unix seconds, so it is multiplied by
                                            // 1000 for Calendar's milliseconds; a non-numeric
                                            // value throws NumberFormatException and leaves datm
                                            // at "".
                                            cal.setTimeInMillis(Long.parseLong(exdate) * 1000);
                                            datm = DateFormat.format("EEEE dd, MMM yyyy", cal).toString();
                                        } else {
                                            datm = "Unlimited";
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The account name and expiry are saved in AppConfig only together
                                // with the view update; onActivityResult for request 8888 reads
                                // them back into the views.
                                if (usernameText != null && AppConfig.playlistUser != null) {
                                    expiryText.setText(datm);
                                    usernameText.setText(AppConfig.playlistUser);
                                    AppConfig.accountUser = AppConfig.playlistUser;
                                    AppConfig.accountExpiry = datm;
                                }
                                hideConnecting();

                            }
                        } catch (Exception e) {
                            hideConnecting();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideConnecting();
                        Toast.makeText(HomeActivity.this, "Error Occurred...", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }

        };
        // The same 10-second timeout with two doubling retries as the status check.
        stringRequest8.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 2, (float) 1));
        stringRequest8.setShouldCache(false);
        requestQueue8.add(stringRequest8);
    }

    /**
     * Expects a JSON object whose "location", "max_temp", "min_temp", "weather" and "imageCode"
     * values are strings; a non-string value fails the cast, is caught and logged, and leaves the
     * remaining views unchanged.
     */
    public void updateWeather(String weatherArgs) {
        try {

            JSONObject json = new JSONObject(weatherArgs);
            if (!json.isNull("weather")) {
                weatherCityText.setText((String) json.get("location"));
                maxWeatherTempText.setText((String) json.get("max_temp"));
                minWeatherTempText.setText((String) json.get("min_temp"));
                weatherText.setText("Feels Like " + (String) json.get("weather"));

                Resources res = getBaseContext().getResources();
                // The icon is found by name: imageCode "01d" looks up drawable "a01d", and a code
                // with no drawable returns 0, so the old icon stays.
                int resId = this.getResources().getIdentifier("a" + ((String) json.get("imageCode")), "drawable", getPackageName());
                if (resId != 0) {
                    Drawable draw = res.getDrawable(resId);
                    weatherConImg.setImageDrawable(draw);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HomeLog", "exception in update weather " + e.getLocalizedMessage());
        }
    }

    /**
     * Downloads the update to the external "download" folder as app.apk behind a cancelable
     * progress dialog, then starts installApk unless cancelled. doInBackground returns the folder
     * path on completion, "shut" when the server gives no content length, and null on any
     * exception.
     */
    public class ApkDownloadTask extends AsyncTask {
        public Context context;
        public ProgressDialog progressDialog;

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading Application..");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            // Cancel goes through the outer apkDownloadTask field, so this task must be the one
            // stored there.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    apkDownloadTask.cancel(true);
                }
            });
            try {
                progressDialog.show();
            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            try {
                URL myUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) myUrl
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                int fileLength = connection.getContentLength();


                // Without a Content-Length header (-1), no progress percentage can be computed, so
                // the download is skipped and "shut" is returned.
                if (fileLength != -1) {
                    downloadDir = Environment.getExternalStorageDirectory()
                            + "/download/";
                    Log.d("app Path", downloadDir);
                    File dir = new File(downloadDir);
                    dir.mkdirs();
                    File f = new File(dir, "app.apk");
                    // An existing app.apk is deleted first so the new download never appends to or
                    // mixes with an old file.
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream fileOutput = new FileOutputStream(f);
                    InputStream inputStream = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    long total = 0;
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        if (isCancelled()) {
                            break;
                        } else {
                            total += bufferLength;
                            // The percentage uses long arithmetic so large files do not overflow:
                            // 512000 bytes read of 1024000 gives (512000 * 100) / 1024000 = 50.
                            this.publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                    }
                    fileOutput.close();
                    inputStream.close();
                    // Installation starts only for a download that was not cancelled; a cancelled
                    // run still closes the streams and returns the folder path.
                    if (!isCancelled()) {
                        installApk();
                    }
                    return downloadDir;
                } else {
                    return "shut";
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("HomeLog", "Exception in on post execute . " + e.getLocalizedMessage());
            }
            String resu = (String) result;

            // Null, the text "null", an empty string and "shut" all mean no usable download, and
            // each shows the same failure toast.
            if (resu == null || resu.equalsIgnoreCase("null") || resu.isEmpty() || resu.equals("shut")) {

                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!",
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onProgressUpdate(Object[] values) {
            String[] progress = (String[]) values;
            // Progress arrives as a decimal string from publishProgress and is parsed back to the
            // dialog's 0–100 scale.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("HomeLog", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }

        }
    }


    /**
     * Redraws the clock and date and reposts itself every 20 seconds; once onDestroy sets
     * `destroyed`, the next run stops rescheduling.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat dff = new SimpleDateFormat("dd/MM/yyyy");
                timeTextView.setText(df.format(c.getTime()));
                dateTextView.setText(dff.format(c.getTime()));
                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("HomeLog", "Exception in setTime");
            }
        }
    };

    @Override
    public void onClick(View v) {
        try {
            // Tiles are told apart by view id. Live TV is the only one that checks connectivity
            // first, while catch-up, movies and series go straight to their loaders. The playlist
            // and settings tiles open screens for results 8888 and 7777, which onActivityResult
            // handles.
            switch (v.getId()) {
                case R.id.tv_layout:
                    try {

                        if (isNetworkConnected(this.getApplication())) {
                            openLiveSection("live");
                        } else {
                            Toast.makeText(HomeActivity.this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:
                    try {

                        openMovies();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case R.id.series_layout:
                    try {

                        openSeries();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.catchup_layout:
                    try {
                        openLiveSection("catchup");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case R.id.playlist_layout:
                    try {

                        startActivityForResult(new Intent(this, SettingsActivity.class), 8888);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.settings_layout:
                    try {

                        startActivityForResult(new Intent(this, SettingActivity.class), 7777);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens live or catch-up directly when live categories are already cached; otherwise it shows
     * the indicator and starts the categories-then-streams chain, which opens the same screen at
     * its end.
     */
    public void openLiveSection(String catOrCatch) {
        try {
            if (!LiveCategory.items.isEmpty()) {
                openLiveActivity(catOrCatch);
            } else {
                showConnecting();
                // The action field selects the player-API call, and loadLiveCategories posts this
                // map as its form body.
                parameters = new HashMap<>();
                parameters.clear();
                parameters.put("username", AppConfig.playlistUser);
                parameters.put("password", AppConfig.playlistPassword);
                parameters.put("action", "get_live_categories");
                loadLiveCategories(catOrCatch);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses cached movie categories if present; otherwise it loads categories and streams first,
     * and loadVodStreams opens the screen. TV and tablet both get MoviesOneActivity, and phones
     * get MoviesMobileActivity.
     */
    public void openMovies() {
        try {
            if (!VodCategory.items.isEmpty()) {
                boolean isTv = isTvDevice((UiModeManager) this.getSystemService(UI_MODE_SERVICE), this.displayMetrics.densityDpi);
                if (isTv) {
                    startActivity(new Intent(this, MoviesOneActivity.class));
                } else if (isTablet) {
                    startActivity(new Intent(this, MoviesOneActivity.class));
                } else {
                    startActivity(new Intent(this, MoviesMobileActivity.class));
                }
            } else {
                showConnecting();
                parameters = new HashMap<>();
                parameters.clear();
                parameters.put("username", AppConfig.playlistUser);
                parameters.put("password", AppConfig.playlistPassword);
                parameters.put("action", "get_vod_categories");
                loadVodCategories();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for series: cached categories open the screen at once, otherwise the chain ends
     * in loadSeriesStreams opening it. TV and tablet share TvSeriesOneActivity.
     */
    public void openSeries() {
        try {
            if (!SeriesCategory.items.isEmpty()) {
                boolean isTv = isTvDevice((UiModeManager) this.getSystemService(UI_MODE_SERVICE), this.displayMetrics.densityDpi);
                if (isTv) {
                    startActivity(new Intent(this, TvSeriesOneActivity.class));
                } else if (isTablet) {
                    startActivity(new Intent(this, TvSeriesOneActivity.class));
                } else {
                    startActivity(new Intent(this, TvSeriesMobileActivity.class));
                }
            } else {
                showConnecting();
                parameters = new HashMap<>();
                parameters.clear();
                parameters.put("username", AppConfig.playlistUser);
                parameters.put("password", AppConfig.playlistPassword);
                parameters.put("action", "get_series_categories");
                loadSeriesCategories();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the connecting indicator; a layout without that view throws here, and the exception is
     * caught and logged.
     */
    public void showConnecting() {
        try {

            (findViewById(R.id.connecting_indicator)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideConnecting() {
        try {

            (findViewById(R.id.connecting_indicator)).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every static category and stream collection plus CategoryStore, so the open* methods
     * see empty caches and reload from the network.
     */
    public final void clearCaches() {
        try {
            LiveCategory.items.clear();
            LiveStream.items.clear();
            VodCategory.items.clear();
            VodStream.items.clear();
            SeriesEntry.items.clear();
            SeriesCategory.items.clear();
            CategoryStore.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts get_live_categories and records every parsed category in LiveCategory.items. Only
     * those not hidden in the "catptable" table go to CategoryStore.liveCategories. A category is
     * hidden when the table holds portalPassword followed by its name; with portalPassword "P" and
     * the name "News", the key is "PNews".
     */
    public final void loadLiveCategories(String catToOpen) {
        RequestQueue requestQueue = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            DbHelper dbHelper = new DbHelper(HomeActivity.this);
                            Vector<String> hiddenTable = dbHelper.readTable("catptable");
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LiveCategory liveCategory = new LiveCategory();
                                try {
                                    liveCategory.id = jsonObject.getString("category_id");
                                    liveCategory.name = jsonObject.getString("category_name");
                                    // The value is discarded, but getString throws when
                                    // "parent_id" is missing, so that key is required before the
                                    // put on the next line runs.
                                    jsonObject.getString("parent_id");
                                    LiveCategory.items.put(liveCategory.id, liveCategory);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!hiddenTable.contains(AppConfig.portalPassword + liveCategory.name)) {
                                    CategoryStore.liveCategories.add(liveCategory);
                                }
                            }
                            // The next call in the chain needs action get_live_streams, so the
                            // shared map is replaced before loadLiveStreams queues its request.
                            parameters = new HashMap<>();
                            parameters.clear();
                            parameters.put("username", AppConfig.playlistUser);
                            parameters.put("password", AppConfig.playlistPassword);
                            parameters.put("action", "get_live_streams");
                            loadLiveStreams(catToOpen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeActivity.this.hideConnecting();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }
        };
        // One retry: a 10-second first attempt, then a 20-second one, since the multiplier of 1
        // doubles the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 1, (float) 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


    /**
     * Posts get_live_streams, adds each JSON object to LiveStream, hides the indicator and opens
     * the live or catch-up screen named by catToOpen.
     */
    public final void loadLiveStreams(String catToOpen) {
        RequestQueue requestQueue = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                LiveStream.add(jsonObject);
                            }
                            Log.d("HomeActivity", "onResponse: " + LiveStream.items.size());
                            HomeActivity.this.hideConnecting();

                            openLiveActivity(catToOpen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeActivity.this.hideConnecting();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 1, (float) 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Same as the live category step, but for VOD: hidden names come from "movieptable", and the
     * chain continues with get_vod_streams.
     */
    public final void loadVodCategories() {
        RequestQueue requestQueue = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            DbHelper dbHelper = new DbHelper(HomeActivity.this);
                            Vector<String> hiddenTable = dbHelper.readTable("movieptable");
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                VodCategory vodCategory = new VodCategory();
                                try {
                                    vodCategory.id = jsonObject.getString("category_id");
                                    vodCategory.name = jsonObject.getString("category_name");
                                    jsonObject.getString("parent_id");
                                    VodCategory.items.put(vodCategory.id, vodCategory);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!hiddenTable.contains(AppConfig.portalPassword + vodCategory.name)) {
                                    CategoryStore.vodCategories.add(vodCategory);
                                }
                            }
                            parameters = new HashMap<>();
                            parameters.clear();
                            parameters.put("username", AppConfig.playlistUser);
                            parameters.put("password", AppConfig.playlistPassword);
                            parameters.put("action", "get_vod_streams");
                            loadVodStreams();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeActivity.this.hideConnecting();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 1, (float) 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Adds every VOD entry through VodStream.add with one shared English-locale Calendar, then
     * opens the movie screen that fits the device class.
     */
    public final void loadVodStreams() {
        RequestQueue requestQueue = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                VodStream.add(jsonObject, cal);
                            }
                            HomeActivity.this.hideConnecting();
                            boolean isTv = isTvDevice((UiModeManager) HomeActivity.this.getSystemService(UI_MODE_SERVICE), HomeActivity.this.displayMetrics.densityDpi);
                            if (isTv) {
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, MoviesOneActivity.class));
                            } else if (isTablet) {
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, MoviesOneActivity.class));
                            } else {
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, MoviesMobileActivity.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeActivity.this.hideConnecting();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 1, (float) 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Series version of the category step: hidden names come from "seriesptable", the check uses
     * getName(), and the chain continues with the "get_series" action.
     */
    public final void loadSeriesCategories() {
        RequestQueue requestQueue = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            DbHelper dbHelper = new DbHelper(HomeActivity.this);

                            Vector<String> hiddenTable = dbHelper.readTable("seriesptable");

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SeriesCategory serCategory = new SeriesCategory();
                                try {
                                    serCategory.id = jsonObject.getString("category_id");
                                    serCategory.name = jsonObject.getString("category_name");
                                    jsonObject.getString("parent_id");
                                    SeriesCategory.items.put(serCategory.id, serCategory);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!hiddenTable.contains(AppConfig.portalPassword + serCategory.getName())) {
                                    CategoryStore.seriesCategories.add(serCategory);
                                }
                            }

                            parameters = new HashMap<>();
                            parameters.clear();
                            parameters.put("username", AppConfig.playlistUser);
                            parameters.put("password", AppConfig.playlistPassword);
                            parameters.put("action", "get_series");
                            loadSeriesStreams();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        HomeActivity.this.hideConnecting();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 1, (float) 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Adds each series entry through SeriesEntry.add with a shared English-locale Calendar, then
     * opens the series screen for the device class; failures only hide the indicator.
     */
    public final void loadSeriesStreams() {
        RequestQueue requestQueue = QueueHolder.getQueue(HomeActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.playlistUrl + AppConfig.playerApiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SeriesEntry.add(jsonObject, cal);
                            }
                            HomeActivity.this.hideConnecting();
                            boolean isTv = isTvDevice((UiModeManager) HomeActivity.this.getSystemService(UI_MODE_SERVICE), HomeActivity.this.displayMetrics.densityDpi);
                            if (isTv) {
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, TvSeriesOneActivity.class));
                            } else if (isTablet) {
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, TvSeriesOneActivity.class));
                            } else {
                                HomeActivity.this.startActivity(new Intent(HomeActivity.this, TvSeriesMobileActivity.class));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.toString());
                        HomeActivity.this.hideConnecting();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 20, 1, (float) 1));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the background drawable with Glide into the top layout. The layout shows a solid
     * setting colour while loading and keeps it if the load fails; skipping the memory cache makes
     * each call decode again.
     */
    public void setBackgroundRes(int backgroundUI) {
        try {
            Glide.with(HomeActivity.this)
                    .load(backgroundUI)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            topLayout.setBackground(resource);

                        }


                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            try {
                topLayout.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Posts the report fields in `parameters` to the save-entry path; it sets no retry policy, so
     * Volley's default applies, and both the response and any error are only logged.
     */
    public final void sendFinalReport() {

        RequestQueue requestQueue7 = QueueHolder.getQueue(this);

        StringRequest stringRequest7 = new StringRequest(Request.Method.POST,
                AppConfig.serverUrl + AppConfig.saveEntryPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("mylog", "Final Response: ");

                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (parameters == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String s : parameters.keySet()) {
                    params.put(s, parameters.get(s));
                }
                return params;
            }

        };
        requestQueue7.add(stringRequest7);
    }

    /**
     * Returns true only when every listed permission (here just WRITE_EXTERNAL_STORAGE) is granted
     * to this app or its caller.
     */
    public final boolean hasStoragePermission() {
        int permissionCheck;
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (String permission : PERMISSIONS) {
            permissionCheck = this.checkCallingOrSelfPermission(permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts installing downloadDir + "app.apk" in three API bands. On O and later without install
     * permission, it opens the unknown-sources screen for request 79, and onActivityResult calls
     * this method again. On N and later the file goes through FileProvider with the authority
     * package name + ".provider", which must match the manifest provider. Older releases pass a
     * plain file URI.
     */
    public final void installApk() {
        try {
            Log.d("HomeActivity", "installApkProgramatically: " + downloadDir);
            int SDK_INT = Build.VERSION.SDK_INT;
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));
            Intent promptInstall;

            if (SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("HomeActivity", "installApkProgramatically: called0");
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    Log.d("HomeActivity", "installApkProgramatically: called1");
                    startActivityForResult(intent, 79);
                    return;
                }
                Log.d("HomeActivity", "installApkProgramatically: called2");
                File apkFile = new File(downloadDir + "app.apk");

                Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile);
                promptInstall = new Intent(Intent.ACTION_VIEW, apkUri);
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // CLEAR_TASK together with NEW_TASK removes this app's existing task when the
                // installer starts.
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else if (SDK_INT >= Build.VERSION_CODES.N) {

                File apkFile = new File(downloadDir + "app.apk");
                Intent nougatInstall = new Intent(Intent.ACTION_VIEW);
                Uri apkUri;

                apkUri = FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".provider", apkFile);
                nougatInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                nougatInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nougatInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(nougatInstall, 0);
                return;
            } else {
                Uri apkUri = Uri.fromFile(new File(downloadDir, "app.apk"));
                promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivityForResult(promptInstall, 0);
        } catch (Exception e) {
            Log.i("HomeActivity", "" + e.getMessage());
        }
    }

    /**
     * Request 1192 only shows a toast when the storage permission is denied and a rationale may be
     * shown. Request 4123 starts the APK download on grant, using apkUrl, and on denial shows the
     * same toast.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode == 1192) && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

            }
        }
        if (requestCode == 4123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                apkDownloadTask = new ApkDownloadTask(HomeActivity.this);
                apkDownloadTask.execute(new String[]{apkUrl});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    }

    /**
     * Before Marshmallow, storage permission is granted at install, so no runtime request is made;
     * the result of code 4123 arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void requestStoragePermission() {
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            this.requestPermissions(PERMISSIONS, 4123);

        }
    }

    /**
     * Set in onDestroy so clockRunnable stops rescheduling; onCreate resets it to false for each
     * new instance.
     */
    public boolean destroyed = false;

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so unregistering them here keeps them from
        // outliving the activity.
        destroyed = true;
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);

        }
        if (screenOnReceiver != null) {
            this.unregisterReceiver(this.screenOnReceiver);
        }

        super.onDestroy();
    }

    /**
     * Refreshes the connection icon on every wifi or connectivity broadcast, using the same
     * type-to-icon mapping as onCreate.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("HomeActivity", "onReceive: called...");
            try {
                String netType = NetworkTypeUtil.getNetworkType(HomeActivity.this);
                if (netType != null && networkConImg != null) {
                    if (netType.equalsIgnoreCase("wifi")) {
                        networkConImg.setImageResource(R.drawable.wifi_net);
                    } else if (netType.equalsIgnoreCase("eth")) {
                        networkConImg.setImageResource(R.drawable.ethernet_net);
                    } else {
                        networkConImg.setImageResource(R.drawable.nonetwork);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            isNetworkConnected(HomeActivity.this);
        }
    };

    public static void applyTimeZone(HomeActivity activity, String url) {
        activity.fetchTimeZone(url);
    }

    /**
     * Returns true when any network reported by ConnectivityManager is in the CONNECTED state, and
     * false when none is or when the service is unavailable.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;

    }

    public static void startUserInfo(HomeActivity activity, String redirectUrl) {
        activity.fetchUserInfo(redirectUrl);
    }

    public String resolveRedirect(String url) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            URL resourceUrl, next;
            HttpURLConnection conn;
            String location;

            resourceUrl = new URL(url);
            conn = (HttpURLConnection) resourceUrl.openConnection();

            conn.setRequestMethod("GET");
            // The read timeout is 5 seconds; a connect timeout of 0 means no limit, so an
            // unreachable host can hold this background task for as long as the OS allows.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(0);

            conn.setInstanceFollowRedirects(false);
            // setFollowRedirects is static in HttpURLConnection, so it also turns off automatic
            // redirects for connections opened later anywhere in the process.
            HttpURLConnection.setFollowRedirects(false);

            switch (conn.getResponseCode()) {
                //movedpermanently||302 found
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    location = conn.getHeaderField("Location");
                    next = new URL(location);
                    if (location.startsWith("http://")) {
                        if (next.getPort() == -1) {
                            return "http://" + next.getHost() + ":80";
                        } else {
                            return "http://" + next.getHost() + ":" + next.getPort();
                        }
                    } else {
                        if (next.getPort() == -1) {
                            return "https://" + next.getHost() + ":443";
                        } else {
                            return "https://" + next.getHost() + ":" + next.getPort();
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * "catchup" always opens CatchUpTvActivity. Live TV picks its screen from the "liveappplayer"
     * preference and the device class: "liveandroidplayer" or "liveexoplayer" (any case) each map
     * to one screen, and any other stored value opens nothing.
     */
    public final void openLiveActivity(String liveOrCatchUp) {
        try {
            if (liveOrCatchUp.equals("catchup")) {
                startActivity(new Intent(this, CatchUpTvActivity.class));
            } else {
                boolean isTv = isTvDevice((UiModeManager) this.getSystemService(UI_MODE_SERVICE), this.displayMetrics.densityDpi);
                if (isTv) {
                    SharedPreferences liveplayerPreferences = getSharedPreferences("liveplayerPreferences", 0);
                    String livePlayer = liveplayerPreferences.getString("liveappplayer", "liveexoplayer");
                    if (livePlayer.equalsIgnoreCase("liveandroidplayer")) {
                        startActivity(new Intent(this, IjkClassicTvPlayerActivity.class));
                    } else if (livePlayer.equalsIgnoreCase("liveexoplayer")) {
                        startActivity(new Intent(this, XExoPlayerM3UActivity.class));
                    }


                } else if (isTablet) {
                    SharedPreferences liveplayerPreferences = getSharedPreferences("liveplayerPreferences", 0);
                    String livePlayer = liveplayerPreferences.getString("liveappplayer", "liveexoplayer");
                    if (livePlayer.equalsIgnoreCase("liveandroidplayer")) {
                        startActivity(new Intent(this, IjkClassicTvPlayerActivity.class));
                    } else if (livePlayer.equalsIgnoreCase("liveexoplayer")) {
                        startActivity(new Intent(this, XExoPlayerM3UActivity.class));
                    }


                } else {

                    SharedPreferences liveplayerPreferences = getSharedPreferences("liveplayerPreferences", 0);
                    String livePlayer = liveplayerPreferences.getString("liveappplayer", "liveexoplayer");
                    if (livePlayer.equalsIgnoreCase("liveandroidplayer")) {
                        startActivity(new Intent(this, IjkMobileTvSectionActivity.class));
                    } else if (livePlayer.equalsIgnoreCase("liveexoplayer")) {
                        startActivity(new Intent(this, ExoMobileChannelsActivity.class));
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void noOp() {
    }

    /**
     * Uses the current Unix time in seconds and the stored coordinates to build the time-zone
     * request; it is skipped when either coordinate is still null.
     */
    public Runnable timezoneRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTimestamp = System.currentTimeMillis() / 1000;
                String timestamp = (Long.valueOf(currentTimestamp).toString());
                Log.d("HomeLog", "in setTime runnable timestamp is ");
                if (AppConfig.latitude != null && AppConfig.longitude != null) {
                    String locationServiceUrl = AppConfig.timeZoneUrl + AppConfig.latitude + "," + AppConfig.longitude + "&timestamp=" + timestamp + "&key=YOUR_GOOGLE_MAPS_API_KEY";
                    applyTimeZone(HomeActivity.this, locationServiceUrl);
                }
            } catch (Exception e) {
                Log.d("HomeLog", "Exception in setTime");
            }


        }
    };

    /**
     * Requests the zone for the coordinates and, when "status" is "ok" (any case), applies
     * "timeZoneId" to the device through AlarmManager. setTimeZone throws SecurityException when
     * the app lacks the needed permission, and the catch below logs it.
     */
    public final void fetchTimeZone(String url) {
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.d("HomeActivity", "json object is " + response);
                    String status = (String) response.get("status");
                    if (status.equalsIgnoreCase("ok")) {
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        am.setTimeZone((String) response.get("timeZoneId"));
                        Log.d("HomeActivity", "time zone set");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );
        RequestQueue queue = QueueHolder.getQueue(HomeActivity.this);
        queue.add(jsRequest);
    }


    public static void fetchGeoByIp(HomeActivity activity, String url) {
        activity.fetchLatLon(url);
    }

    public static boolean canWriteStorage(HomeActivity activity) {
        return activity.hasStoragePermission();
    }


    /**
     * Stores the "lat" and "lon" strings in AppConfig and then starts a new thread with
     * RefreshRunnable, so weather refreshes only after coordinates exist; a response missing
     * either key is caught and nothing starts.
     */
    public final void fetchLatLon(String url) {
        JsonObjectRequest jsRequest = new JsonObjectRequest(Request.Method.GET, url, null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    AppConfig.latitude = response.getString("lat");
                    AppConfig.longitude = response.getString("lon");
                    RefreshRunnable runner = new RefreshRunnable();
                    weatherThread = null;
                    weatherThread = new Thread(runner);
                    weatherThread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                Log.d("HomeActivity", "onErrorResponse: fetchLogLatVolley");
            }
        }
        );

        RequestQueue queue = QueueHolder.getQueue(HomeActivity.this);
        queue.add(jsRequest);

    }

    public static void fetchPublicIpFor(HomeActivity activity, String url) {
        activity.fetchPublicIp(url);
    }

    /**
     * The response body is taken as the public IP, trimmed of whitespace and appended to the
     * geo-IP URL, which then goes through fetchGeoByIp to fetchLatLon; errors are ignored.
     */
    public final void fetchPublicIp(String url) {

        StringRequest stringReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String result = response;

                        try {
                            String finalUrl = AppConfig.geoIpUrl + result.trim();

                            fetchGeoByIp(HomeActivity.this, finalUrl);
                        } catch (Exception e) {
                            Log.d("HomeLog", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestQueue requestQueue2 = QueueHolder.getQueue(HomeActivity.this);
        requestQueue2.add(stringReq);
    }

    /**
     * Set by the first back press and cleared 3 seconds later, so only a second press within that
     * window finishes the activity.
     */
    public Boolean exitPending = false;

    @Override
    public void onBackPressed() {
        if (exitPending) {

            finish();
        } else {
            Toast.makeText(HomeActivity.this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);

        }
    }

    /**
     * True only in television UI mode at TV or XHIGH density: TV mode at 320 dpi passes, TV mode
     * at 240 dpi does not, and a non-TV mode never passes. Any exception counts as not a TV.
     */
    public static boolean isTvDevice(UiModeManager uiModeManager, int mDensityDpi) {
        try {
            return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && mDensityDpi == DisplayMetrics.DENSITY_TV)
                    || (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && mDensityDpi == DisplayMetrics.DENSITY_XHIGH);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hides both the status and navigation bars and any action bar; the flags are set both before
     * and after hiding the action bar.
     */
    public static void hideSystemUi(Activity activityContext) {
        // set the fullscreen
        activityContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // hide the toolbar
        if (activityContext.getActionBar() != null) {
            activityContext.getActionBar().hide();
        }

        activityContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public Thread weatherThread;

    /**
     * Opens the same screen as the playlist tile with result code 8888, so onActivityResult
     * refreshes the account name and expiry when it returns.
     */
    public final void openSettingsForResult() {
        try {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.d("HomeActivity", "onKeyDown: " + keyCode);
        return super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("HomeActivity", "in onresume of home");
    }

    /**
     * Request 79 returns from the unknown-sources screen and retries installApk. Request 8888
     * copies the saved account name and expiry into the views. Request 7777 reads the background
     * preference again and reapplies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 79) {
            Log.d("HomeActivity", "onActivityResult: called ");
            installApk();
        } else if (requestCode == 111) {
        }

        if (requestCode == 8888) {
            try {
                if (usernameText != null && expiryText != null) {
                    usernameText.setText(AppConfig.accountUser);
                    expiryText.setText(AppConfig.accountExpiry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 7777) {
            try {
                SharedPreferences sharedPrefer = getSharedPreferences("backgroundPref", 0);
                String valueName = sharedPrefer.getString("backgroundis", "back113");
                int backgroundId = getResources().getIdentifier(valueName, "drawable", getPackageName());
                setBackgroundRes(backgroundId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (requestCode != 111 && ApiSession.token != null) {
                if (AppConfig.debugEnabled) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
