package com.garrotix.wifi.bounce.device;

import android.content.Context;
import android.media.MediaPlayer;

import com.garrotix.wifi.bounce.activity.R;

/**
 * The shutter sound. A player that cannot be made stays null and play() does nothing.
 */
public class Media {
    private MediaPlayer player = null;

    public Media(Context context) {
        player = MediaPlayer.create(context, R.raw.shutter);
    }

    public synchronized void play() {
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public synchronized void destroy() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
