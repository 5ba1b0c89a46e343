package com.lorvirix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorvirix.app.activities.NavigationActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** A user of its own for a test: logs a new Facebook token in at the stub server, returns the token. */
    public static String newUser() {
        String token = "fb-test-" + UUID.randomUUID();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("lorvirix.api") + "login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"access_token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new AssertionError("login refused: " + connection.getResponseCode());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return token;
    }

    /** Opens the main screen as the user of this login token, as the app does after login (CON_AUTH), and waits for the profile. */
    public static NavigationActivity openAs(String token) {
        LBGApplication app = (LBGApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("CON_AUTH", token).commit();
        app.setHeaders();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> app.getCurrentUser() != null);
        return activity;
    }
}
