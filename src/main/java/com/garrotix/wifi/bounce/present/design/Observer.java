/*
 * Delivers a bitmap change to the subclass's onChange, either directly on the caller's thread or,
 * when a Handler was supplied, by posting a runnable that calls onChange on that Handler's thread.
 */
package com.garrotix.wifi.bounce.present.design;

import android.graphics.Bitmap;
import android.os.Handler;

import com.garrotix.wifi.bounce.jutils.LogEx;

/**
 * 用于接收来自Subject(被观察者)状态变化的观察者.
 */

public abstract class Observer {
    private LogEx logEx = LogEx.setLogger(Observer.class);

    public Observer(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private Handler mHandler;


    public final void dispatchChange(Bitmap bitmap){
        // With no Handler, onChange runs before dispatchChange returns.
        if(mHandler == null){
            onChange(bitmap);
        }else{
            mHandler.post(new NotificationRunnable(bitmap));
        }
    }


    private final class NotificationRunnable implements Runnable{
        private Bitmap bitmap = null;
        public NotificationRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            onChange(bitmap);
        }
    }

    /**
     *  当此项观察发生变化时调用
     */
    public void onChange(Bitmap bitmap) {

    }
}
