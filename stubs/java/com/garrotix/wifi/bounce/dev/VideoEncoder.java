/*
 * Stand-in for the video encoder of the camera maker's native library (the encode calls behind
 * ICameraOperation.iCameraEncodeStart / isEncodingVadio / iCameraEncodeStop). It turns a .dat
 * recording (per frame: 4-byte big-endian time in ms, 4-byte big-endian length, JPEG bytes)
 * into an H.264 .mp4 with jcodec.
 */
package com.garrotix.wifi.bounce.dev;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VideoEncoder {
    private static Thread sWorker;
    private static volatile boolean sStopped;

    /** Converts datPath in the background into the .mp4 that VideoListActivity names for it. */
    public static synchronized void start(final String datPath) {
        stop();
        sStopped = false;
        final File out = new File(datPath.replaceFirst("video", "mp4").replaceFirst("\\.dat$", ".mp4"));
        sWorker = new Thread(() -> {
            boolean done = false;
            try {
                out.getParentFile().mkdirs();
                done = encode(new File(datPath), out);
            } catch (IOException | RuntimeException e) {
                System.out.println("VideoEncoder: " + e);
            }
            if (!done) out.delete();
        }, "VideoEncoder");
        sWorker.start();
    }

    /** Non-zero while a conversion runs. */
    public static int state() {
        Thread t = sWorker;
        return t != null && t.isAlive() ? 1 : 0;
    }

    /** Stops the conversion and waits until its unfinished file is removed. */
    public static synchronized void stop() {
        if (sWorker == null) return;
        sStopped = true;
        try {
            sWorker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sWorker = null;
    }

    private static boolean encode(File dat, File out) throws IOException {
        // First pass: frame count and last time give the frame rate that keeps the clip's length.
        int frames = 0;
        long lastMs = 0, pos = 0, size = dat.length();
        try (DataInputStream in = open(dat)) {
            while (pos + 8 <= size) {
                long ms = in.readInt() & 0xffffffffL;
                int len = in.readInt();
                if (len < 0 || pos + 8 + len > size) break;
                in.skipBytes(len);
                pos += 8 + len;
                lastMs = ms;
                frames++;
            }
        }
        if (frames == 0) return false;
        int fps = frames > 1 && lastMs > 0 ? (int) Math.max(1, Math.round((frames - 1) * 1000.0 / lastMs)) : 15;
        try (SeekableByteChannel ch = NIOUtils.writableChannel(out); DataInputStream in = open(dat)) {
            SequenceEncoder enc = new SequenceEncoder(ch, Rational.R(fps, 1), Format.MOV, Codec.H264, null);
            for (int i = 0; i < frames; i++) {
                if (sStopped) return false;
                in.readInt();
                byte[] jpeg = new byte[in.readInt()];
                in.readFully(jpeg);
                Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (bmp != null) enc.encodeNativeFrame(toPicture(bmp));
            }
            enc.finish();
        }
        return !sStopped;
    }

    private static DataInputStream open(File f) throws IOException {
        return new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
    }

    // jcodec keeps 8-bit samples shifted by -128.
    private static Picture toPicture(Bitmap bmp) {
        int w = bmp.getWidth() & ~1, h = bmp.getHeight() & ~1;
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        Picture pic = Picture.create(w, h, ColorSpace.RGB);
        byte[] rgb = pic.getPlaneData(0);
        for (int i = 0; i < px.length; i++) {
            rgb[3 * i] = (byte) (((px[i] >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((px[i] >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((px[i] & 0xff) - 128);
        }
        return pic;
    }
}
