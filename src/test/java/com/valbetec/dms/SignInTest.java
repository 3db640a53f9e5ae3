/*
 * Checks sign-in against a local DmsServer under Robolectric: signing in, field checks, the
 * countdown of wrong passwords to a lock, automatic sign-in at a later start, password reset and
 * logout. The tests use the app's private preferences named ValbeTec both to seed the server URL
 * and to see what the app stores about the session. loginScreen seeds the URL and launches the
 * main intent. enter fills in the fields and clicks, refusal also waits for the message, and
 * toastAfter clears old toasts before clicking so the toast it reads is new.
 */
package com.valbetec.dms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.valbetec.dms.view.ForgotPasswordActivity;
import com.valbetec.dms.view.HomeScreenActivity;
import com.valbetec.dms.view.LoginActivity;
import com.valbetec.dms.view.misc.ViewHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, stay signed in, reset a password, sign out. */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough for every drawer row to be laid out.
@Config(qualifiers = "h1024dp")
public class SignInTest {
    /**
     * Started in setUp and stopped in tearDown for every test.
     */
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // The static container state is reset here too, or it would carry over from an earlier
        // test.
        ViewHelper.resetContainerStack();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed.
        server.stop();
    }

    private static SharedPreferences prefs() {
        // The same preferences name and mode are used for writing and for reading what the app
        // stored, so both sides see one store.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ValbeTec", Context.MODE_PRIVATE);
    }

    /** The login screen of a start with the server stored and nobody signed in. */
    private Activity loginScreen() throws Exception {
        // commit writes synchronously, so the URL is stored before the launch that follows.
        prefs().edit().putString("BASE_URL", Device.url(server)).commit();
        // With a URL stored and no session, the start must lead to the login screen; otherwise the
        // assertion fails.
        Activity login = Device.next(Device.launch(new Intent(Intent.ACTION_MAIN)));
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Signs in on the screen with these values; a refusal leaves the screen showing its message. */
    private static void enter(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.tiet_login_password)).setText(password);
        // A refusal from the server shows up later in the message view, which refusal waits for.
        login.findViewById(R.id.but_login).performClick();
    }

    private static String refusal(final Activity login, String name, String password) throws Exception {
        // The refusal comes back from the server after the click, so the message view is polled
        // until it is shown.
        enter(login, name, password);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.tv_login_message).isShown();
            }
        });
        return text(login, R.id.tv_login_message);
    }

    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // A hidden view gives null, so a test can assert that a message is gone.
        return view.isShown() ? view.getText().toString() : null;
    }

    /** The toast shown after the click. */
    private static String toastAfter(View button) throws Exception {
        // Clearing first keeps the wait from being met by a toast from an earlier click.
        ShadowToast.reset();
        button.performClick();
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rightPasswordOpensTheHomeScreen() throws Exception {
        Activity home = Device.signIn(server, "alice", "alice-pass");
        assertTrue(home instanceof HomeScreenActivity);
        // The stored session is a cookie string that starts with the JSESSIONID name.
        assertTrue(prefs().getString("SESSION_ID", "").startsWith("JSESSIONID="));
        assertEquals("alice", prefs().getString("USERNAME", null));
        String stored = prefs().getString("ENCRYPTED_PASSWORD", "");
        // The password must be stored, and never in plain text; an empty stored value also fails.
        assertFalse(stored.isEmpty() || stored.contains("alice-pass"));
    }

    @Test
    public void emptyFieldsAreRefusedAndWrongPasswordsCountDownToTheLock() throws Exception {
        final Activity login = loginScreen();
        // The company logo comes from the server.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the logo view holds a BitmapDrawable.
                return ((ImageView) login.findViewById(R.id.iv_company_logo)).getDrawable() instanceof BitmapDrawable;
            }
        });

        // A name of a single space counts as empty, so the field's own error is set and no request
        // is sent.
        enter(login, " ", "alice-pass");
        assertEquals(login.getString(R.string.username_empty),
                ((TextInputLayout) login.findViewById(R.id.til_login_name)).getError().toString());
        // An empty password is caught the same way on its own field.
        enter(login, "alice", "");
        assertEquals(login.getString(R.string.password_empty),
                ((TextInputLayout) login.findViewById(R.id.til_login_password)).getError().toString());

        // Nothing was sent above: the first wrong password leaves 4 of the 5 attempts.
        assertEquals("Invalid login name or password", refusal(login, "alice", "wrong"));
        // One wrong password leaves 4 of the 5 attempts.
        assertEquals("4 attempts left before the account is locked", text(login, R.id.tv_login_retries_left));
        // Three more failures count down 3, 2 and 1. Each expected text comes from the plural
        // resource for that count, so the singular form for 1 is checked too.
        for (int i = 3; i >= 1; i--) {
            refusal(login, "alice", "wrong");
            assertEquals(login.getResources().getQuantityString(R.plurals.login_retries_left, i, i),
                    text(login, R.id.tv_login_retries_left));
        }
        // The fifth failure locks the account, and its message contains "locked".
        String locked = refusal(login, "alice", "wrong");
        assertTrue(locked, locked.contains("locked"));
        // Once locked, the attempts line is hidden, so text gives null.
        assertNull(text(login, R.id.tv_login_retries_left));

        // Locked: the right password is refused too, and bob is not affected.
        assertEquals(locked, refusal(login, "alice", "alice-pass"));
        // No activity was started, so the correct password did not get past the lock.
        assertNull(shadowOf(login).getNextStartedActivity());
        // A different user still signs in, so the lock applies to one account only.
        enter(login, "bob", "bob-pass");
        assertTrue(Device.next(login) instanceof HomeScreenActivity);
    }

    @Test
    public void laterStartSignsInByItself() throws Exception {
        Device.signIn(server, "bob", "bob-pass");
        // The session and the stored password from the first sign-in are kept to compare with
        // those after the restart.
        String firstSession = prefs().getString("SESSION_ID", null);
        String firstStored = prefs().getString("ENCRYPTED_PASSWORD", null);
        // Reset as a new process would start, before launching again.
        ViewHelper.resetContainerStack();

        // Launching main with credentials stored goes straight to the home screen, without the
        // login screen.
        Activity next = Device.next(Device.launch(new Intent(Intent.ACTION_MAIN)));
        assertTrue(next instanceof HomeScreenActivity);
        // A new session from a new sign-in with the stored credentials.
        assertNotEquals(firstSession, prefs().getString("SESSION_ID", null));
        // That sign-in saved the same password again, under a fresh IV.
        assertNotEquals(firstStored, prefs().getString("ENCRYPTED_PASSWORD", null));
    }

    @Test
    public void forgotPasswordForKnownUnknownAndEmptyNames() throws Exception {
        Activity login = loginScreen();
        // The forgot-password link opens the reset screen.
        login.findViewById(R.id.tv_forgot_password).performClick();
        Activity reset = Device.next(login);
        assertTrue(reset instanceof ForgotPasswordActivity);
        EditText name = reset.findViewById(R.id.tiet_reset_password);
        View button = reset.findViewById(R.id.but_reset);

        // An empty name is caught on the device before any request.
        assertEquals(reset.getString(R.string.username_empty), toastAfter(button));
        name.setText("nobody");
        // An unknown name gets the server's message, and the screen stays open.
        assertEquals("Please enter a valid login name", toastAfter(button));
        assertFalse(reset.isFinishing());
        name.setText("bob");
        assertEquals(reset.getString(R.string.PasswordResetMessage), toastAfter(button));
        // A known name gets the reset message and closes the screen.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndTheNextStartAsksForALogin() throws Exception {
        Activity home = Device.signIn(server, "alice", "alice-pass");
        final String session = prefs().getString("SESSION_ID", null);

        // drawerItem only finds laid-out rows, which the tall screen set in @Config provides.
        drawerItem(home, home.getString(R.string.logout)).performClick();
        // The logout click opens a confirmation dialog, and its positive button confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        Activity login = Device.next(home);
        assertTrue(login instanceof LoginActivity);
        // The login screen receives the server URL in its DOMAIN extra.
        assertEquals(Device.url(server), login.getIntent().getStringExtra("DOMAIN"));
        // Each session key is removed outright, not left with an empty value.
        for (String key : new String[]{"USERNAME", "ENCRYPTED_PASSWORD", "USER_DETAILS", "SESSION_ID"})
            assertFalse(key, prefs().contains(key));

        // The server ended the session the app sent along.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A request with the old cookie is repeated until the reply carries SD401, the
                // sign that the server has ended that session.
                return get("server/user/api/v7/project/list.json", session).contains("SD401");
            }
        });

        Activity next = Device.next(Device.launch(new Intent(Intent.ACTION_MAIN)));
        // With the session values removed, a fresh start asks for a login.
        assertTrue(next instanceof LoginActivity);
        // The name signed in before is offered.
        AutoCompleteTextView names = next.findViewById(R.id.et_login_name);
        // The name used before is the first suggestion in the name field's adapter.
        assertEquals("alice", names.getAdapter().getItem(0));
    }

    private String get(String path, String cookie) throws Exception {
        // The stored SESSION_ID already holds name=value, so it is sent unchanged as the Cookie
        // header.
        HttpURLConnection c = (HttpURLConnection) new URL(Device.url(server) + path).openConnection();
        c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body throws NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The drawer row showing this name. */
    private static View drawerItem(Activity home, String name) {
        ViewGroup rows = home.findViewById(R.id.material_drawer_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without a name label give null and are skipped.
            TextView label = rows.getChildAt(i).findViewById(R.id.material_drawer_name);
            if (label != null && name.contentEquals(label.getText()))
                return rows.getChildAt(i);
        }
        // Only laid-out rows are searched, so a row out of view ends here as an error.
        throw new AssertionError("no drawer item " + name);
    }
}
