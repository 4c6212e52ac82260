package com.garrotix.wifi.bounce.device;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume, which the video player's volume bar shows and sets.
 */
public class Volume {
    private final AudioManager mAudio;

    public Volume(Context context) {
        mAudio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVol() {
        return mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getCurVol() {
        return mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setCurVol(int vol) {
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
    }
}
