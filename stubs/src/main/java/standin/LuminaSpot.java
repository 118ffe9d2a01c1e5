// Stand-in for the LuminaSpot desktop app (Windows only, not to be had here): sends each JSON line of
// standard input to the mod's listener on 127.0.0.1:7777 and prints every datagram arriving on the reply port.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/** Run: mvn -q exec:java -Dexec.mainClass=standin.LuminaSpot [-Dexec.args=replyPort] (7778 by default). */
public final class LuminaSpot {
    public static void main(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket reply = new DatagramSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7778, loopback);
        Thread listener = new Thread(() -> {
            byte[] buffer = new byte[65535];
            while (!reply.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    reply.receive(packet);
                    System.out.println("<- " + new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                } catch (Exception closed) {
                    return;
                }
            }
        });
        listener.setDaemon(true);
        listener.start();
        try (DatagramSocket out = new DatagramSocket()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                byte[] data = line.strip().getBytes(StandardCharsets.UTF_8);
                out.send(new DatagramPacket(data, data.length, loopback, 7777));
                System.out.println("-> " + line.strip());
            }
        }
        Thread.sleep(500);
        reply.close();
        System.exit(0);
    }
}
