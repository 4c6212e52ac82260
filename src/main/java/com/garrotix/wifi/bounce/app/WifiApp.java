package com.garrotix.wifi.bounce.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.garrotix.wifi.bounce.jutils.ConfigUtils;
import com.garrotix.wifi.bounce.present.WifiImpl;

/**
 * The application: one WifiImpl for the whole app and the state the screens share.
 */
public class WifiApp extends Application {
    private WifiImpl wifi = null;
    public int roateAngle = 0;
    public boolean isLockScreen = false;
    public int speedLeval = 0;
    public boolean isStayHigh = false;
    public boolean isNoHead = false;
    public int languageIndex = 0;
    public boolean bViewHide = false;
    public boolean lightClick = false;

    /** Restarts the image link when the phone's Wi-Fi connects. */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.isConnected()) {
                wifi.stop();
                wifi.start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        wifi = new WifiImpl(this);
        roateAngle = ConfigUtils.getRotateCfg(this);
    }

    public WifiImpl getWifi() {
        return wifi;
    }

    public void register() {
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public void unregister() {
        unregisterReceiver(wifiReceiver);
    }
}
