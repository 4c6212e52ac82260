package com.garrotix.wifi.bounce.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.device.ImageReader;
import com.garrotix.wifi.bounce.jutils.ConfigUtils;
import com.garrotix.wifi.bounce.jutils.PathUtils;
import com.garrotix.wifi.bounce.jutils.StringUtils;
import com.garrotix.wifi.bounce.present.WifiImpl;
import com.garrotix.wifi.bounce.present.command.UDPSendSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Live video and control through BouncePlay, WifiImpl and BounceCmd against an in-process device. */
@RunWith(RobolectricTestRunner.class)
public class BounceLiveTest {
    /**
     * Created fresh in setUp for each test, so packets and clients never carry over between tests.
     */
    private Device dev;
    /**
     * Stays null in tests that never call open, which tearDown relies on to skip the lifecycle
     * teardown.
     */
    private ActivityController<BouncePlay> ctl;
    private BouncePlay act;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Serves 64x48 blue JPEG frames with a red top-left mark over TCP; keeps the UDP datagrams of port 8090. */
    static class Device {
        final ServerSocket server;
        final DatagramSocket udp;
        /**
         * Copy-on-write lists, because the receiver and accept threads append while the test
         * thread iterates and streams over them.
         */
        final List<byte[]> packets = new CopyOnWriteArrayList<>();
        /**
         * Every accepted connection is kept here so down can drop the app's link; entries are
         * never removed.
         */
        final List<Socket> clients = new CopyOnWriteArrayList<>();
        /**
         * This same JPEG is sent as every frame, so saved photos, thumbnails and recordings can be
         * compared with it byte for byte.
         */
        final byte[] jpeg;
        /**
         * The field is volatile so feeder threads see changes made on the test thread. While it is
         * false, a feed loop stops after its current frame, and a connection accepted in that
         * state is closed at once.
         */
        volatile boolean up = true;

        Device() throws IOException {
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            // For i from 0 to 255, column i % 16 and row i / 16 cover the top-left 16x16 block.
            // That red mark lets tests tell orientation: after a 180° turn of the 64x48 frame it
            // lies around (48..63, 32..47), so (60, 44) reads red.
            for (int i = 0; i < 16 * 16; i++) b.setPixel(i % 16, i / 16, Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg = out.toByteArray();
            // Port 0 lets the OS pick a free port, with a backlog of 5 and bound to loopback only.
            server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            // Port 8090 is fixed, which is where tests look for the app's notices and control
            // frames. Binding fails if a socket from an earlier test still holds it, which is why
            // close must always run.
            udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8090));
            System.setProperty("device.host", "127.0.0.1");
            System.setProperty("device.video.port", "" + server.getLocalPort());
            // Accept and receive block on their own threads and end only when close makes their
            // sockets throw.
            new Thread(this::accept).start();
            new Thread(this::receive).start();
        }

        void accept() {
            try {
                while (true) {
                    Socket s = server.accept();
                    clients.add(s);
                    // One feeder thread per connection, so when the app reconnects it gets a new
                    // stream while old feeders end on write failure.
                    new Thread(() -> feed(s)).start();
                }
            } catch (IOException e) { /* closed */ }
        }

        void feed(Socket s) {
            // Closing the DataOutputStream closes the socket, so a connection accepted while up is
            // false ends immediately and the app sees a dropped link.
            try (DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
                while (up) {
                    // Each frame is a 4-byte big-endian length followed by the JPEG bytes, sent
                    // roughly every 40 ms.
                    out.writeInt(jpeg.length);
                    out.write(jpeg);
                    Thread.sleep(40);
                }
            } catch (IOException | InterruptedException e) { /* app left */ }
        }

        void receive() {
            // One buffer is reused for every datagram, and each one is copied out at its received
            // length. A datagram longer than 2048 bytes would be cut to 2048.
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    packets.add(Arrays.copyOf(buf, p.getLength()));
                }
            } catch (IOException e) { /* closed */ }
        }

        void down() throws IOException {
            // Clearing up first keeps feeders from writing again. Closing the client sockets makes
            // the app's reads fail, while the server socket keeps accepting reconnections.
            up = false;
            for (Socket s : clients) s.close();
        }

        byte[] lastControl() {
            // Scans from the newest datagram and takes only 8-byte ones. Text notices such as
            // CAMERA START and 1472-byte picture frames are skipped, and it returns null before
            // any control frame has arrived.
            for (int i = packets.size() - 1; i >= 0; i--) if (packets.get(i).length == 8) return packets.get(i);
            return null;
        }

        void close() throws IOException {
            // down runs first so feeders stop. Closing the server and UDP sockets then ends the
            // accept and receive threads and frees port 8090.
            down();
            server.close();
            udp.close();
        }
    }

    @Before
    public void setUp() throws IOException {
        dev = new Device();
    }

    @After
    public void tearDown() throws IOException {
        // Runs the full pause, stop, destroy sequence so the activity releases its link before the
        // device sockets go away.
        if (ctl != null) ctl.pause().stop().destroy();
        dev.close();
    }

    private void open() {
        ctl = Robolectric.buildActivity(BouncePlay.class).setup();
        act = ctl.get();
    }

    private View v(int id) {
        return act.findViewById(id);
    }

    /**
     * Polls at most 250 rounds of a main-looper idle plus a 20 ms sleep, about five seconds. The
     * condition is evaluated once more for the assertion, so the message names what never
     * happened.
     */
    private static void waitFor(String what, BooleanSupplier cond) {
        for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        assertTrue(what, cond.getAsBoolean());
    }

    /**
     * Live means the video surface is shown and the placeholder background is GONE; a failed link
     * leaves surfaceBg VISIBLE instead.
     */
    private boolean live() {
        return v(R.id.bounceSurface).getVisibility() == View.VISIBLE && v(R.id.surfaceBg).getVisibility() == View.GONE;
    }

    private void expectControl(int fcode, int power, int dir) {
        // The expected frame is 0x66, fcode, power, dir, 0x64, 0, 0, 0x99; expectControl(0, 100,
        // 100) waits for {0x66, 0, 100, 100, 0x64, 0, 0, 0x99}. Because lastControl returns only
        // the newest control frame, an older matching frame does not satisfy the wait.
        byte[] want = {0x66, (byte) fcode, (byte) power, (byte) dir, 0x64, 0, 0, (byte) 0x99};
        waitFor("frame " + Arrays.toString(want), () -> Arrays.equals(want, dev.lastControl()));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 and the meta state is 0; coordinates are in the view's
        // own space.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static boolean red(int c) {
        // Loose thresholds absorb JPEG colour shift: the red channel above 180 and blue below 80.
        return Color.red(c) > 180 && Color.blue(c) < 80;
    }

    private File[] files(File dir, String ext) {
        // listFiles returns null when the directory does not exist yet, so that case reads as zero
        // files.
        File[] all = dir.listFiles((d, n) -> n.endsWith(ext));
        return all == null ? new File[0] : all;
    }

    @Test
    public void liveFramesReplacePlaceholderAndComeBackAfterDeviceRestart() throws IOException {
        // With up false, the app's first connection is closed at once, so the placeholder must
        // stay visible even though the camera start notice was sent.
        dev.up = false;
        open();
        waitFor("camera start notice", () -> dev.packets.stream().anyMatch(p -> new String(p).equals("CAMERA START")));
        assertTrue(!live() && v(R.id.surfaceBg).getVisibility() == View.VISIBLE);
        // The app's next reconnection is fed frames, and live() then turns true.
        dev.up = true;
        waitFor("frames shown", this::live);
        // A width of 64 matches the Device bitmap, showing the bitmap was decoded from this
        // device's stream.
        assertEquals(64, act.getBmpData().getWidth());
        // Dropping every client puts the placeholder back; setting up again lets the reconnection
        // show frames.
        dev.down();
        waitFor("placeholder back", () -> !live() && v(R.id.surfaceBg).getVisibility() == View.VISIBLE);
        dev.up = true;
        waitFor("frames back", this::live);
    }

    @Test
    public void stickKeysTiltAndTrickButtonsSendFramesClearedOnRelease() {
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before open so the activity finds one when it starts.
        shadowOf(sm).addSensor(acc);
        open();
        // At rest the frame carries fcode 0 and centred power and direction of 100.
        expectControl(0, 100, 100);
        // BounceRudder's geometry on the design screen of 1600x900
        View rudder = v(R.id.bounceRudder);
        android.graphics.Rect r = new android.graphics.Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Design values on a 1600x900 screen are scaled by the visible frame. On exactly 1600x900,
        // knob = 142, accX = 280 + 71 = 351 and accY = 450 + 40 + 71 = 561.
        int w = r.width(), h = r.height(), knob = w * 142 / 1600;
        int accX = w * 280 / 1600 + knob / 2, accY = h / 2 + h * 40 / 900 + knob / 2;
        touch(rudder, MotionEvent.ACTION_DOWN, accX, accY);
        // Moves the touch straight up by 280 scaled minus half the knob, 209 px at 1600 wide,
        // which must raise power from 100 to its top value of 200.
        touch(rudder, MotionEvent.ACTION_MOVE, accX, accY - (w * 280 / 1600 - knob / 2));
        expectControl(0, 200, 100);
        touch(rudder, MotionEvent.ACTION_UP, accX, accY);
        expectControl(0, 100, 100);
        // At 1600x900 this is (800 + 360, 450 + 40 - 250) = (1160, 240), a key that sends fcode 1
        // while held.
        int dirX = w / 2 + w * 360 / 1600, upY = h / 2 + h * 40 / 900 - w * 250 / 1600;
        touch(rudder, MotionEvent.ACTION_DOWN, dirX, upY);
        expectControl(1, 100, 100);
        touch(rudder, MotionEvent.ACTION_UP, dirX, upY);
        expectControl(0, 100, 100);
        // tilt: 5 m/s2 forward gives 5 * 40 / 10 + 100
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(new float[] {0f, 5f, 8f}).setTimestamp(1).build());
        expectControl(0, 100, 120);
        // Each pair is a button id and the fcode it must send while pressed. Direction stays 120
        // throughout because the tilt event is never undone, and release returns fcode to 0.
        int[][] tricks = {{R.id.btnHighJumpIcon, 5}, {R.id.btnLongJumpIcon, 6}, {R.id.btnPostureJumpIcon, 13},
                {R.id.btnSpin, 9}, {R.id.btnOndulation, 17}, {R.id.btnSlowShake, 10}, {R.id.btnSpinJump, 14},
                {R.id.btnTapIcon, 11}, {R.id.btnSlalomIcon, 15}, {R.id.btnMetronome, 12}, {R.id.btnProgram, 16}};
        for (int[] t : tricks) {
            // Point (1, 1) lies inside each button.
            touch(v(t[0]), MotionEvent.ACTION_DOWN, 1, 1);
            expectControl(t[1], 100, 120);
            touch(v(t[0]), MotionEvent.ACTION_UP, 1, 1);
            expectControl(0, 100, 120);
        }
    }

    @Test
    public void knobIsDrawnOnItsTouchPointAndDrawingGoesOnWhenTheSurfaceComesBack() {
        open();
        View rudder = v(R.id.bounceRudder);
        android.graphics.Rect r = new android.graphics.Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int w = r.width(), h = r.height(), knob = w * 142 / 1600;
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        AtomicInteger frames = new AtomicInteger();
        // The proxy answers lockCanvas with a canvas over shot and counts each call as one frame;
        // every other SurfaceHolder method returns null.
        SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (o, m, a) -> {
                    if (!m.getName().equals("lockCanvas")) return null;
                    frames.incrementAndGet();
                    return new Canvas(shot);
                });
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) rudder;
        // Swapping the view's private mHolder by reflection sends its drawing into shot. The
        // callbacks are called directly because Robolectric gives the view no real surface.
        ReflectionHelpers.setField(rudder, "mHolder", surface);
        callback.surfaceCreated(null);
        waitFor("knob drawn", () -> frames.get() > 2);
        callback.surfaceDestroyed(null);
        // the round knob is centred on the throttle's touch point, as in the stick test
        int accX = w * 280 / 1600 + knob / 2, accY = h / 2 + h * 40 / 900 + knob / 2;
        // shot starts fully transparent, so a drawn centre pixel together with a still-clear
        // corner of the knob's bounding box shows the knob is round and placed on the touch point.
        assertTrue(Color.alpha(shot.getPixel(accX, accY)) > 0);
        assertEquals(0, Color.alpha(shot.getPixel(accX - knob / 2, accY - knob / 2)));
        // Drawing must resume after a destroy and a new create. The count is taken first so the
        // wait needs three frames drawn after the restart.
        callback.surfaceCreated(null);
        int drawn = frames.get();
        waitFor("drawing goes on", () -> frames.get() > drawn + 2);
        callback.surfaceDestroyed(null);
    }

    @Test
    public void snapPlaysShutterAndSavesJpgOrToastsOffline() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a 100 ms length, letting the shadow MediaPlayer prepare and
        // start. The create listener keeps each player the app makes, so the shutter player can be
        // inspected.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        // With no frames, a snap shows the no-connection toast instead of saving anything.
        dev.up = false;
        open();
        v(R.id.btnSnapIcon).performClick();
        assertEquals(StringUtils.getInstance(act).strNoConnect, ShadowToast.getTextOfLatestToast());
        dev.up = true;
        waitFor("frames shown", this::live);
        v(R.id.btnSnapIcon).performClick();
        File photos = new PathUtils(act).getPhotoFile();
        // Exactly one JPEG is expected for a single click.
        waitFor("photo saved", () -> files(photos, ".jpg").length == 1);
        waitFor("shutter played", () -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void timedPhotoCountsThreeSecondsThenSaves() {
        open();
        waitFor("frames shown", this::live);
        v(R.id.btnAutoPhoto).performClick();
        assertEquals(View.VISIBLE, v(R.id.tvAutoPhoto).getVisibility());
        waitFor("countdown", () -> v(R.id.imgLoading).getVisibility() == View.VISIBLE);
        File photos = new PathUtils(act).getPhotoFile();
        // Two simulated seconds into the countdown nothing is saved; the third second triggers the
        // save and resets the countdown views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, files(photos, ".jpg").length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, files(photos, ".jpg").length);
        assertEquals(View.INVISIBLE, v(R.id.imgLoading).getVisibility());
        assertEquals(View.GONE, v(R.id.tvAutoPhoto).getVisibility());
        // A second run must work the same way and add a second photo, for a total of 2.
        v(R.id.btnAutoPhoto).performClick();
        assertEquals(View.VISIBLE, v(R.id.tvAutoPhoto).getVisibility());
        waitFor("second countdown", () -> v(R.id.imgLoading).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, files(photos, ".jpg").length);
    }

    @Test
    public void recordRunsTimerAndLeavesClipWithThumbOrToastsWhenSpaceIsShort() throws Exception {
        open();
        waitFor("frames shown", this::live);
        v(R.id.btnRecordIcon).performClick();
        // Before any StatFs figures are registered, Robolectric reports too little space, so the
        // first click must refuse with the no-space toast.
        assertEquals(StringUtils.getInstance(act).strNoSpace, ShadowToast.getTextOfLatestToast());
        // Registers 100000 total, free and available blocks for external storage, enough for
        // recording to start.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        v(R.id.btnRecordIcon).performClick();
        assertEquals(View.VISIBLE, v(R.id.recStatePlayLayout).getVisibility());
        // The real 300 ms lets the recording thread take frames from the socket. The simulated
        // second then moves the on-screen timer to 00:01.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", ((android.widget.TextView) v(R.id.recTimePlay)).getText().toString());
        v(R.id.btnRecordIcon).performClick();
        assertEquals(View.GONE, v(R.id.recStatePlayLayout).getVisibility());
        File clips = new PathUtils(act).getVideoFile();
        // Stopping leaves one .dat clip and one .jpg thumbnail in the video directory.
        assertEquals(1, files(clips, ".dat").length);
        assertEquals(1, files(clips, ".jpg").length);
    }

    @Test
    public void reverseFlipsFramesAndIsKeptAfterRestart() {
        open();
        v(R.id.btnReverseIcon).performClick();
        WifiApp app = (WifiApp) act.getApplication();
        assertEquals(180, app.roateAngle);
        ctl.pause().stop().destroy();
        // Clearing the in-memory angle and running onCreate again proves the 180 is read back from
        // saved config.
        app.roateAngle = 0;
        app.onCreate();
        assertEquals(180, ConfigUtils.getRotateCfg(app));
        open();
        waitFor("frames shown", this::live);
        // Red at (60, 44) means live frames arrive turned 180°, moving the top-left mark to the
        // bottom right.
        assertTrue(red(act.getBmpData().getPixel(60, 44)));
    }

    @Test
    public void lockIconHidesAndShowsTrickPanel() {
        open();
        v(R.id.btnHideIcon).performClick();
        // The lock icon toggles the panel between INVISIBLE and VISIBLE.
        assertEquals(View.INVISIBLE, v(R.id.lyHideView).getVisibility());
        v(R.id.btnHideIcon).performClick();
        assertEquals(View.VISIBLE, v(R.id.lyHideView).getVisibility());
    }

    @Test
    public void playbackTearsLinkDownOpensAndLinkComesBackOnReturn() {
        open();
        waitFor("frames shown", this::live);
        v(R.id.btnPlayBackIcon).performClick();
        assertEquals(PlayBackActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Opening playback must drop the link: the activity reports no connection and the first
        // accepted socket ends up closed.
        assertTrue(!act.getWifiConState());
        waitFor("link closed", () -> dev.clients.get(0).isClosed());
        // Coming back through restart must reconnect and show frames again.
        ctl.pause().stop().restart().start().resume();
        waitFor("frames back", this::live);
    }

    @Test
    public void imageReaderSendsImagebufInNumberedPictureFrames() throws IOException {
        byte[] raw;
        try (InputStream in = ctx.getResources().openRawResource(R.raw.imagebuf)) {
            raw = in.readAllBytes();
        }
        // Ceiling division by the 1468-byte payload, for example 3000 bytes gives (3000 + 1467) /
        // 1468 = 3 datagrams.
        int n = (raw.length + 1467) / 1468;
        ImageReader reader = new ImageReader(ctx);
        reader.startReadPic();
        List<byte[]> frames = new ArrayList<>();
        waitFor("whole picture", () -> {
            frames.clear();
            // The list is rebuilt on each poll from every 1472-byte datagram, which is a 4-byte
            // header plus a 1468-byte payload, kept in arrival order.
            dev.packets.stream().filter(p -> p.length == 1472).forEach(frames::add);
            return frames.size() >= n;
        });
        reader.stopReadPic();
        ByteArrayOutputStream pic = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            byte[] p = frames.get(i);
            // Every header is 0, last flag, count, 1, where the flag and count are 0 except on the
            // last datagram. With n = 3, datagrams 0 and 1 carry {0, 0, 0, 1} and datagram 2
            // carries {0, 1, 3, 1}.
            assertArrayEquals(new byte[] {0, (byte) (i == n - 1 ? 1 : 0), (byte) (i == n - 1 ? n : 0), 1},
                    Arrays.copyOf(p, 4));
            // Whole payloads are joined, so the last one may carry padding past the picture; only
            // raw.length bytes are compared.
            pic.write(p, 4, 1468);
        }
        assertArrayEquals(raw, Arrays.copyOf(pic.toByteArray(), raw.length));
    }

    @Test
    public void udpSendSocketSendsItsFlightFrame() {
        UDPSendSocket s = new UDPSendSocket(ctx);
        s.setLeftRControl((byte) 0x30, (byte) 0x80);
        s.setRightRControl((byte) 0x70, (byte) 0x90);
        s.start();
        // Layout is 0x66, right pair, left pair, 0, the XOR of the four control bytes, 0x99. Here
        // 0x70 ^ 0x90 ^ 0x30 ^ 0x80 = 0x50.
        byte[] want = {0x66, 0x70, (byte) 0x90, 0x30, (byte) 0x80, 0, (byte) (0x70 ^ 0x90 ^ 0x30 ^ 0x80), (byte) 0x99};
        waitFor("flight frame", () -> Arrays.equals(want, dev.lastControl()));
        s.stop();
    }

    @Test
    public void rotationTurnsFramesHalfWay() {
        WifiImpl w = new WifiImpl(ctx);
        w.initSocket();
        w.start();
        // WifiImpl is used without an activity: initSocket then start connect to the device and
        // begin decoding.
        waitFor("first frame", () -> w.getBmpData() != null);
        Bitmap upright = w.getBmpData();
        assertTrue(red(upright.getPixel(3, 3)) && !red(upright.getPixel(60, 44)));
        w.setRotateAngle(180);
        // A new Bitmap object, not just new pixels, marks the first frame produced after the angle
        // change.
        waitFor("turned frame", () -> w.getBmpData() != upright);
        assertTrue(red(w.getBmpData().getPixel(60, 44)) && !red(w.getBmpData().getPixel(3, 3)));
        w.release();
    }

    @Test
    public void recordingIsTimedJpegFramesWithThumbBesideIt() throws Exception {
        WifiImpl w = new WifiImpl(ctx);
        w.initSocket();
        w.start();
        waitFor("first frame", () -> w.getBmpData() != null);
        w.startRec();
        Thread.sleep(300);
        w.stopRec();
        w.release();
        File dir = new PathUtils(ctx).getVideoFile();
        File dat = files(dir, ".dat")[0];
        String path = dat.getAbsolutePath();
        // The thumbnail shares the clip's base name with a .jpg suffix and must equal the device's
        // JPEG byte for byte.
        File thumb = new File(path.replace(".dat", ".jpg"));
        assertArrayEquals(dev.jpeg, Files.readAllBytes(thumb.toPath()));
        String name = dat.getName().replace(".dat", "");
        // The mp4 path comes from replacing the first occurrence of video in the absolute path.
        // This holds only when that first occurrence is the video directory's own name, giving a
        // sibling mp4 directory.
        assertEquals(new File(dir.getParentFile(), "mp4/" + name + ".mp4").getPath(),
                path.replaceFirst("video", "mp4").replaceFirst("\\.dat$", ".mp4"));
        try (DataInputStream in = new DataInputStream(new FileInputStream(dat))) {
            int frames = 0;
            // Each record is a non-negative int, then a length, then that many bytes of JPEG,
            // repeated until the file is used up. At about 40 ms per frame, 300 ms yields more
            // than one.
            while (in.available() > 0) {
                assertTrue(in.readInt() >= 0);
                byte[] jpeg = new byte[in.readInt()];
                in.readFully(jpeg);
                assertArrayEquals(dev.jpeg, jpeg);
                frames++;
            }
            assertTrue(frames > 1);
        }
    }
}
