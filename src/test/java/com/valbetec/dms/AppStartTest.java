/*
 * Robolectric tests of the first screens. A launch goes through the splash to the domain screen,
 * where a blank address is refused with a toast. A server address is stored under BASE_URL and
 * leads to login. An interrupted permission request is asked again, and a server that does not
 * answer shows a snackbar. Each test gets a fresh local server in setUp and stops it in tearDown.
 * Device runs the main looper and builds each screen the previous one starts.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.valbetec.dms.view.DomainValidationActivity;
import com.valbetec.dms.view.LoginActivity;
import com.valbetec.dms.view.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its launcher and sets its server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Started anew for every test by setUp.
     */
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        // Also clears statics that the previous test's screens filled, so it runs before any
        // screen is built.
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the same preferences file and key the app writes the confirmed address to; returns
     * null while nothing is stored.
     */
    private static String storedBaseUrl() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ValbeTec", Context.MODE_PRIVATE).getString("BASE_URL", null);
    }

    /**
     * Types into the address field and presses validate. Any reply arrives asynchronously, so
     * callers wait on what follows.
     */
    private static void enter(Activity screen, String url) {
        ((EditText) screen.findViewById(R.id.et_company_url)).setText(url);
        screen.findViewById(R.id.but_validate).performClick();
    }

    @Test
    public void firstStartSetsTheServerThenALaterStartGoesToLogin() throws Exception {
        // launch builds the splash, and next waits for the screen the splash starts, then builds
        // that screen.
        Activity screen = Device.next(Device.launch(new Intent(Intent.ACTION_MAIN)));
        assertTrue(screen instanceof DomainValidationActivity);

        // Two spaces count as empty, so the address is trimmed before the check.
        enter(screen, "  ");
        assertEquals(screen.getString(R.string.url_empty), ShadowToast.getTextOfLatestToast());
        // No started activity shows that the blank address never left the screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        enter(screen, Device.url(server));
        Activity login = Device.next(screen);
        assertTrue(login instanceof LoginActivity);
        // The exact entered address is stored, trailing slash included.
        assertEquals(Device.url(server), storedBaseUrl());
        assertTrue(login.findViewById(R.id.but_login).isShown());

        // A later start with the server stored and nobody signed in validates it again.
        assertTrue(Device.next(Device.launch(new Intent(Intent.ACTION_MAIN))) instanceof LoginActivity);
    }

    @Test
    public void anInterruptedPermissionRequestAsksAgain() throws Exception {
        // Built without Device.launch, so the permissions are not granted and the splash has to
        // ask for them.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Kept to compare with the repeated request below.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // the request is interrupted, so the system answers with empty arrays
        splash.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        // The latest dialog shown is taken to be the splash's permission dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.permission_required), dialog.getTitleView().getText().toString());

        // OK asks again, and once granted the start goes on
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // A different request object proves that a second request was made.
        assertNotSame(asked, again);
        // Granted in the shadow application, so permission checks made after the answer pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(again.requestedPermissions);
        // (each request started the system's permission screen)
        while (shadowOf(splash).getNextStartedActivity() != null) ;
        // Both results are granted, so the splash goes on to the domain screen.
        splash.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Device.next(splash) instanceof DomainValidationActivity);
    }

    @Test
    public void serverThatDoesNotAnswerShowsTryAgain() throws Exception {
        final Activity screen = Device.next(Device.launch(new Intent(Intent.ACTION_MAIN)));
        // The port is kept so the address points where the server was.
        int port = server.port();
        // Stopped before the address is entered, so the request finds nothing listening.
        server.stop();
        enter(screen, "http://127.0.0.1:" + port + "/");
        // Waits until the snackbar's action button shows; the failed connection is reported
        // asynchronously.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView action = screen.findViewById(com.google.android.material.R.id.snackbar_action);
                return action != null && action.isShown();
            }
        });
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar text is read only after its action is shown, when it is surely there.
        assertEquals(screen.getString(R.string.failed_to_connect), text.getText().toString());
        // A failed check starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
