/*
 * Drives the app's start-up by hand and checks nothing. start builds the launcher activity twice
 * on a chosen device: once to show the instructions screen it hands over to, and once for the home
 * screen. show prints each visible text and saves a PNG. The static helpers serve the other tests
 * in the package: pointAtStandIn starts one StandInServer lazily, pointAt rewrites every AppConfig
 * endpoint to a base address, and waitFor idles the main looper until a condition holds. pointAt
 * must run before an activity is built, because the activities read AppConfig when they make their
 * requests.
 */
package com.telbetor.cyvato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cyvato.ui.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.StandInServer;

/**
 * The start: runs the stand-in server from stubs/ with its data, points the app at it and opens
 * the launcher's screen as a device would, first run and then a later run; prints the visible texts
 * of each screen and saves a picture of it under target/start/. Not part of the test suite:
 * {@code mvn -B test -Dtest=StartHome} (-Dqualifiers=... picks another device, e.g. "w360dp-h640dp").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class StartHome {

    @Test
    public void start() throws Exception {
        // Qualifiers must be set before any activity is built; the default is a landscape
        // television screen, and -Dqualifiers replaces it.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w960dp-h540dp-land-television-tvdpi"));
        // Port 0 lets the server take any free port, read back through port(); the finally block
        // stops it even when a screen fails.
        StandInServer server = new StandInServer(0, "stubs/data/standin.json").start();
        try {
            pointAt("http://127.0.0.1:" + server.port());
            Application app = RuntimeEnvironment.getApplication();
            // The device reports its kind of screen (from the qualifiers) and a Wi-Fi network.
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            // The device id is written with commit before the launch, so the first request already
            // sees it.
            app.getSharedPreferences("Preferences", 0).edit().putString("uniquemacidis", "00:1A:79:00:00:01").commit();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, HomeActivity.class);

            // The first launch starts another activity instead of staying; getNextStartedActivity
            // returns that intent, and it is built as InstructionsActivity.
            HomeActivity firstRun = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
            Intent next = shadowOf(firstRun).getNextStartedActivity();
            InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, next).setup().get();
            // The result of waitFor is ignored here, so the screen is still printed and saved if
            // the key never arrives; an empty key text shows the failure.
            waitFor(() -> instructions.deviceKeyText.length() > 0);
            show("instructions", instructions);

            // A second build from the same launcher intent is taken as a later run, which this
            // code expects to stay on home.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
            // Time is advanced in steps: one looper second for the start-up requests, then a wait
            // for the user name and weather city, 15 s of posted delays, a real one-second sleep
            // for work off the main thread, and 5 s more before the picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> home.usernameText.length() > 0 && home.weatherCityText.length() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            show("home", home);
        } finally {
            server.stop();
        }
    }

    /** The stand-in server the test classes share, started on first use. */
    static StandInServer standIn;

    /** Points the app at the shared stand-in server and returns its address. */
    static String pointAtStandIn() throws IOException {
        // Started once and never stopped here, so every test class in the same JVM reuses this
        // server and its port.
        if (standIn == null) {
            standIn = new StandInServer(0, "stubs/data/standin.json").start();
        }
        String b = "http://127.0.0.1:" + standIn.port();
        pointAt(b);
        return b;
    }

    /**
     * Every endpoint gets the same base with the path its request expects; b must not end in a
     * slash, since each path adds one.
     */
    static void pointAt(String b) {
        AppConfig.serverUrl = b + "/";
        AppConfig.authUrl = b + "/device/";
        AppConfig.publicIpUrl = b + "/";
        AppConfig.geoIpUrl = b + "/json/";
        AppConfig.weatherUrl = b + "/data/2.5/weather?";
        AppConfig.timeZoneUrl = b + "/maps/api/timezone/json?location=";
    }

    /** Idles the main looper while the app's requests come back, up to 10 s; whether they did. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s. The condition is checked before each round and
        // once more for the result, so a condition already true returns at once without idling.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor's laid-out size, so the activity must be set up; a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // mkdirs creates target/start on first use; its result is not checked, so a failure
        // surfaces when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
    }

    static void printTexts(View view) {
        // A hidden view is skipped together with all its children, so only what a viewer could see
        // is listed; empty text views print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
