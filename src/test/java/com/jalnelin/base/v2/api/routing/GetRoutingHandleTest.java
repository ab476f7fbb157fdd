/*
 * Robolectric tests of GetRoutingHandle against StubBackend. route() sends a URL, waits for the
 * routing answer and wraps it in an empty anonymous VtnBaseRouter subclass to read the intent
 * name, API URL and page identifier. One test also checks the beacon ping that the route triggers;
 * the other checks the fallback to the home action for an unknown URL.
 */
package com.jalnelin.base.v2.api.routing;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class GetRoutingHandleTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    private static VtnBaseRouter route(String url) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new GetRoutingHandle(context) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                answer.set(jsonObject);
            }

            @Override
            protected void onError() {
            }
        }.setURL(url).fetch();
        // onError is empty, so a failed request shows up only as this wait timing out.
        await(() -> answer.get() != null);
        return new VtnBaseRouter(answer.get()) {
        };
    }

    @Test
    public void routeGivesIntentAndApiUrlAndPingsItsBeacons() throws Exception {
        StubBackend backend = StubBackend.start();
        // The baseline lets the test wait for a new beacon hit in the shared backend log.
        int beacons = backend.count("/beacon");

        VtnBaseRouter router = route("https://app.example/home?utm=push");

        assertEquals("HOME", router.getIntentName());
        assertEquals(StubBackend.BASE + "/page", router.getApiUrl());
        assertEquals("home", router.getPageIdentifier());
        await(() -> backend.count("/beacon") > beacons);
        // Takes the last "/beacon " line; the trailing space excludes other paths that start with
        // /beacon. The routed URL's path appears as page=/home, and both macros must be replaced.
        String ping = backend.log().stream().filter(l -> l.startsWith("/beacon ")).reduce((a, b) -> b).get();
        assertTrue(ping.contains("page=/home"));
        assertFalse(ping.contains("[SESSION_ID]") || ping.contains("[TIME_STAMP]"));
    }

    @Test
    public void unknownUrlFallsBackToTheHomeAction() throws Exception {
        VtnBaseRouter router = route("/no/such/page");

        // The unknown URL still yields the HOME intent and the /page API URL.
        assertTrue(router.canProceedWithHomeActionURLYN());
        assertEquals("HOME", router.getIntentName());
        assertEquals(StubBackend.BASE + "/page", router.getApiUrl());
    }
}
