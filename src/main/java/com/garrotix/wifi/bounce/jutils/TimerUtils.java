package com.garrotix.wifi.bounce.jutils;

import android.os.Handler;

/**
 * Sends a message to a handler every period until cancelled.
 */
public class TimerUtils implements Runnable {
    private final Handler handler;
    private final long periodMs;
    private final int what;

    public TimerUtils(Handler handler, long periodMs, int what) {
        this.handler = handler;
        this.periodMs = periodMs;
        this.what = what;
    }

    public void start() {
        cancel();
        handler.postDelayed(this, periodMs);
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(what);
        handler.postDelayed(this, periodMs);
    }
}
