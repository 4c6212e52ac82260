package com.garrotix.wifi.bounce.device;

import android.content.Context;
import android.media.SoundPool;

import com.garrotix.wifi.bounce.activity.R;

/**
 * Plays the short click of a trim slider (res/raw/finetune_click.ogg).
 */
public class OggPlayer {
    private SoundPool soundPool = null;
    private int soundId = 0;

    public OggPlayer(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        soundId = soundPool.load(context, R.raw.finetune_click, 1);
    }

    public void play() {
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
    }

    public void destroy() {
        soundPool.release();
    }
}
