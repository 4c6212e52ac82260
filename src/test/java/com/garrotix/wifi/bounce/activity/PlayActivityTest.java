/*
 * A fresh PlayActivity is built before each test, with device.host pointed at loopback, and 50 ms
 * of main-looper time are idled; after each test it is destroyed. click performs a click and idles
 * 50 ms so posted UI updates have run. colour reads pixel (2, 2) of an ImageView's bitmap, telling
 * icon states apart by colour. frames counts 8-byte control frames arriving on UDP 8090. Tests
 * cover the lock, speed, stay-high, trim, g-sensor, stroke-replay and split-screen controls, plus
 * the photo, record, rotate and playback path against a TCP frame server.
 */
package com.garrotix.wifi.bounce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.ConfigUtils;
import com.garrotix.wifi.bounce.jutils.PathUtils;
import com.garrotix.wifi.bounce.jutils.StringUtils;
import com.garrotix.wifi.bounce.view.SliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * Also used by the photo test to run a restart so the activity picks up the device port.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity play;
    private WifiApp app;

    @Before
    public void open() {
        System.setProperty("device.host", "127.0.0.1");
        app = (WifiApp) RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(PlayActivity.class, new Intent(app, PlayActivity.class)).setup();
        play = controller.get();
        idle(50);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        play.findViewById(id).performClick();
        idle(50);
    }

    private int colour(int id) {
        // Assumes the drawable is a BitmapDrawable; any other kind throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) play.findViewById(id)).getDrawable()).getBitmap().getPixel(2, 2);
    }

    /** Control frames (0x66 ... 0x99) received until max of them or a 300 ms silence. */
    private static int frames(DatagramSocket device, int max) throws Exception {
        int count = 0;
        DatagramPacket p = new DatagramPacket(new byte[64], 64);
        try {
            while (count < max) {
                // receive shrinks the packet length to the last datagram's size, so it is reset
                // each pass; otherwise later datagrams would be cut short.
                p.setLength(64);
                device.receive(p);
                // A match needs 8 bytes, 0x66 first and 0x99 last; other datagrams are read but
                // not counted.
                if (p.getLength() == 8 && p.getData()[0] == 0x66 && p.getData()[7] == (byte) 0x99)
                    count++;
            }
        } catch (SocketTimeoutException e) {
            // silence
        }
        return count;
    }

    @Test
    public void lockHidesSticksAndStopsSendingUnlockRestarts() throws Exception {
        DatagramSocket device = new DatagramSocket(8090, InetAddress.getByName("127.0.0.1"));
        try {
            // The 300 ms timeout is what frames treats as silence.
            device.setSoTimeout(300);
            View sticks = play.findViewById(R.id.rudderPlay);
            View panel = play.findViewById(R.id.ly_hide_window_area);
            click(R.id.btnLockPlay);
            assertTrue(app.isLockScreen);
            assertEquals(View.GONE, sticks.getVisibility());
            assertEquals(View.GONE, panel.getVisibility());
            // Drains frames sent before the lock took effect, then requires that none arrive
            // within a further 300 ms.
            frames(device, 1000);
            assertEquals(0, frames(device, 1));

            click(R.id.btnLockPlay);
            assertFalse(app.isLockScreen);
            assertEquals(View.VISIBLE, sticks.getVisibility());
            assertEquals(View.VISIBLE, panel.getVisibility());
            // Unlocking must bring back at least three control frames.
            assertEquals(3, frames(device, 3));
        } finally {
            device.close();
        }
    }

    @Test
    public void speedCyclesThreeLevelsAndIcons() {
        // Expected icon colours and direction limits for levels 0, 1 and 2. Clicks i = 1, 2, 3
        // give levels 1, 2, 0, so the third click wraps back to level 0.
        int[] icons = {0xFF2E7D32, 0xFFF9A825, 0xFFC62828};
        int[] limits = {40, 60, 128};
        for (int i = 1; i <= 3; i++) {
            click(R.id.btnSpeedPlay);
            assertEquals(i % 3, app.speedLeval);
            // The limit is a static field in ComUtils, which the speed button changes.
            assertEquals(limits[i % 3], ComUtils.MAX_DIR_H_VALUE);
            assertEquals(icons[i % 3], colour(R.id.btnSpeedPlay));
        }
    }

    @Test
    public void stayHighEnablesOneKeyButtons() {
        View fly = play.findViewById(R.id.btnOneKeyFly);
        assertFalse(fly.isEnabled());
        int off = colour(R.id.btnHighPlay);
        click(R.id.btnHighPlay);
        assertTrue(fly.isEnabled());
        assertTrue(play.findViewById(R.id.btnOneKeyMergency).isEnabled());
        // Enabled means full view alpha and image alpha 255; disabled drops the view alpha to 0.5.
        assertEquals(1f, fly.getAlpha(), 0f);
        assertEquals(255, ((ImageView) fly).getImageAlpha());
        assertTrue(off != colour(R.id.btnHighPlay));
        click(R.id.btnHighPlay);
        assertFalse(fly.isEnabled());
        assertEquals(0.5f, fly.getAlpha(), 0f);
    }

    @Test
    public void trimsMoveThumbClickAtCentreAndRecentreOnCheckout() {
        // The private SoundPool is reached through the oggPlayer field so played sounds can be
        // checked.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(play, "oggPlayer"), "soundPool");
        SliderView slider = play.findViewById(R.id.playSliderView1);
        // Child 2 moves the thumb right and child 0 moves it left; the thumb is child 1 of the
        // middle group, and its starting left edge is the centre.
        View thumb = ((ViewGroup) slider.getChildAt(1)).getChildAt(1);
        int centre = thumb.getLeft();
        slider.getChildAt(2).performClick();
        idle(50);
        assertTrue(thumb.getLeft() > centre);
        // Moving off centre plays nothing; coming back to centre plays finetune_click.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.finetune_click));
        slider.getChildAt(0).performClick();
        idle(50);
        assertEquals(centre, thumb.getLeft());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.finetune_click));

        // Clearing the record means the final sound check covers only the clicks and checkout from
        // here on.
        shadowOf(pool).clearPlayed();
        slider.getChildAt(0).performClick();
        slider.getChildAt(0).performClick();
        idle(50);
        assertTrue(thumb.getLeft() < centre);
        click(R.id.btnCheckoutPlay);
        // Checkout must return the thumb to the exact centre position.
        assertEquals(centre, thumb.getLeft());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.finetune_click));
    }

    @Test
    public void gSensorWithoutSensorShowsToast() {
        // Forcing listener registration to fail makes the activity behave as if no sensor were
        // present; the icon must stay in its off colour.
        shadowOf((SensorManager) play.getSystemService(Context.SENSOR_SERVICE)).setForceListenersToFail(true);
        int off = colour(R.id.btnGsensorPlay);
        click(R.id.btnGsensorPlay);
        assertEquals(StringUtils.getInstance(play).strGsnsorNo, ShadowToast.getTextOfLatestToast());
        assertEquals(off, colour(R.id.btnGsensorPlay));
    }

    @Test
    public void drawnStrokeIsReplayedByTheMarker() {
        click(R.id.btnLightPlay);
        View rudder = play.findViewById(R.id.rudderPlay);
        View marker = play.findViewById(R.id.ivRoundMove);
        int w = rudder.getWidth(), h = rudder.getHeight();
        // A zigzag whose x lies between 60% and 90% of the width and whose y runs from 10% to 90%
        // of the height, so the first and last points bound every point.
        int[][] stroke = {{w * 6 / 10, h / 10}, {w * 9 / 10, h / 10}, {w * 6 / 10, h * 3 / 10},
                {w * 9 / 10, h / 2}, {w * 6 / 10, h * 7 / 10}, {w * 9 / 10, h * 9 / 10}};
        double len = 0;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            rudder.dispatchTouchEvent(MotionEvent.obtain(t, t, action, stroke[i][0], stroke[i][1], 0));
            if (i > 0)
                len += Math.hypot(stroke[i][0] - stroke[i - 1][0], stroke[i][1] - stroke[i - 1][1]);
        }
        int[] end = stroke[stroke.length - 1];
        rudder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end[0], end[1], 0));
        // Path length divided by 8 gives a time estimate in ms; for example an 800 px stroke gives
        // 100, and the test idles twice that.
        long duration = (long) len / 8;
        int half = marker.getLayoutParams().width / 2;

        Looper main = Looper.getMainLooper();
        // Runs up to 20 tasks for the replay to show the marker.
        for (int i = 0; i < 20 && marker.getVisibility() != View.VISIBLE; i++)
            shadowOf(main).runOneTask();
        int frames = 0;
        while (marker.getVisibility() == View.VISIBLE && frames < 100) {
            // The marker's centre is its translation plus half its layout width, and each replay
            // step must keep it inside the stroke's bounding box.
            float x = marker.getTranslationX() + half, y = marker.getTranslationY() + half;
            assertTrue(x >= stroke[0][0] && x <= end[0] && y >= stroke[0][1] && y <= end[1]);
            shadowOf(main).runOneTask();
            frames++;
        }
        // At least three steps must be seen, so the replay is animated rather than a jump.
        assertTrue(frames > 2);
        idle(duration * 2);
        assertEquals(View.INVISIBLE, marker.getVisibility());
        // After replay the marker is INVISIBLE and centred exactly on the stroke's last point.
        assertEquals(end[0], marker.getTranslationX() + half, 0f);
        assertEquals(end[1], marker.getTranslationY() + half, 0f);
    }

    @Test
    public void splitScreenShowsSecondPane() {
        View pane = play.findViewById(R.id.rightPlayLayout);
        click(R.id.btnScreenSplitePlay);
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.ivPlayBg2).getVisibility());
        // on connect the second pane shows the live frames too
        play.mHandler.sendEmptyMessage(5);
        idle(50);
        assertEquals(View.GONE, play.findViewById(R.id.ivPlayBg2).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.surfaces2).getVisibility());
        click(R.id.btnScreenSplitePlay);
        assertEquals(View.GONE, pane.getVisibility());
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 250 rounds of a main-looper idle and a 20 ms sleep, then one final check that must
        // pass.
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static int count(File dir, String ext) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(ext));
        // listFiles gives null for a missing directory, which counts as 0.
        return files == null ? 0 : files.length;
    }

    @Test
    public void photoRecordRotateAndPlaybackWorkAsOnBouncePlay() throws Exception {
        // With no frames yet, photo must only show the no-connection toast.
        click(R.id.btnPhotoPlay);
        assertEquals(StringUtils.getInstance(play).strNoConnect, ShadowToast.getTextOfLatestToast());

        // a device serving JPEG frames, as the device stand-in does
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 32x24 JPEG; tests check visibility and file counts, not frame content.
        Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ServerSocket device = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("device.video.port", "" + device.getLocalPort());
        // Serves one connection until a write fails, then ends.
        new Thread(() -> {
            try (Socket s = device.accept(); DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
                while (true) {
                    out.writeInt(jpeg.size());
                    jpeg.writeTo(out);
                    Thread.sleep(40);
                }
            } catch (Exception e) {
                // the app left
            }
        }).start();
        File ext = Environment.getExternalStorageDirectory();
        // Registers plenty of external storage so recording is not refused.
        ShadowStatFs.registerStats(ext, 100000, 100000, 100000);
        PathUtils paths = new PathUtils(play);
        try {
            // A full restart makes the activity reconnect while device.video.port names this
            // server.
            controller.pause().stop().restart().resume();
            // ivPlayBg turning GONE means frames are being shown.
            waitFor(() -> play.findViewById(R.id.ivPlayBg).getVisibility() == View.GONE);
            click(R.id.btnPhotoPlay);
            waitFor(() -> count(paths.getPhotoFile(), ".jpg") == 1);

            click(R.id.btnRecordPlay);
            assertEquals(View.VISIBLE, play.findViewById(R.id.recStatePlayLayout).getVisibility());
            // The real 300 ms lets frames be recorded, and one simulated second moves the timer to
            // 00:01.
            Thread.sleep(300);
            idle(1000);
            assertEquals("00:01", ((TextView) play.findViewById(R.id.recTimePlay)).getText().toString());
            click(R.id.btnRecordPlay);
            assertEquals(View.GONE, play.findViewById(R.id.recStatePlayLayout).getVisibility());
            assertEquals(1, count(paths.getVideoFile(), ".dat"));
            assertEquals(1, count(paths.getVideoFile(), ".jpg"));
        } finally {
            device.close();
            // Cleared in finally so the port does not stay set even if an assertion fails.
            System.clearProperty("device.video.port");
        }

        click(R.id.btnRotate180Play);
        assertEquals(180, app.roateAngle);
        // Rotation is kept both on the app object and in saved config.
        assertEquals(180, ConfigUtils.getRotateCfg(play));

        click(R.id.btnPlayBackPlay);
        assertEquals(PlayBackActivity.class.getName(),
                shadowOf(play).getNextStartedActivity().getComponent().getClassName());
    }
}
