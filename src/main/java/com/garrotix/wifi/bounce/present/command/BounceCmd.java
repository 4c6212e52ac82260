/*
 * Keeps the current bounce command in a BaseBounce and streams it from a background thread. After
 * startCmdThread, the thread calls ICameraOperation.iCmdStart, then every 30 ms rebuilds the
 * eight-byte frame and passes it to iCmdSend, so each setter takes effect on the next frame. When
 * bRunning goes false the loop ends and the thread calls iCmdStop. stopCmdThread only clears the
 * flag, stop also waits for the thread, and release waits and then calls iCmdStop again.
 */
package com.garrotix.wifi.bounce.present.command;

import com.garrotix.wifi.bounce.dev.ICameraOperation;

/**
 * Description: 蹦床控制指令
 */
public class BounceCmd {

    /**
     * Function codes that putFunCode stores for frame byte 1; 0 is the cleared state set by
     * clearFunCode and clearBounceCmd.
     */
    public static final byte FUNCODE_CMD_LROTATE_180 = 0x01;
    public static final byte FUNCODE_CMD_RROTATE_180 = 0x02;
    public static final byte FUNCODE_CMD_LROTATE_90 = 0x03;
    public static final byte FUNCODE_CMD_RROTATE_90 = 0X04;
    public static final byte FUNCODE_CMD_HIGH_JUMP = 0x05;
    public static final byte FUNCODE_CMD_FLAT_JUMP = 0x06;
    public static final byte FUNCODE_CMD_SNAP = 0X07;
    public static final byte FUNCODE_CMD_RECORD = 0X08;
    public static final byte FUNCODE_CMD_SPIN = 0X09;
    public static final byte FUNCODE_CMD_SLOWSHAKE = 0X0A;
    public static final byte FUNCODE_CMD_TAP = 0X0b;
    public static final byte FUNCODE_CMD_METRONOME = 0X0c;
    public static final byte FUNCODE_CMD_TAIL_MOVE_0_5 = 0X0d;
    public static final byte FUNCODE_CMD_SPINJUMP = 0X0e;
    public static final byte FUNCODE_CMD_SLALOM = 0X0f;
    public static final byte FUNCODE_CMD_EDIT_ROTATE = 0X10;
    public static final byte FUNCODE_CMD_ONDULATION = 0X11;

    private BaseBounce baseBounce = null;

    private Thread mCmdThread = null;
    /**
     * Volatile so that a false written by the stop methods on another thread ends the sender loop
     * at its next check.
     */
    private volatile boolean bRunning = false;
    private byte[] bounceCmd = new byte[8];

    public BounceCmd() {
        baseBounce = new BaseBounce();
        baseBounce.reverse1 = (byte) 0x00;
        baseBounce.reverse2 = (byte) 0x00;
    }


    /**
     * 设置功能指令
     * @param funCode
     */
    public void putFunCode(byte funCode) {
        baseBounce.bounceFCode = funCode;
    }

    /**
     * 清除功能指令
     * @param funCode
     */
    public void clearFunCode(byte funCode) {
        // Clears only when the stored code still matches, so releasing one function does not erase
        // a different code put afterwards.
        if (baseBounce.bounceFCode == funCode) {
            baseBounce.bounceFCode = 0;
        }
    }

    /**
     * 设置动力值
     * @param powerValue
     */
    public void putPowerValue(byte powerValue) {
        baseBounce.powerValue = powerValue;
    }

    /**
     * 设置方向值
     * @param dirValue
     */
    public void putDirValue(byte dirValue) {
        baseBounce.directValue = dirValue;
    }

    /**
     * 设置左右微调
     * @param lrTune
     */
    public void putLRTune(byte lrTune) {
        baseBounce.lrTune = lrTune;
    }


    /**
     * 启动发送指令线程
     */
    public void startCmdThread() {
        // A thread that is still alive is left running, so repeated calls start at most one
        // sender; bRunning is set before start so the new loop does not exit on its first check.
        if (mCmdThread == null || !mCmdThread.isAlive()) {
            mCmdThread = new Thread(mBounceRunnable);
            bRunning = true;
            mCmdThread.start();
        }
    }

    /**
     * 组装指令
     */
    public void notifyBounceCmd() {
        // Layout: header 0x66, function code, power, direction, left/right trim (0x64 by default),
        // two zero bytes, tail 0x99.
        bounceCmd[0] = baseBounce.bounceHeader;
        bounceCmd[1] = baseBounce.bounceFCode;
        bounceCmd[2] = baseBounce.powerValue;
        bounceCmd[3] = baseBounce.directValue;
        bounceCmd[4] = baseBounce.lrTune;
        bounceCmd[5] = 0x00;
        bounceCmd[6] = 0x00;
        bounceCmd[7] = baseBounce.bounceTail;
    }

    /**
     * 清除指令
     */
    public void clearBounceCmd() {
        baseBounce.bounceFCode = 0X00;
        // Also zeroes byte 1 of the last assembled frame, but the sender rebuilds the frame from
        // baseBounce before each send, so the stored code is what keeps later frames cleared.
        bounceCmd[1]=0X00;
    }

    /**
     * 停止发送指令线程
     */
    public void stopCmdThread() {
        bRunning = false;
    }

    public void stop() {
        bRunning = false;
        if (mCmdThread != null) {
            try {
                // join waits for the loop to see the flag, up to one 30 ms sleep plus a send, and
                // for run's own iCmdStop call.
                mCmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mCmdThread = null;
    }

    public void release() {
        bRunning = false;
        if (mCmdThread != null) {
            try {
                mCmdThread.join();
                mCmdThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ICameraOperation.iCmdStop();
    }


    Runnable mBounceRunnable = new Runnable() {
        @Override
        public void run() {
            ICameraOperation.iCmdStart();
            while (bRunning) {
                notifyBounceCmd();
                ICameraOperation.iCmdSend(bounceCmd, bounceCmd.length);
                try {
                    // An interrupt only logs and the loop goes on; only bRunning ends it.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ICameraOperation.iCmdStop();
        }
    };

    private static String Bytes2String(final byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x  ", b[i]));
        }
        return sb.toString();
    }


}
