// Stand-in for the Wi-Fi camera toy. JDK only: java stubs/device/Device.java [videoPort] [cmdPort]
// (defaults 8070 and 8090). It serves live video over TCP as frames of a 4-byte big-endian length
// and a JPEG that it draws itself, pauses and resumes them on the app's "CAMERA STOP" / "CAMERA
// START" notices, and on UDP prints the 8-byte control frames (when they change), the size of each
// picture reassembled from the 1472-byte picture frames, and the notices.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class Device {
    static volatile boolean sending = true;
    static int frame = 0;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int videoPort = args.length > 0 ? Integer.parseInt(args[0]) : 8070;
        int cmdPort = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        ServerSocket server = new ServerSocket(videoPort);
        DatagramSocket udp = new DatagramSocket(cmdPort);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            udp.close();
            try { server.close(); } catch (IOException e) { }
            System.out.println("device: stopped");
        }));
        Thread cmd = new Thread(() -> commands(udp));
        cmd.setDaemon(true);
        cmd.start();
        System.out.println("device: video on tcp " + videoPort + ", commands on udp " + cmdPort);
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> video(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed on shutdown
            }
        }
    }

    static void video(Socket client) {
        System.out.println("device: app connected " + client.getRemoteSocketAddress());
        try (Socket s = client; DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            long next = System.currentTimeMillis();
            while (true) {
                if (sending) {
                    byte[] jpeg = draw();
                    out.writeInt(jpeg.length);
                    out.write(jpeg);
                    out.flush();
                }
                next += 40; // the player's pace: one frame every 40 ms
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("device: app left");
        }
    }

    static synchronized byte[] draw() throws IOException {
        int n = frame++;
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(20, 40 + n % 60, 90));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.ORANGE);
        g.fillOval(n * 8 % 290, 100 + (int) (60 * Math.sin(n / 8.0)), 30, 30);
        g.setColor(Color.WHITE);
        g.drawString("frame " + n, 10, 20);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bytes);
        return bytes.toByteArray();
    }

    static void commands(DatagramSocket udp) {
        byte[] buf = new byte[2048];
        byte[] lastCmd = null;
        ByteArrayOutputStream pic = new ByteArrayOutputStream();
        int picIdx = -1, parts = 0;
        while (!udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                break;
            }
            byte[] d = Arrays.copyOf(buf, p.getLength());
            if (d.length == 8 && d[0] == 0x66 && d[7] == (byte) 0x99) {
                if (!Arrays.equals(d, lastCmd)) {
                    lastCmd = d;
                    if (d[4] == 0x64 && d[5] == 0 && d[6] == 0) {
                        System.out.printf("device: control fcode=%d power=%d direction=%d%n", u(d[1]), u(d[2]), u(d[3]));
                    } else {
                        System.out.printf("device: control roll=%d pitch=%d power=%d yaw=%d flags=0x%02x check=0x%02x%n",
                                u(d[1]), u(d[2]), u(d[3]), u(d[4]), u(d[5]), u(d[6]));
                    }
                }
            } else if (d.length == 1472) {
                // header: picture index, last flag, frame count (on the last frame), 1
                if (d[0] != picIdx || parts == 0) {
                    picIdx = d[0];
                    pic.reset();
                    parts = 0;
                }
                pic.write(d, 4, 1468);
                parts++;
                if (d[1] == 1) {
                    byte[] all = pic.toByteArray();
                    int size = all.length;
                    // the last frame is sent whole: the picture ends at its JPEG end mark
                    for (int i = Math.max(0, (parts - 1) * 1468 - 1); i + 1 < all.length; i++) {
                        if (all[i] == (byte) 0xFF && all[i + 1] == (byte) 0xD9) {
                            size = i + 2;
                            break;
                        }
                    }
                    if (parts == u(d[2])) {
                        System.out.println("device: picture " + picIdx + ": " + size + " bytes in " + parts + " frames");
                    }
                    parts = 0;
                }
            } else {
                String notice = new String(d).trim();
                System.out.println("device: notice " + notice);
                if (notice.equals("CAMERA START")) sending = true;
                if (notice.equals("CAMERA STOP")) sending = false;
            }
        }
    }

    static int u(byte b) {
        return b & 0xFF;
    }
}
