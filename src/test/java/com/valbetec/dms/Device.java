package com.valbetec.dms;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import devicekeystore.AndroidKeyStoreProvider;
import dmsserver.DmsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test set-up that plays the device and its server: the KeyStore stand-in, the server
 * stand-in on 127.0.0.1, and the main looper run until the app's replies have arrived.
 */
public final class Device {

    private Device() {
    }

    /** Starts a fresh server stand-in from the seeded data file. */
    public static DmsServer startServer() throws Exception {
        AndroidKeyStoreProvider.install();
        return DmsServer.start(0, System.getProperty("dms.data", "stubs/dms-data.json"));
    }

    public static String url(DmsServer server) {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Runs the main looper, and its clock, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            looper.idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met");
    }
}
