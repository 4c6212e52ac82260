/*
 * Callback for the start, stop and cancel stages of a touch.
 */
package com.garrotix.wifi.bounce.module.callback;

public interface ITouchCallBack {
    public void start();

    public void stop();
    
    public void cancel();
}
