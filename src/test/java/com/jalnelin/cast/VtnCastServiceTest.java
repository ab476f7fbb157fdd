/*
 * Tests the cast service against the DLNA renderer served by the test backend. It covers discovery
 * and the cast prompt, loading a video and polling its playback, and the queue. It also checks
 * that destroying the service stops its transport polls and its MediaRouter discovery. Each test
 * calls startService, which keeps the service's controller in the static started field for
 * stopService to destroy after the test. The local await advances the main looper's shadow clock
 * while real time passes for network threads, and assertions read the renderer's own reported
 * state.
 */
package com.jalnelin.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouter;

import com.jalnelin.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.belnolor.MediaItem2;
import backend.DlnaRenderer;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnCastServiceTest {

    /**
     * MediaRouter keeps one router per process; an earlier test's is bound to the framework state
     * Robolectric has reset since (and can't be stopped cleanly): drop it.
     */
    @Before
    public void freshMediaRouter() throws ReflectiveOperationException {
        java.lang.reflect.Field global = MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        // The field is static, so the target object is null; the next MediaRouter.getInstance does
        // not reuse the earlier router.
        global.set(null, null);
    }

    @BeforeClass
    public static void startBackendAndRenderer() {
        StubBackend.start();
    }

    /**
     * Up to 600 rounds, each running the main-looper work due in the next 100 ms of shadow time
     * and sleeping 30 ms of real time for network threads: at most 60 s of shadow time and 18 s of
     * sleep. The last check fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Set by startService and destroyed by stopService after each test; every test here calls
     * startService. The teardown tests destroy it themselves first, and stopService then destroys
     * it a second time.
     */
    private static ServiceController<VtnCastService> started;

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    /** The test's service, stopped at its end as the system stops it: left running, its casts and polls ran on into the next test. */
    @After
    public void stopService() {
        started.destroy();
    }

    /** The service as the player starts it (CastUtil.startCastService), once it found the renderer. */
    private static VtnCastService startService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VtnCastService.class).putExtra("JALNELIN_APP_KEY", "app-key-1");
        // create then startCommand, with flags 0 and start id 1, runs onCreate and then
        // onStartCommand in the order the system would.
        started = Robolectric.buildService(VtnCastService.class, intent).create().startCommand(0, 1);
        VtnCastService service = started.get();
        // Discovery is asynchronous; exactly one device, the stub renderer, is expected.
        await(() -> service.getCastDevices().size() == 1);
        return service;
    }

    @Test
    public void serviceFindsTheRendererAndThePromptListsIt() throws Exception {
        VtnCastService service = startService();
        // The device map is keyed by UDN.
        CastDevice2 device = service.getCastDevices().get(DlnaRenderer.UDN);
        assertEquals("Living Room Renderer", device.getDeviceName());
        boolean available = false;
        // Every broadcast the app sent is scanned; |= keeps available true once any of them
        // carries the MSG_CAST_DEVICE_AVAILABLE message.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            available |= "MSG_CAST_DEVICE_AVAILABLE".equals(sent.getStringExtra("message"));
        }
        assertTrue(available);

        Application app = RuntimeEnvironment.getApplication();
        // Maps the service's component to this instance's binder, so a bindService from the prompt
        // connects to the running service rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VtnCastService.class), service.onBind(new Intent()));
        org.robolectric.android.controller.ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        CastUtil.showCastPrompt(activity.getFragmentManager(), "vk-104", "Video One", null);
        // Runs the posted fragment transaction so the prompt can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("VtnCastPromptFragment");
        ListView devices = prompt.getDialog().findViewById(R.id.tab1).findViewById(R.id.list);
        assertEquals(1, devices.getAdapter().getCount());

        // Devices (tab 1), then Play and Queue (tab 2): the video casts, and the queued one shows (tab 3).
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        prompt.getDialog().findViewById(R.id.tab2).findViewById(R.id.vtn_cast_prompt_play).performClick();
        // The state comes from the renderer itself, so this confirms that the play command
        // actually reached it.
        await(() -> "PLAYING".equals(renderer().get("state")));
        prompt.getDialog().findViewById(R.id.tab2).findViewById(R.id.vtn_cast_prompt_queue).performClick();
        ListView queue = prompt.getDialog().findViewById(R.id.tab3).findViewById(R.id.castplaylist);
        // A positive height means the row has been laid out, which its child views need before
        // they are read or touched.
        await(() -> queue.getChildCount() == 1 && queue.getChildAt(0).getHeight() > 0);
        // The device row shows the renderer's icon; the queue row's remove control removes the video.
        await(() -> ((android.widget.ImageView) devices.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        android.view.View remove = queue.getChildAt(0).findViewById(R.id.remove);
        // Only a touch-down is dispatched; the test relies on the remove control acting on it.
        remove.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> queue.getChildCount() == 0 && service.getPlaylist().isEmpty());
        // Takes the activity through its lifecycle to destruction, so the prompt does not outlive
        // this test.
        screen.pause().stop().destroy();
    }

    /** The renderer's state (GET /state on the device). */
    private static Map<String, String> renderer() {
        try {
            return DlnaRenderer.state();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void castingAVideoSendsItsUrlToTheRendererAndPolls() throws Exception {
        VtnCastService service = startService();
        service.connectToDevice(service.getCastDevices().get(DlnaRenderer.UDN));
        // Checked right after the call, so connecting must take effect synchronously.
        assertTrue(service.isConnectedToCastDevice());

        service.loadVideoByKey("vk-104", new MediaItem2("vk-104", "Video One", null));
        await(() -> "PLAYING".equals(renderer().get("state")));
        // The renderer records its actions comma-joined, so this checks that Stop,
        // SetAVTransportURI and Play arrived consecutively in that order.
        assertTrue(renderer().get("actions").contains("Stop,SetAVTransportURI,Play"));
        assertTrue(renderer().get("uri").startsWith("http"));
        await(() -> renderer().get("actions").contains("GetPositionInfo"));
        // the polled progress fires the content's trackers
        await(() -> StubBackend.start().count("/player/pixel") > 0);
    }

    @Test
    public void queuedVideosPlayInTurnAndAreNotAddedTwice() throws Exception {
        VtnCastService service = startService();
        service.connectToDevice(service.getCastDevices().get(DlnaRenderer.UDN));

        service.loadVideoByKey("vk-104", new MediaItem2("vk-104", "Video One", null));
        service.queueVideoByKey("vk-102", new MediaItem2("vk-102", "Video Two", null));
        service.queueVideoByKey("vk-103", new MediaItem2("vk-103", "Video Three", null));
        // vk-103 is offered a second time through queueNextVideoByKey; the playlist size staying
        // at 2 shows the repeat was not added.
        service.queueNextVideoByKey("vk-103", new MediaItem2("vk-103", "Video Three", null));
        assertEquals(2, service.getPlaylist().size());
        assertTrue(service.isEnqueued("vk-103"));
        service.removeFromQueue("vk-103");
        assertFalse(service.isEnqueued("vk-103"));

        await(() -> "PLAYING".equals(renderer().get("state")));
        String first = renderer().get("uri");
        // the first clip ends on the renderer; the next queued video plays
        await(() -> !renderer().get("uri").equals(first) && "PLAYING".equals(renderer().get("state")));
        assertTrue(service.getPlaylist().isEmpty());
    }

    private static int transportPolls() {
        // With limit -1, split keeps trailing empty strings, so the piece count minus one equals
        // the number of occurrences even when the log ends with the action:
        // "Play,GetTransportInfo" splits into "Play," and "" for a count of 1.
        return renderer().get("actions").split("GetTransportInfo", -1).length - 1;
    }

    @Test
    public void closingTheServiceStopsItsPlaybackPoll() throws Exception {
        VtnCastService service = startService();
        service.connectToDevice(service.getCastDevices().get(DlnaRenderer.UDN));
        // Polls are counted from a baseline, because the renderer's log may already hold some.
        int before = transportPolls();
        service.loadVideoByKey("vk-104", new MediaItem2("vk-104", "Video One", null));
        await(() -> transportPolls() > before);
        // Destroyed while polling; the loop below then gives 60 rounds, 6 s of shadow time, in
        // which any further poll would raise the count.
        started.destroy();
        int polls = transportPolls();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals(polls, transportPolls());
    }

    @Test
    public void closingTheServiceEndsItsRouteDiscovery() throws Exception {
        // A one-element array lets the anonymous provider report the request back to the test.
        MediaRouteDiscoveryRequest[] asked = new MediaRouteDiscoveryRequest[1];
        // MediaRouter passes the combined discovery request to each added provider. It becomes
        // non-null when the service starts discovering, and null again once nothing asks for
        // discovery.
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).addProvider(new MediaRouteProvider(RuntimeEnvironment.getApplication()) {
            @Override
            public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
                asked[0] = request;
            }
        });
        startService();
        await(() -> asked[0] != null);
        started.destroy();
        // A null request after destroy shows that the service's discovery ended with it.
        await(() -> asked[0] == null);
    }
}
