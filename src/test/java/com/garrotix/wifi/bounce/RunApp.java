/*
 * Looks up the launcher activity from the app's package manager, loads its class and builds it
 * through Robolectric's full setup. It then alternates two kinds of time until the wall-clock
 * deadline passes: 50 ms of main-looper clock per pass, and 50 ms of real sleep so other threads
 * can run. Finally it renders the decor view into an ARGB bitmap and writes it as a lossless PNG.
 * The printed figure is Robolectric's shadowed uptime, which moves only with idleFor, so it shows
 * app time rather than wall time.
 */
package com.garrotix.wifi.bounce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (run.sh calls it; not part of the test suite):
 * opens the manifest's launcher activity, keeps the main looper running for -Drun.seconds and
 * saves what the screen shows to -Drun.screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher names its component by class name, so the class is loaded reflectively;
        // asSubclass fails with ClassCastException if that class is not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // The run.seconds integer property defaults to 10, giving a 10000 ms wall-clock deadline.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 10);
        while (System.currentTimeMillis() < end) {
            // Each pass runs every main-looper task due within the next 50 ms of simulated time,
            // so timers and posted UI work advance along with the real sleep below.
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String path = System.getProperty("run.screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path + " after " + SystemClock.uptimeMillis() + " ms of app time");
    }
}
