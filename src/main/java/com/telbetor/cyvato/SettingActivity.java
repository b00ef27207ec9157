/*
 * Runs the settings screen. onCreate picks one of three layouts by device type, sets the window
 * flags, asks for storage permission on API 23 and above, and makes this activity the click
 * listener for eleven menu text views. It then shows the network page first. Each click in onClick
 * adds the matching settings fragment to settings_frame_container and updates the current_option
 * label. onKeyDown counts Menu presses and, on every fourth one, copies the installed version name
 * into AppConfig.appVersion. logout shows a progress dialog, schedules HomeActivity to start again
 * through AlarmManager, and then ends the process.
 */
package com.telbetor.cyvato;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.cyvato.ui.AllSettingsFragment;
import app.cyvato.ui.AppConfig;
import app.cyvato.ui.AppInfoFragment;
import app.cyvato.ui.WallpaperFragment;
import app.cyvato.ui.MainScreenOptionsFragment;
import app.cyvato.ui.PlayerSelectFragment;
import app.cyvato.ui.ClearCacheFragment;
import app.cyvato.ui.StbHardwareFragment;
import app.cyvato.ui.LivePlayerFragment;
import app.cyvato.ui.LiveOptionsFragment;
import app.cyvato.ui.ParentalControlFragment;
import app.cyvato.ui.StbModelFragment;
import app.cyvato.ui.UpdateFragment;
import app.cyvato.ui.VodStyleFragment;
import app.cyvato.ui.WifiStatusFragment;
import app.cyvato.ui.HideCatFragment;
import app.cyvato.ui.LogoutFragment;

import com.shtv.familys23.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Menu entries looked up in onCreate. Each one routes its clicks to onClick, which tells them
     * apart by view id.
     */
    public TextView wifiText, updateText, appInfoText, clearCacheText, stbPlayerText, allSettingsText, manageCategoriesText, parentalControlText, stbBackgroundText, livePlayerText, userAccountText;
    /**
     * Label naming the page on show. It can be null, because findViewById returns null when the
     * inflated layout has no current_option view, so every write to it is guarded.
     */
    public TextView currentOptionText;
    /**
     * Set by logout and read later by both delayed runnables there, so a second logout call
     * replaces the dialog those runnables act on.
     */
    public ProgressDialog progressDialog;
    public Button firebaseUpdateButton;
    /**
     * Counts Menu key presses since the last reset. onKeyDown sets it back to 0 on the fourth
     * press, so it stays between 0 and 3 between events.
     */
    public int menuKeyPressCount = 0;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from a boolean resource, so its value follows whichever resource variant the system
        // picks for this device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the current display's size and density. The densityDpi value
        // feeds the TV check below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("SettingActivity", "onCreate: "+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The TV check runs first, so a TV that also reports isTablet gets the TV layout. The
        // window-flag branch below still looks only at isTablet.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_mainsettings_tv);
        } else if(isTablet) {
            setContentView(R.layout.activity_mainsettings);
        } else {
            setContentView(R.layout.activity_mainsettings_mobile);
        }

        // Both branches set fullscreen and keep-screen-on. Only the tablet branch also sets system
        // UI visibility, hides the action bar and calls HomeActivity.hideSystemUi.
        if (isTablet) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // getActionBar returns the platform action bar, which may be absent under an AppCompat
            // activity, hence the null check before hiding it.
            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(this);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Starts as true and turns false at the first permission not granted to the caller or this
        // app. The loop then stops, since one denial is enough to trigger the request.
        boolean hasStoragePermissions = true;
        for (String permission : storagePermissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                hasStoragePermissions = false;
                break;
            }
        }
        if (!hasStoragePermissions) {
            String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Runtime permission requests exist only from API 23 (M). On older versions nothing is
            // requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The request code passed here identifies this request in any result callback. The
                // request is asynchronous, so onCreate carries on without waiting for the user.
                requestPermissions(requestedPermissions, 4123);
            }
        }


        wifiText = (TextView) findViewById(R.id.wifi_tv);
        updateText = (TextView) findViewById(R.id.update_tv);
        appInfoText = (TextView) findViewById(R.id.appinfo_tv);
        clearCacheText = (TextView) findViewById(R.id.clearcache_tv);
        stbPlayerText = (TextView) findViewById(R.id.stbplayer_tv);
        allSettingsText = (TextView) findViewById(R.id.allsettings_tv);
        manageCategoriesText = (TextView) findViewById(R.id.manage_cat_tv);
        parentalControlText = (TextView) findViewById(R.id.parental_control_tv);
        stbBackgroundText = (TextView) findViewById(R.id.stb_background);
        livePlayerText = (TextView) findViewById(R.id.stbplayer_live);
        userAccountText = (TextView) findViewById(R.id.user_account_tv);
        currentOptionText = (TextView) findViewById(R.id.current_option);


        wifiText.setOnClickListener(this);
        updateText.setOnClickListener(this);
        appInfoText.setOnClickListener(this);
        clearCacheText.setOnClickListener(this);
        stbPlayerText.setOnClickListener(this);
        allSettingsText.setOnClickListener(this);
        manageCategoriesText.setOnClickListener(this);
        parentalControlText.setOnClickListener(this);
        stbBackgroundText.setOnClickListener(this);
        livePlayerText.setOnClickListener(this);
        userAccountText.setOnClickListener(this);
        // Sends D-pad focus moving down from the All Settings entry to the Network entry, which
        // matters for remote-control navigation.
        allSettingsText.setNextFocusDownId(R.id.wifi_tv);

        firebaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
        // Hidden as soon as the layout is inflated.
        firebaseUpdateButton.setVisibility(View.GONE);


        TextView mainTitleTextView = (TextView) findViewById(R.id.settings_text);
        // Loads the title font from the app's assets folder by file name.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "santor.otf");
        mainTitleTextView.setTypeface(typeface);

        //showNetworkFragment
        WifiStatusFragment wifiFragment = new WifiStatusFragment();
        // Shows the Network page on first launch, the same as a click on wifi_tv.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.settings_frame_container, wifiFragment);
        transaction.commit();
        if(currentOptionText!=null) {
            currentOptionText.setText("Network");
        }

    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {

        try {
            // Each case creates a fresh fragment and adds it to settings_frame_container with add,
            // not replace. Earlier pages therefore stay attached under the new one, and a click on
            // the same entry adds another instance. No transaction is put on the back stack, so
            // Back does not step between pages. Ids with no matching case fall through and do
            // nothing.
            switch (v.getId()) {

                // This id is not among the eleven views that onCreate registers, so this case runs
                // only if this activity is set as that view's listener.
                case R.id.main_screen_options_tv:
                    MainScreenOptionsFragment mainScreenOptionsFragment = new MainScreenOptionsFragment();
                    FragmentTransaction transactionMainScreenOptions = getSupportFragmentManager().beginTransaction();
                    transactionMainScreenOptions.add(R.id.settings_frame_container, mainScreenOptionsFragment);
                    transactionMainScreenOptions.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Main Screen Options");
                    }
                    break;

                case R.id.vod_options_tv:

                    VodStyleFragment vodStyleFragment = new VodStyleFragment();
                    FragmentTransaction transactionVodStyle = getSupportFragmentManager().beginTransaction();
                    transactionVodStyle.add(R.id.settings_frame_container, vodStyleFragment);
                    transactionVodStyle.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("VOD Screen Options");
                    }
                    break;

                case R.id.live_options_tv:
                    LiveOptionsFragment liveOptionsFragment = new LiveOptionsFragment();
                    FragmentTransaction transactionLiveOptions = getSupportFragmentManager().beginTransaction();
                    transactionLiveOptions.add(R.id.settings_frame_container, liveOptionsFragment);
                    transactionLiveOptions.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("LIVE Screen Options");
                    }
                    break;

                // The stbplayer_live view chooses the live player. The stbplayer_tv case below
                // chooses the VOD player.
                case R.id.stbplayer_live:
                    LivePlayerFragment livePlayerFragment = new LivePlayerFragment();
                    FragmentTransaction transactionLivePlayerFragment = getSupportFragmentManager().beginTransaction();
                    transactionLivePlayerFragment.add(R.id.settings_frame_container, livePlayerFragment);
                    transactionLivePlayerFragment.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Choose Live Player");
                    }

                    break;


                case R.id.stb_background:
                    WallpaperFragment wallpaperFragment = new WallpaperFragment();
                    FragmentTransaction transactionwallpaperFragment = getSupportFragmentManager().beginTransaction();
                    transactionwallpaperFragment.add(R.id.settings_frame_container, wallpaperFragment);
                    transactionwallpaperFragment.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Change Main Wallpaper");
                    }

                    break;


                // Adds a new WifiStatusFragment even when the Network page from onCreate is
                // already showing, so repeated clicks stack copies.
                case R.id.wifi_tv:
                    WifiStatusFragment wifiFragment = new WifiStatusFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.settings_frame_container, wifiFragment);
                    transaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Network");
                    }

                    break;
                case R.id.update_tv:
                    UpdateFragment updateFragment = new UpdateFragment();
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.add(R.id.settings_frame_container, updateFragment);
                    transaction2.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Check For Updates");
                    }

                    break;
                case R.id.appinfo_tv:
                    AppInfoFragment appInfoFragment = new AppInfoFragment();
                    FragmentTransaction appInfotransaction = getSupportFragmentManager().beginTransaction();
                    appInfotransaction.add(R.id.settings_frame_container, appInfoFragment);
                    appInfotransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Application Info");
                    }

                    break;
                case R.id.clearcache_tv:
                    ClearCacheFragment clearCacheFragment = new ClearCacheFragment();
                    FragmentTransaction clearCachetransaction = getSupportFragmentManager().beginTransaction();
                    clearCachetransaction.add(R.id.settings_frame_container, clearCacheFragment);
                    clearCachetransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Clear Application Cache");
                    }

                    break;
                // Like the screen-option cases above, this id is not registered in onCreate. The
                // same holds for stbmodel_tv.
                case R.id.stbhw_tv:
                    StbHardwareFragment stbHardwareFragment = new StbHardwareFragment();
                    FragmentTransaction stbhardtransaction = getSupportFragmentManager().beginTransaction();
                    stbhardtransaction.add(R.id.settings_frame_container, stbHardwareFragment);
                    stbhardtransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("STB Hardware");
                    }

                    break;
                case R.id.stbmodel_tv:
                    StbModelFragment stbModelFragment = new StbModelFragment();
                    FragmentTransaction stbmodeltransaction = getSupportFragmentManager().beginTransaction();
                    stbmodeltransaction.add(R.id.settings_frame_container, stbModelFragment);
                    stbmodeltransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("STB Model");
                    }

                    break;
                case R.id.stbplayer_tv:
                    PlayerSelectFragment playerSelect = new PlayerSelectFragment();
                    FragmentTransaction playerSelectTransact = getSupportFragmentManager().beginTransaction();
                    playerSelectTransact.add(R.id.settings_frame_container, playerSelect);
                    playerSelectTransact.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Choose VOD Player");
                    }

                    break;
                case R.id.allsettings_tv:
                    AllSettingsFragment allSettingsFragment = new AllSettingsFragment();
                    FragmentTransaction allSettingstransaction = getSupportFragmentManager().beginTransaction();
                    allSettingstransaction.add(R.id.settings_frame_container, allSettingsFragment);
                    allSettingstransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("All Settings");
                    }

                    break;
                // The Manage Categories entry opens HideCatFragment.
                case R.id.manage_cat_tv:
                    HideCatFragment hideCatFragment = new HideCatFragment();
                    FragmentTransaction manageCatTransaction = getSupportFragmentManager().beginTransaction();
                    manageCatTransaction.add(R.id.settings_frame_container, hideCatFragment);
                    manageCatTransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Manage Categories");
                    }

                    break;
                case R.id.parental_control_tv:
                    ParentalControlFragment parentalControlFragment = new ParentalControlFragment();
                    FragmentTransaction parentalControlTransaction = getSupportFragmentManager().beginTransaction();
                    parentalControlTransaction.add(R.id.settings_frame_container, parentalControlFragment);
                    parentalControlTransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("Parental Control");
                    }
                    break;
                case R.id.user_account_tv:
                    // Declared final but never used inside an inner class here. It is added the
                    // same way as the other pages.
                    final LogoutFragment logoutFragment = new LogoutFragment();
                    FragmentTransaction logouttransaction = getSupportFragmentManager().beginTransaction();
                    logouttransaction.add(R.id.settings_frame_container, logoutFragment);
                    logouttransaction.commit();
                    if(currentOptionText!=null) {
                        currentOptionText.setText("User Account");
                    }
                    break;

            }


        }catch (Exception e) {
            // Any exception thrown while building or committing a page is printed and the click is
            // dropped. The label is then left as it was, unless the failure came after the commit.
            e.printStackTrace();

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_MENU gets extra handling. Every key, Menu included, still goes through
        // super.onKeyDown below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                try {
                    this.menuKeyPressCount++;

                    // Example: the first three Menu presses raise the count to 1, 2 and 3. The
                    // fourth makes it 4, which resets it to 0 and refreshes the version. The fifth
                    // starts over at 1.
                    if (this.menuKeyPressCount == 4) {
                        this.menuKeyPressCount = 0;
                        try {
                            // Looks up this app's own package, so NameNotFoundException is not
                            // expected. If it is thrown anyway, the catch below swallows it and
                            // AppConfig.appVersion keeps its old value.
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            // A package may have no versionName, and in that case the earlier
                            // AppConfig.appVersion is kept.
                            if (info.versionName != null) {
                                AppConfig.appVersion = info.versionName;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }
        // Returns whatever the superclass returns, so this override never consumes a key event
        // itself.
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Uses the no-argument Handler constructor, so it must be called on a thread with a Looper,
     * such as the main thread. Both delays are counted from the call: the message changes at 2
     * seconds and the restart happens at 4 seconds.
     */
    public void logout() {
        try {

            progressDialog = new ProgressDialog(SettingActivity.this);
            progressDialog.setMessage("Logout....");
            progressDialog.setIndeterminate(false);
            // The dialog can be cancelled, but cancelling does not stop the scheduled restart. The
            // isShowing checks only skip the message change and the dismiss.
            progressDialog.setCancelable(true);
            progressDialog.show();
            // After 2 sec announce the restart
            final Handler handler = new Handler();
            // At 2000 ms the dialog text changes only if the dialog is still on screen, for
            // example if the user has not cancelled it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog.isShowing())
                    {
                        if(progressDialog!=null) {
                            progressDialog.setMessage("Application Is Going To Restart....");
                        }
                    }

                }
            }, 2000);
            Handler handler2 = new Handler();
            // At 4000 ms this runnable dismisses any visible dialog, then schedules the restart
            // and exits, whether or not the dialog is showing.
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog.isShowing())
                    {
                        if(progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                    }
                    // Schedule HomeActivity to start again, then kill the process
                    Intent mStartActivity = new Intent(SettingActivity.this, HomeActivity.class);
                    int mPendingIntentId = 123456;
                    // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request
                    // code and intent before making this one, so repeated logouts leave only the
                    // latest alarm.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(SettingActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                    // The alarm is set 50 ms ahead in wall-clock time, and RTC_WAKEUP lets it fire
                    // even if the device is asleep. It must be set before System.exit, because the
                    // exit ends the process and only the alarm survives to start HomeActivity
                    // again.
                    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+50, mPendingIntent);
                    // Ends the whole process, not just this activity. Nothing after this line
                    // runs, and HomeActivity comes back only through the alarm set above.
                    System.exit(0);


                }
            }, 4000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
