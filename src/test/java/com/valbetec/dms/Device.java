/*
 * Helpers shared by the Robolectric tests. startServer resets process-wide statics and starts a
 * local server. launch, next and signIn walk the app from its splash through the screens it
 * starts. waitFor runs the main looper and its clock until a condition holds. Tests call
 * startServer in setUp before building any screen, since it clears statics that those screens
 * fill.
 */
package com.valbetec.dms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.valbetec.dms.model.core.AesCredentialsManager;
import com.valbetec.dms.view.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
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

    static {
        // Retrofit calls back on the main thread only on Android's VM, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Only static helpers; no instances.
     */
    private Device() {
    }

    /**
     * Starts a fresh server stand-in from the seeded data file. Each test is a new app process,
     * so what an earlier test's process kept in statics goes: the credentials manager holding
     * that test's application, and the file provider's paths in that test's data folder.
     */
    public static DmsServer startServer() throws Exception {
        // Installed before the credentials manager is rebuilt, so its keys come from this
        // provider.
        AndroidKeyStoreProvider.install();
        Field instance = AesCredentialsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next lookup build a new manager on this
        // test's application.
        instance.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Port 0 lets the system pick a free port, read back through port(). The dms.data system
        // property can replace the seeded data file.
        return DmsServer.start(0, System.getProperty("dms.data", "stubs/dms-data.json"));
    }

    /** The app's start as the launcher does it, with the permissions it asks for granted. */
    public static SplashScreenActivity launch(Intent intent) {
        // Granted before the splash is built, so it finds both permissions granted and asks for
        // none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // setup runs the activity through create, start and resume, as a launch does.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    public static Activity next(final Activity from) throws Exception {
        // One-element array, so the Callable can hand out the intent it found.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Taking the next started intent removes it from the shadow's queue, so each
                // started screen is seen once.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                started[0].getComponent().getClassName());
        // Built with the started intent, so the new screen sees its extras.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Starts the app with the server stored, signs in on the login screen and returns the
     * screen that sign-in opens (the home screen).
     */
    public static Activity signIn(DmsServer server, String loginName, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE)
                .edit().putString("BASE_URL", url(server)).commit();
        Activity login = next(launch(new Intent(Intent.ACTION_MAIN)));
        ((EditText) login.findViewById(R.id.et_login_name)).setText(loginName);
        ((EditText) login.findViewById(R.id.tiet_login_password)).setText(password);
        login.findViewById(R.id.but_login).performClick();
        // Waits for the screen started once the sign-in reply has arrived.
        return next(login);
    }

    public static String url(DmsServer server) {
        // Ends with a slash, the form the app stores and tests compare against.
        return "http://127.0.0.1:" + server.port() + "/";
    }

    /** Runs the main looper, and its clock, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each of the 500 rounds moves the looper clock 50 ms and sleeps 20 ms of real time, about
        // 10 s of sleep in all before failing.
        for (int i = 0; i < 500; i++) {
            // idleFor runs every task due within the advanced time, including delayed ones such as
            // snackbar and toast timing.
            looper.idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The real sleep gives the server and network threads time to post their replies to
            // the main looper.
            Thread.sleep(20);
        }
        // Throws an AssertionError, which callers catch to add what the screen shows.
        fail("condition not met");
    }
}
