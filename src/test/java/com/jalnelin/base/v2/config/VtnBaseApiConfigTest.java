/*
 * Checks that asking for the base API config first brings in the server config, and that the base
 * request goes to that config's base API URL. The reply is stored, so the URL, menu and topic
 * getters read it without a callback. A second getConfig must answer at once from the stored copy:
 * the callback count rises to 2 with no await, and the "/base" count stays where the first fetch
 * left it. Counts are compared against a baseline taken at the start, since earlier tests may
 * already have hit the backend.
 */
package com.jalnelin.base.v2.config;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnelin.base.v2.serverconfig.VtnServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnBaseApiConfigTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Test
    public void baseConfigComesAfterTheServerConfigAndGettersReadTheStoredCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Called again only for the backend handle whose request counts are read; startBackend
        // also starts it for the class.
        StubBackend backend = StubBackend.start();
        int requests = backend.count("/base");
        AtomicInteger answers = new AtomicInteger();

        VtnBaseApiConfig.getConfig(context, config -> answers.incrementAndGet());
        // The callback runs asynchronously after the network round trips, so the test waits until
        // it has fired exactly once.
        await(() -> answers.get() == 1);
        // The base config's URL came from the server config fetched first.
        assertEquals(StubBackend.BASE + "/base", VtnServerConfig.getBaseApiURL(context));
        assertEquals(requests + 1, backend.count("/base"));

        assertEquals(StubBackend.BASE + "/search", VtnBaseApiConfig.getSearchURL(context));
        assertEquals(StubBackend.BASE + "/footer", VtnBaseApiConfig.getFooterMenuURL(context));
        assertEquals(StubBackend.BASE + "/refresh_token", VtnBaseApiConfig.getRefreshTokenURL(context));
        assertTrue(VtnBaseApiConfig.canShowTopMenuYN(context));
        assertTrue(VtnBaseApiConfig.getFirebaseSubscribeTopicList(context).contains("ott-nordaren"));

        // No await here: the stored copy must call back synchronously, or the next assertion would
        // still see 1.
        VtnBaseApiConfig.getConfig(context, config -> answers.incrementAndGet());
        assertEquals(2, answers.get());
        assertEquals(requests + 1, backend.count("/base"));
    }
}
