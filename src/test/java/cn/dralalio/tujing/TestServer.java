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

    public static synchronized String start() {
        if (server == null) {
            server = StubServer.start(0);
            String host = "http://127.0.0.1:" + server.port();
            for (String key : new String[]{"tujing.server", "tujing.img", "tujing.media", "tujing.share", "tujing.shop"}) {
                System.setProperty(key, host);
            }
        }
        return "http://127.0.0.1:" + server.port();
    }

    /** Runs the main looper until the condition holds (worker threads and OkHttp answer meanwhile); false on time-out. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
