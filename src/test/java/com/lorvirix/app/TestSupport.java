package com.lorvirix.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server and runs the main looper until an answer of it has arrived. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stub server (port: system property stubserver.port) and points the app at it. */
    public static void startServer() {
        String port = System.getProperty("stubserver.port", "8095");
        System.setProperty("lorvirix.api", "http://127.0.0.1:" + port + "/api/");
        System.setProperty("lorvirix.push", "http://127.0.0.1:" + port + "/push/");
        StubServer.ensureStarted();
    }

    /** Idles the main looper (async-http callbacks, Picasso, posted stand-in callbacks) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending work of the main looper and the server settle for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
