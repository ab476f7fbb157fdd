/*
 * Runs the splash screen under Robolectric against the stub backend and checks where it sends the
 * user: home on a plain launch, the routed screen for a deep link, the auth screen when the config
 * asks, and an offline landing page or a retry message with no network. Each test builds the
 * splash through splash(), which grants network permissions and blocks until Segment analytics is
 * ready. lastStarted() then drains the recorded activity starts until the splash finishes. await()
 * is the shared poll: it advances the fake main-looper clock and sleeps briefly so background work
 * can post back.
 */
package com.jalnelin.theme.app.venus.model.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.segment.analytics.Analytics;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import tv.nordaren.android.AuthActivity;
import tv.nordaren.android.CompositeListActivity;
import tv.nordaren.android.HomeActivity;
import tv.nordaren.android.OfflineLandingPage;
import tv.nordaren.android.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseSplashActivityImplTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; tests that read its log or swap handlers keep the handle
        // that start returns.
        StubBackend.start();
    }

    /**
     * Polls DONE until it holds or MS of wall-clock time pass, and returns its last value, so a
     * caller may assert on it or, with a condition that never holds, just let time run. Each pass
     * moves the main looper's clock 100 ms and sleeps 20 ms of real time so worker threads can
     * post results; with ms 3000 and a false condition it runs for about 3 s of real time.
     */
    static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The screen the activity started last (a deep link starts home first), or null; Robolectric gives the latest first. */
    static Intent lastStarted(Activity activity, long ms) throws InterruptedException {
        Intent[] last = new Intent[1];
        await(() -> {
            // Each pass drains every recorded start, so starts made between passes are all seen.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // Robolectric returns the latest start first, so the first intent with a component
                // is the one started last; intents with no component are skipped.
                if (last[0] == null && i.getComponent() != null) last[0] = i;
            }
            // Done only once the splash is finishing and a target was found; on timeout the result
            // stays null.
            return activity.isFinishing() && last[0] != null;
        }, ms);
        return last[0];
    }

    private static Activity splash(Intent intent) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Setting the component to the splash lets the action and data of INTENT reach it as a
        // launch would.
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Blocks until analytics is ready, so no test ends while that setup is still queued.
        awaitSegment(activity);
        return activity;
    }

    /**
     * Waits until Segment, which the splash starts once per JVM, has set itself up: it does so on the main looper
     * after its settings fetch, and a test that ended first would have that dropped (Robolectric clears the
     * looper), leaving later tests a client whose queued events fail on its unset integrations.
     */
    public static void awaitSegment(Context context) throws InterruptedException {
        boolean[] ready = new boolean[1];
        // The callback runs once the integration named Segment.io is ready, and the flag records
        // that.
        Analytics.with(context).onIntegrationReady("Segment.io", segment -> ready[0] = true);
        assertTrue(await(() -> ready[0], 30000));
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void launchRoutesHomePageAndOpensHomeWithItsShell() throws Exception {
        Intent next = lastStarted(splash(new Intent(Intent.ACTION_MAIN)), 30000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The route travels as JSON in the vtn_route extra, and its intent field names the screen.
        assertEquals("HOME", new JSONObject(next.getStringExtra("vtn_route")).getString("intent"));

        // Home is built from the splash's own intent, so it reads the same route.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // At least five widgets show that the home page answer has been parsed.
        assertTrue(await(() -> home.getWidgets() != null && home.getWidgets().length() >= 5, 20000));
        assertEquals("HybridCarousel", home.getWidgets().getJSONObject(0).getString("type"));
        assertTrue(((ViewGroup) home.findViewById(R.id.vtn_container_header)).getChildCount() > 0);
        assertTrue(((ViewGroup) home.findViewById(R.id.vtn_container_footer)).getChildCount() > 0);
        assertNotNull(home.findViewById(R.id.drawer_layout));
        // The launch started Segment analytics (Analytics.with throws while no instance is set).
        assertNotNull(Analytics.with(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void deepLinkIsRoutedInsteadOfHomePage() throws Exception {
        StubBackend backend = StubBackend.start();
        String link = StubBackend.BASE + "/collection/noir";
        Intent next = lastStarted(splash(new Intent(Intent.ACTION_VIEW, Uri.parse(link))), 30000);
        assertEquals(CompositeListActivity.class.getName(), next.getComponent().getClassName());
        // The log shows the splash asked /route with the link's full URL.
        assertTrue(backend.log().stream().anyMatch(l -> l.startsWith("/route") && l.contains("url=" + link)));
    }

    @Test
    public void guestIsRoutedToTheAuthCalloutWhenTheConfigAsksForIt() throws Exception {
        StubBackend backend = StubBackend.start();
        StubBackend.Handler config = backend.handler("/config");
        // Wraps the stub's own config answer and only adds the flag, so the rest of the config is
        // served unchanged.
        backend.on("/config", request -> {
            JSONObject body = (JSONObject) config.handle(request);
            body.getJSONObject("response").put("canProceedWithAuthCalloutYN", true);
            return body;
        });
        try {
            Intent next = lastStarted(splash(new Intent(Intent.ACTION_MAIN)), 30000);
            assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(backend.log().stream().anyMatch(l -> l.startsWith("/route") && l.contains("url=/auth/callout")));
        } finally {
            // Puts the original handler back even when an assertion fails, so later tests get the
            // plain config.
            backend.on("/config", config);
        }
    }

    @Test
    public void offlineStartWaitsAndTellsTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the device looks offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = splash(new Intent(Intent.ACTION_MAIN));
        // A condition that never holds just lets about 3 s pass.
        await(() -> false, 3000);
        // Any start must be component-less, so no screen was opened while offline.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
        assertEquals(context.getString(R.string.vstr_no_data_connection_available_retrying),
                ((TextView) activity.findViewById(R.id.vtn_loader_msg)).getText().toString());
    }

    @Test
    public void offlineWithDownloadsOpensTheOfflineLandingPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // One stored offline video with id 101 gives the offline start a download.
        VtnDownloadUtils.addOfflineVideo(context, new VtnVideoMetaWidget(new JSONObject().put("data", new JSONObject().put("video_id", "101"))));
        Activity activity = splash(new Intent(Intent.ACTION_MAIN));
        assertEquals(OfflineLandingPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
