/*
 * Keeps one stub HTTP server for the test JVM and a helper that waits for asynchronous results.
 * start() does nothing new while the server runs, and it sets the host properties each time it
 * creates a server. stop() drops the server, so the next start() rebinds the same port. await()
 * drives Robolectric's main looper, so callbacks posted there run while the test waits.
 */
package cn.dralalio.tujing;

import java.util.function.BooleanSupplier;

import android.os.Looper;

import org.robolectric.Shadows;

import stubserver.StubServer;

/** One stub server per test JVM; points HttpUtil's hosts at it before HttpUtil is loaded. */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /**
     * Zero before the first start. Afterwards it holds the port the server reported, which every
     * later start reuses.
     */
    private static int port;

    /** Starts the server, on the port it had before if it was stopped. */
    public static synchronized String start() {
        if (server == null) {
            server = StubServer.start(port);
            port = server.port();
            String host = "http://127.0.0.1:" + server.port();
            for (String key : new String[]{"tujing.server", "tujing.img", "tujing.media", "tujing.share", "tujing.shop"}) {
                System.setProperty(key, host);
            }
        }
        return "http://127.0.0.1:" + server.port();
    }

    /** Stops the server: its port no longer answers until start(). */
    public static synchronized void stop() {
        // start() must have run first, since stop() uses the server without checking it.
        server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds (worker threads and OkHttp answer meanwhile); false on time-out. */
    public static boolean await(BooleanSupplier condition) {
        // Ten seconds in all, polling every 20 ms after each drain of the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
        }
        return false;
    }
}
