/*
 * Checks that the session cookie the backend sets during the server config fetch survives a
 * rebuild of the cookie store singleton, as on a new run of the app. It also checks that the
 * restored cookie is offered for an https URI. newRun clears the singleton by reflection and calls
 * setupCookieStore, so the store is built again from what it persisted.
 */
package com.jalnelin.lib.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnCookieStoreTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** A new run of the app: the store is built again from what was kept. */
    private static void newRun(Context context) throws Exception {
        // Clearing the static singleton makes the next setupCookieStore build a new store instead
        // of reusing the one in memory.
        Field instance = VtnCookieStore.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        VtnUtils.setupCookieStore(context);
    }

    /**
     * Value of the first vtn_session cookie in the store, or null when there is none.
     */
    private static String session(Context context) {
        for (HttpCookie cookie : VtnCookieStore.getInstance(context).getCookies()) {
            if (cookie.getName().equals("vtn_session")) return cookie.getValue();
        }
        return null;
    }

    @Test
    public void backendCookieIsKeptAcrossRuns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        newRun(context);
        AtomicBoolean done = new AtomicBoolean();
        VtnServerConfig.getConfig(context, config -> done.set(true));
        // Up to 200 rounds of 50 ms shadow time and 20 ms sleep. There is no assertion on done, so
        // a missing reply shows up as a null session below.
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        String first = session(context);
        // The backend's reply set a session cookie.
        assertTrue(first != null);

        newRun(context);

        // The rebuilt store holds the same session value.
        assertEquals(first, session(context));
        // Kept cookies come back marked secure, so they go out again over https.
        assertEquals(1, VtnCookieStore.getInstance(context).get(URI.create("https://localhost/config")).size());
    }
}
