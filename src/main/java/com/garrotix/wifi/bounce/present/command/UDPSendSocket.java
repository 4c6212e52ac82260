/*
 * Keeps an eight-byte control frame in cmdData and sends it through ICameraOperation.iCmdSend
 * every 40 ms from the thread that start launches. Stick setters write roll, pitch, power and yaw
 * into bytes 1 to 4, with yaw, roll and pitch first shifted by the trim levels set through
 * setTune, and the flag methods set bits in byte 5. Before each send, sendMsg ages out the
 * momentary flags and recomputes byte 6 as an XOR check. initSocket opens a local datagram socket,
 * which release closes.
 */
package com.garrotix.wifi.bounce.present.command;

import android.content.Context;

import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.jutils.LogEx;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSendSocket implements Runnable {
    // 源数据端口号和远程目的端口号
    public final int SOURCE_UDP_PORT = 12374;
    public final int TARGET_UDP_PORT = 8090;
    private static int socketPort = 13398;
    private DatagramSocket datagramSocket;
    private Thread mDataThread = null;
    private volatile boolean isRunning = false;
    private InetAddress mAddress = null;
    public byte[] cmdData = new byte[8];
    public byte powerVal = 0;
    public byte yawData = (byte) 0x80;
    public byte rollData = (byte) 0x80;
    public byte pitchData = (byte) 0x80;
    LogEx logEx = LogEx.setLogger(UDPSendSocket.class);

    public UDPSendSocket(Context context) {
        initCmd();
    }

    public void initSocket() {
        // Binds SOURCE_UDP_PORT with a 50 ms receive timeout; an existing socket is kept, and on
        // failure datagramSocket stays null so a later call tries again.
        if (datagramSocket == null) {
            try {
                mAddress = InetAddress.getByName("192.168.4.151");
                datagramSocket = new DatagramSocket(SOURCE_UDP_PORT);
                datagramSocket.setSoTimeout(50);
                logEx.e("UDPSendSocket init");
            } catch (SocketException e) {
                e.printStackTrace();
                logEx.e("UDPSendSocket error");
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    private void initCmd() {
        // Layout: 0x66 header, roll, pitch, power, yaw, flag bits, check byte, 0x99 tail; roll,
        // pitch and yaw start at 0x80.
        cmdData[0] = (byte) 0x66;
        cmdData[1] = (byte) 0x80;
        cmdData[2] = (byte) 0x80;
        cmdData[3] = (byte) 0x00;
        cmdData[4] = (byte) 0x80;
        cmdData[5] = (byte) 0X00;
        // Byte 6 is set after bytes 1 to 5 because checkOdd reads them; with these defaults the
        // XOR is 0x80.
        cmdData[6] = checkOdd();
        cmdData[7] = (byte) 0X99;
    }

    public void setLeftRControl(byte power, byte yaw) {
        this.powerVal = power;
        cmdData[3] = power;
        cmdData[4] = dealWithYawValue(yaw);
    }

    public void setRightRControl(byte roll, byte pitch) {
        cmdData[1] = dealWithRollValue(roll);
        cmdData[2] = dealWithPitchValue(pitch);
    }



    /**
     * Each trim level and its lastXxx baseline start at the same value, so the offset each
     * dealWith method applies, current minus baseline, begins at zero.
     */
    private int leftHVal = ComUtils.MAX_FINETUNE_VALUE + 1;
    private int rightHVal = ComUtils.MAX_FINETUNE_VALUE + 1;
    private int rightOVal = ComUtils.MAX_FINETUNE_VALUE + 1;
    private int lastLeftHVal = ComUtils.MAX_FINETUNE_VALUE + 1;
    private int lastRightHVal = ComUtils.MAX_FINETUNE_VALUE + 1;
    private int lastRightOVal = ComUtils.MAX_FINETUNE_VALUE + 1;

    public void setTune(byte lefth, byte righth, byte righto) {
        // Only the first argument that isn't -1 is stored, so one call changes a single trim
        // level.
        if (lefth != -1) {
            leftHVal = lefth;
        } else if (righth != -1) {
            rightHVal = righth;
        } else if (righto != -1) {
            rightOVal = righto;
        }
    }

    // 按微调偏移修正偏航值，结果限制在 0~255
    public byte dealWithYawValue(byte value2) {
        // Example: input 0x63 (99) with leftHVal three above its baseline gives 102, which is
        // 0x66, so getRightData returns 0x67. A sum of 255 or more is held at 255, and a result is
        // 0 when the trim is below the baseline by at least the input.
        int value = Byte2Int(value2);
        if (leftHVal > lastLeftHVal) {
            value += leftHVal - lastLeftHVal;
            if (value >= 255) {
                value = 255;
            } else {
                value = (byte) value;
            }
        } else {
            int diff = lastLeftHVal - leftHVal;
            if (value <= diff) {
                value = 0X0;
            } else {
                value = (byte) (value - (byte) diff);
            }
        }
        value = getRightData((byte) value);
        return (byte) value;
    }

    // 按无符号值解析一个字节
    private int Byte2Int(byte b) {
        // Adds each set bit's power of two, giving 0 to 255; for example (byte) 0x80, which is
        // -128, becomes 128.
        int val = 0;
        for (int i = 0; i < 8; i++) {
            val += ((b >> i) & 0x1) * Math.pow(2, i);
        }
        return val;
    }

    public byte dealWithRollValue(byte value2) {
        int value = Byte2Int(value2);
        if (rightHVal > lastRightHVal) {
            value += rightHVal - lastRightHVal;
            if (value >= 255) {
                value = 255;
            } else {
                value = (byte) value;
            }
        } else {
            int diff = lastRightHVal - rightHVal;
            if (value - diff <= 0) {
                value = 0X0;
            } else {
                value = (byte) (value - (byte) diff);
            }
        }
        value = getRightData((byte) value);
        return (byte) value;
    }

    // 避开帧头 0x66 和帧尾 0x99
    private byte getRightData(byte data) {
        int value = Byte2Int(data);
        // Keeps a data byte off the header and tail values: 0x66 becomes 0x67 and 0x99 becomes
        // 0x9A, while every other value is returned unchanged.
        return (byte) (value == 0x66 || value == 0x99 ? ++value : value);
    }

    public byte dealWithPitchValue(byte value2) {
        int value = Byte2Int(value2);
        // Same trim rule as yaw, but the upper clamp writes -1, which getRightData reads back as
        // 255.
        if (rightOVal > lastRightOVal) {
            value += rightOVal - lastRightOVal;
            if (value >= 255) {
                value = (byte) -1;
            } else {
                value = (byte) value;
            }
        } else {
            int diff = lastRightOVal - rightOVal;
            if (value - diff <= 0) {
                value = 0X0;
            } else {
                value = (byte) (value - (byte) diff);
            }
        }
        value = getRightData((byte) value);
        return (byte) value;
    }

    public void resetTune() {
    }

    public void setLightFlag(boolean OnOff) {
    }

    public void setStayHighFlag(boolean OnOff) {
    }

    /**
     * Byte 5 bits used here: 0x01 one-key fly, 0x02 one-key stop, 0x04 OneKeyMergency, 0x08
     * rotate, 0x10 no-head mode, 0x80 checkout; rotate and no-head stay set until cleared, the
     * others are momentary.
     */
    public void setRotate() {
        cmdData[5] |= 0x08;
    }

    public void clearRoate() {
        cmdData[5] &= 0xf7;
    }

    private boolean checkoutFlag = false;
    private int checkoutCount = 0;

    public void setCheckoutFlag() {
        checkoutFlag = true;
        // Calling again while the bit is set restarts the count, so the bit is held for a fresh
        // period.
        checkoutCount = 0;
        cmdData[5] |= 0x80;
    }

    public void clearCheckoutFlag() {
        if (checkoutFlag) {
            // With sendMsg as the only caller, the count passes 20 on the 22nd call after the flag
            // was set, so 21 frames carry the bit, about 840 ms at the 40 ms cycle; the fly, stop
            // and OneKeyMergency bits age out the same way.
            if (checkoutCount > 20) {
                checkoutCount = 0;
                cmdData[5] &= 0x7f;
                checkoutFlag = false;
            } else {
                checkoutCount++;
            }
        }
    }

    public void setNoHeadModle(boolean is) {
        if (is) {
            cmdData[5] |= 0x10;
        } else {
            cmdData[5] &= 0xef;
        }
    }

    private boolean isOneKeyFlyDown = false;
    private int isOneKeyFlyCount = 0;

    public void setOneKeyFly() {
        cmdData[5] |= 0x01;
        isOneKeyFlyCount = 0;
        isOneKeyFlyDown = true;
    }

    private void clearOneKeyFly() {
        if (isOneKeyFlyDown) {
            if (isOneKeyFlyCount > 20) {
                isOneKeyFlyCount = 0;
                cmdData[5] &= 0xfe;
                isOneKeyFlyDown = false;
            } else {
                isOneKeyFlyCount++;
            }
        }
    }

    private boolean isOneKeyStopDown = false;
    private int isOneKeyStopCount = 0;

    public void setOneKeyStop() {
        cmdData[5] |= 0x02;
        isOneKeyStopCount = 0;
        isOneKeyStopDown = true;
    }

    private void clearOneKeyStop() {
        if (isOneKeyStopDown) {
            if (isOneKeyStopCount > 20) {
                isOneKeyStopCount = 0;
                cmdData[5] &= 0xfd;
                isOneKeyStopDown = false;
            } else {
                isOneKeyStopCount++;
            }
        }
    }

    private boolean isOneKeyMergencyDown = false;
    private int isOneKeyMergencyCount = 0;

    public void setOneKeyMergency() {
        cmdData[5] |= 0x04;
        isOneKeyMergencyCount = 0;
        isOneKeyMergencyDown = true;
    }

    private void clearOneKeyMergency() {
        if (isOneKeyMergencyDown) {
            if (isOneKeyMergencyCount > 20) {
                isOneKeyMergencyCount = 0;
                cmdData[5] &= 0xfb;
                isOneKeyMergencyDown = false;
            } else {
                isOneKeyMergencyCount++;
            }
        }
    }

    // cmdData[1] 至 cmdData[5] 的异或校验
    private byte checkOdd() {
        // Example: with the initCmd values 0x80, 0x80, 0x00, 0x80, 0x00 in bytes 1 to 5 the XOR is
        // 0x80; a result of 0x66 or 0x99 is raised by one, so the check byte is then one above the
        // plain XOR.
        byte temp = cmdData[1];
        for (int i = 2; i < 6; i++) {
            temp ^= cmdData[i];
        }
        return getRightData((byte) (temp & 0x00FF));
    }

    private void sendMsg() {
        // Flags are aged before the check byte is computed, so byte 6 matches the byte 5 that is
        // actually sent.
        clearCheckoutFlag();
        clearOneKeyFly();
        clearOneKeyStop();
        clearOneKeyMergency();
        cmdData[6] = checkOdd();
        ICameraOperation.iCmdSend(cmdData, cmdData.length);
        logEx.e("send data:" + Bytes2String(cmdData));
    }

    private static String Bytes2String(final byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x  ", b[i]));
        }
        return sb.toString();
    }

    public void start() {
        if (mDataThread == null || !mDataThread.isAlive()) {
            mDataThread = new Thread(this);
            isRunning = true;
            logEx.e("start:  ");
            mDataThread.start();
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                sendMsg();
                // An interrupted sleep only logs; the loop ends only when isRunning is false.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        isRunning = false;
        if (mDataThread != null) {
            try {
                mDataThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mDataThread = null;
    }

    public void release() {
        isRunning = false;
        if (mDataThread != null) {
            try {
                mDataThread.join();
                mDataThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Unlike stop, release also closes the socket opened by initSocket and calls
        // ICameraOperation.iCmdStop.
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket = null;
        }
        ICameraOperation.iCmdStop();
    }

}
