// Stand-in for the camera maker's native SDK (a JNI library on the phone). It speaks plain UDP to
// the device's command port 8090 at System.getProperty("device.host", "192.168.4.151"); camera
// start/stop go out as the text notices "CAMERA START" / "CAMERA STOP". The encode calls hand over
// to VideoEncoder, the stand-in encoder.
package com.garrotix.wifi.bounce.dev;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ICameraOperation {
    public static final int CMD_PORT = 8090;
    private static DatagramSocket socket = null;

    private static synchronized void send(byte[] data, int len) {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
            }
            InetAddress host = InetAddress.getByName(System.getProperty("device.host", "192.168.4.151"));
            socket.send(new DatagramPacket(data, len, host, CMD_PORT));
        } catch (IOException e) {
            // the device is away: the datagram is lost, as UDP would lose it
        }
    }

    private static synchronized void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static void iCameraStart() {
        send("CAMERA START".getBytes(), 12);
    }

    public static void iCameraStop() {
        send("CAMERA STOP".getBytes(), 11);
    }

    public static void iCameraDeinit() {
        close();
    }

    public static void iCmdStart() {
    }

    public static void iCmdSend(byte[] data, int len) {
        send(data, len);
    }

    public static void iCmdStop() {
        close();
    }

    public static void iCameraWritePic(byte[] data, int len) {
        send(data, len);
    }

    public static int isEncodingVadio() {
        return VideoEncoder.state();
    }

    public static void iCameraEncodeStart(String datPath) {
        VideoEncoder.start(datPath);
    }

    public static void iCameraEncodeStop() {
        VideoEncoder.stop();
    }
}
