package com.garrotix.wifi.bounce.dev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.garrotix.wifi.bounce.jutils.LogEx;
import com.garrotix.wifi.bounce.jutils.PathUtils;
import com.garrotix.wifi.bounce.present.design.Observer;
import com.garrotix.wifi.bounce.present.design.ObserverService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The live video link. The device sends frames of a 4-byte big-endian length and a JPEG over TCP
 * (port VIDEO_PORT, or System property device.video.port) at System property device.host. Frames
 * go to the surfaces through ObserverService; the handler gets 5 when frames start arriving, 6 when
 * the link drops and 9 on the first frame after setAutoPhoto(true). A recording (.dat) holds per
 * frame a 4-byte big-endian time in ms since its start, a 4-byte big-endian length and the JPEG;
 * the first frame is also written beside it as the .jpg thumbnail of the same name.
 */
public class TcpImageSocket implements Runnable {
    public static final int VIDEO_PORT = 8070;
    private LogEx logEx = LogEx.setLogger(TcpImageSocket.class);
    private final PathUtils pathUtils;
    private final ObserverService mObservers = new ObserverService();
    private Observer mMainObserver = null;
    private Observer mThumbObserver = null;
    private boolean bSplite = false;
    private volatile Handler mHandler = null;
    private volatile Thread mThread = null;
    private volatile Socket mSocket = null;
    private volatile boolean bConnected = false;
    private volatile boolean bAutoPhoto = false;
    private volatile int nAngle = 0;
    private volatile Bitmap mBitmap = null;
    private DataOutputStream mRecOut = null;
    private File mRecThumb = null;
    private long recStart = 0;

    public TcpImageSocket(Context context) {
        pathUtils = new PathUtils(context);
    }

    public synchronized void start() {
        if (mThread == null) {
            mThread = new Thread(this, "TcpImageSocket");
            mThread.start();
        }
    }

    public synchronized void stop() {
        Thread thread = mThread;
        mThread = null;
        bConnected = false;
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                logEx.e("close: " + e.getMessage());
            }
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void release() {
        stop();
        stopRec();
    }

    @Override
    public void run() {
        Thread me = Thread.currentThread();
        String host = System.getProperty("device.host", "192.168.4.151");
        int port = Integer.getInteger("device.video.port", VIDEO_PORT);
        while (mThread == me) {
            try (Socket socket = new Socket()) {
                mSocket = socket;
                if (mThread != me) {
                    break;
                }
                socket.connect(new InetSocketAddress(host, port), 2000);
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (mThread == me) {
                    byte[] jpeg = new byte[in.readInt()];
                    in.readFully(jpeg);
                    onFrame(jpeg, me);
                }
            } catch (IOException e) {
                logEx.e("link: " + e.getMessage());
            }
            if (bConnected && mThread == me) {
                bConnected = false;
                sendMessage(6);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void onFrame(byte[] jpeg, Thread me) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || mThread != me) {
            return;
        }
        mBitmap = bitmap = rotate(bitmap, nAngle);
        writeFrame(jpeg);
        if (!bConnected) {
            bConnected = true;
            sendMessage(5);
        }
        if (bAutoPhoto) {
            bAutoPhoto = false;
            sendMessage(9);
        }
        synchronized (mObservers) {
            mObservers.notifyChange(bitmap);
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int angle) {
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void sendMessage(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public boolean getWifiState() {
        return bConnected;
    }

    public void setRotateAngle(int angle) {
        nAngle = angle;
    }

    public Bitmap getBmpData() {
        return mBitmap;
    }

    public void setAutoPhoto(boolean isAuto) {
        bAutoPhoto = isAuto;
    }

    public void setSurface(SurfaceViews surface, SurfaceViews thumb) {
        synchronized (mObservers) {
            mObservers.unregisterObserver(mMainObserver);
            mObservers.unregisterObserver(mThumbObserver);
            mMainObserver = observe(surface);
            mThumbObserver = observe(thumb);
            if (mMainObserver != null) {
                mObservers.registerObserver(mMainObserver);
            }
            setSpliteScreen(bSplite);
        }
    }

    private Observer observe(final SurfaceViews view) {
        if (view == null) {
            return null;
        }
        return new Observer(null) {
            @Override
            public void onChange(Bitmap bitmap) {
                view.SetBitmap(bitmap);
            }
        };
    }

    /** While split, the second surface gets every frame too. */
    public void setSpliteScreen(boolean isSplite) {
        synchronized (mObservers) {
            bSplite = isSplite;
            if (mThumbObserver != null) {
                if (isSplite) {
                    mObservers.registerObserver(mThumbObserver);
                } else {
                    mObservers.unregisterObserver(mThumbObserver);
                }
            }
        }
    }

    private static String newName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public void takePhoto() {
        Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            return;
        }
        File dir = pathUtils.getPhotoFile();
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, newName() + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            logEx.e("photo: " + e.getMessage());
        }
    }

    public synchronized void startRec() {
        if (mRecOut != null) {
            return;
        }
        File dir = pathUtils.getVideoFile();
        dir.mkdirs();
        String name = newName();
        try {
            mRecOut = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(dir, name + ".dat"))));
            mRecThumb = new File(dir, name + ".jpg");
            recStart = System.nanoTime();
        } catch (IOException e) {
            logEx.e("record: " + e.getMessage());
        }
    }

    private synchronized void writeFrame(byte[] jpeg) {
        if (mRecOut == null) {
            return;
        }
        try {
            if (mRecThumb != null) {
                try (OutputStream thumb = new FileOutputStream(mRecThumb)) {
                    thumb.write(jpeg);
                }
                mRecThumb = null;
            }
            mRecOut.writeInt((int) ((System.nanoTime() - recStart) / 1000000));
            mRecOut.writeInt(jpeg.length);
            mRecOut.write(jpeg);
        } catch (IOException e) {
            logEx.e("record: " + e.getMessage());
        }
    }

    public synchronized void stopRec() {
        if (mRecOut != null) {
            try {
                mRecOut.close();
            } catch (IOException e) {
                logEx.e("record: " + e.getMessage());
            }
            mRecOut = null;
        }
    }
}
