/*
 * launch builds LogoActivity with the package's own launcher intent and idles the main looper so
 * posted startup work, including the permission request, has run. The first test answers that
 * request with one denial and expects a toast and finish. The second checks that start opens
 * BouncePlay and info opens VideoViewAty playing the raw intro clip. The last shows that a Wi-Fi
 * connected broadcast makes the app open a TCP link to the configured port. It then shows that
 * back sends CAMERA STOP over UDP 8090, unregisters the receiver and kills the process.
 */
package com.garrotix.wifi.bounce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.VideoView;

import com.garrotix.wifi.bounce.app.WifiApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    private LogoActivity launch() {
        WifiApp app = (WifiApp) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void startsFromLauncherAndClosesWhenStorageIsDenied() {
        LogoActivity activity = launch();
        assertTrue(activity.getApplication() instanceof WifiApp);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStartLogo).getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request must include WRITE_EXTERNAL_STORAGE among its permissions.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The second result is denied, so one denial among grants is enough to refuse.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("缺少相关权限，请允许相关权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startOpensControlScreenAndInfoPlaysTheIntro() {
        LogoActivity activity = launch();
        activity.findViewById(R.id.btnStartLogo).performClick();
        assertEquals(BouncePlay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnInfoLogo).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewAty.class.getName(), info.getComponent().getClassName());
        VideoViewAty intro = Robolectric.buildActivity(VideoViewAty.class, info).setup().get();
        VideoView view = intro.findViewById(R.id.videoViewPlay);
        // The path is built from the android.resource scheme, the package name and the raw
        // resource id.
        assertEquals("android.resource://" + intro.getPackageName() + "/" + R.raw.intro, shadowOf(view).getVideoPath());
    }

    @Test
    public void wifiConnectRestartsTheLinkAndBackStopsCameraAndEndsTheProcess() throws Exception {
        LogoActivity activity = launch();
        WifiApp app = (WifiApp) activity.getApplication();
        // Backlog 1 and a 5-second accept timeout make the test fail instead of hang if the app
        // never connects.
        ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        device.setSoTimeout(5000);
        System.setProperty("device.host", "127.0.0.1");
        System.setProperty("device.video.port", String.valueOf(device.getLocalPort()));
        app.getWifi().initSocket();
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        app.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();
        // The accept succeeds only if the broadcast made the app open a connection to this port.
        device.accept().close();
        device.close();
        app.getWifi().release();
        System.clearProperty("device.video.port");

        // Port 8090 is bound before back is pressed so the notice is caught; receive gives up
        // after 5 seconds.
        try (DatagramSocket commands = new DatagramSocket(8090, InetAddress.getByName("127.0.0.1"))) {
            commands.setSoTimeout(5000);
            activity.onBackPressed();
            DatagramPacket notice = new DatagramPacket(new byte[64], 64);
            commands.receive(notice);
            assertEquals("CAMERA STOP", new String(notice.getData(), 0, notice.getLength()));
        }
        // Back must also unregister the network-state receiver and end the process, which
        // ShadowProcess records.
        assertFalse(shadowOf(app).hasReceiverForIntent(connected));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
