package com.valbetec.dms;

import android.app.Activity;

import com.valbetec.dms.view.HomeScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dmsserver.DmsServer;

import static org.junit.Assert.assertTrue;

/** Issue 4's jobs: sign in, stay signed in, reset a password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private DmsServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rightPasswordOpensTheHomeScreen() throws Exception {
        Activity home = Device.signIn(server, "alice", "alice-pass");
        assertTrue(home instanceof HomeScreenActivity);
    }
}
