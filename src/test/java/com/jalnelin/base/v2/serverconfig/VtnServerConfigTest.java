/*
 * Tests the server config's cache. The first getConfig fetches "/config", stores the reply with an
 * expiry time in preferences, and fills the routing, home page and guest id values. Later calls
 * made before the expiry answer synchronously without a request, and pushing the stored expiry
 * into the past forces exactly one new fetch. The second test drives onConfigReceived directly to
 * check how expiry_in_seconds is clamped before it is stored.
 */
package com.jalnelin.base.v2.serverconfig;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.preferences.VtnPreferences;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnServerConfigTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Seconds left until the stored expiry, rounded to the nearest second by adding 500 ms before
     * integer division: an expiry 599,800 ms ahead gives (599,800 + 500) / 1000 = 600. A missing
     * key reads as 0 and gives a large negative number.
     */
    private static long expiryIn(Context context) {
        String key = context.getPackageName() + ".SERVER_CONFIG.CACHE_EXPIRY";
        return (VtnPreferences.getLong(context, key, 0) - System.currentTimeMillis() + 500) / 1000;
    }

    @Test
    public void configIsStoredAndServedFromTheCacheUntilItExpires() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubBackend backend = StubBackend.start();
        int requests = backend.count("/config");
        AtomicInteger answers = new AtomicInteger();

        VtnServerConfig.getConfig(context, config -> answers.incrementAndGet());
        await(() -> answers.get() == 1);
        assertEquals(requests + 1, backend.count("/config"));
        assertEquals(StubBackend.BASE + "/route", VtnServerConfig.getRoutingApiURL(context));
        assertEquals("/home", VtnServerConfig.getHomePageURL(context));
        assertEquals("/home", VtnServerConfig.getHomeActionURL(context).getNavURL());
        assertTrue(new VtnUserProfile(context).getGuestId() >= 1000);
        // The stored expiry is 600 s ahead, a value inside the 300–3600 range checked in the next
        // test.
        assertEquals(600, expiryIn(context));

        // Served from the cache: the callback fires before getConfig returns, and no request is
        // made.
        VtnServerConfig.getConfig(context, config -> answers.incrementAndGet());
        assertEquals(2, answers.get());
        assertEquals(requests + 1, backend.count("/config"));

        // Backdating the expiry by 1 ms makes the cached copy stale, so the next call must fetch
        // again and answer asynchronously.
        VtnPreferences.putLong(context, context.getPackageName() + ".SERVER_CONFIG.CACHE_EXPIRY", System.currentTimeMillis() - 1);
        VtnServerConfig.getConfig(context, config -> answers.incrementAndGet());
        await(() -> answers.get() == 3);
        assertEquals(requests + 2, backend.count("/config"));
    }

    @Test
    public void expiryIsClampedTo300To3600Seconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Pairs of {expiry_in_seconds sent, seconds stored}: 10 is raised to the 300 floor, 1200
        // is kept, and 86400 is cut to the 3600 ceiling.
        int[][] cases = {{10, 300}, {1200, 1200}, {86400, 3600}};
        for (int[] c : cases) {
            // An anonymous subclass with an empty onReady lets the test call onConfigReceived
            // directly with a hand-built reply, with nothing else reacting to it.
            new VtnServerConfig(context) {
                @Override
                protected void onReady() {
                }
            }.onConfigReceived(new JSONObject("{\"response\":{\"expiry_in_seconds\":" + c[0] + "}}"));
            // expiryIn reads the value just written, and its rounding absorbs the milliseconds
            // spent between storing and reading.
            assertEquals(c[1], expiryIn(context));
        }
    }
}
