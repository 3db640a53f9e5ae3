/*
 * Tests the domain check model on its own. validateDomain is called against the local server or an
 * address where nothing listens. The callback's outcome is checked together with the base URL that
 * ModelHelper keeps.
 */
package com.valbetec.dms;

import com.valbetec.dms.listeners.SimpleCallbackListener;
import com.valbetec.dms.model.DomainValidationModelImpl;
import com.valbetec.dms.model.core.ModelHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import dmsserver.DmsServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DomainValidationModelTest {
    private DmsServer server;
    /**
     * Shared with the callbacks. It stays null until one of them runs; success is prefixed with
     * "ok " so it differs from a failure message.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void validate(String url) throws Exception {
        // Reset first, so the wait cannot end on the previous call's result.
        result[0] = null;
        new DomainValidationModelImpl().validateDomain(url, new SimpleCallbackListener() {
            @Override
            public void onSuccess(String data) {
                result[0] = "ok " + data;
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }
        });
        // Ends when either callback has run, by running the main looper where the reply is
        // delivered.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
    }

    @Test
    public void serverThatAnswersSd200BecomesTheBaseUrl() throws Exception {
        validate(Device.url(server));
        assertEquals("ok " + Device.url(server), result[0]);
        // Success also makes the confirmed address ModelHelper's base URL.
        assertEquals(Device.url(server), ModelHelper.getInstance().getBaseUrl());
        // an address that fails (nothing listens on port 1) leaves the confirmed one in use
        validate("http://127.0.0.1:1/");
        assertEquals("Failed To Connect", result[0]);
        // The failure reaches the callback without replacing the base URL.
        assertEquals(Device.url(server), ModelHelper.getInstance().getBaseUrl());
    }

    @Test
    public void portWhereNothingListensFailsToConnect() throws Exception {
        int port = server.port();
        server.stop();
        validate("http://127.0.0.1:" + port + "/");
        assertEquals("Failed To Connect", result[0]);
    }
}
