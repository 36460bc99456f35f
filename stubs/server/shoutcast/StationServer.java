package shoutcast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the station's ShoutCast server (the real one can't be had here), on loopback only:
 * "/" streams silent MPEG-1 Layer III audio at about real-time pace, "/7.html" answers the ShoutCast v1
 * status line with the given title and the number of stream clients connected now.
 * Run: java stubs/server/shoutcast/StationServer.java PORT "Artist - Title"
 */
public class StationServer {
    /** A 128 kbit/s, 44.1 kHz frame of silence: its header, then zeros; its 1152 samples last 26 ms. */
    private static final byte[] FRAME = new byte[417];
    private static final int FRAMES_PER_WRITE = 10;
    /** About an hour of audio for one client. */
    private static final int MAX_WRITES = 14_000;

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x64;
    }

    public static HttpServer start(int port, String title) throws IOException {
        AtomicInteger listeners = new AtomicInteger();
        AtomicInteger peak = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < MAX_WRITES; i++) {
                    for (int f = 0; f < FRAMES_PER_WRITE; f++) {
                        out.write(FRAME);
                    }
                    out.flush();
                    Thread.sleep(FRAMES_PER_WRITE * 1152 * 1000L / 44100);
                }
            } catch (IOException | InterruptedException e) {
                // The client left.
            } finally {
                listeners.decrementAndGet();
            }
        });
        server.createContext("/7.html", exchange -> {
            int now = listeners.get();
            byte[] page = ("<html><body>" + now + ",1," + peak.get() + ",100," + now + ",128," + title
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Station on http://localhost:" + args[0] + "/");
    }
}
