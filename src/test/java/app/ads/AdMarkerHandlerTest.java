/*
 * Robolectric tests of AdMarkerHandler against the StubBackend HTTP stub. Each poll builds a fresh
 * handler, points it at an admarker URL with a chosen at value, waits until its listener has
 * received a marker, and then stops it. Two tests check the ad status a marker carries inside and
 * outside a break. The third checks that stopping the handler before a failing fetch returns
 * leaves that fetch as the only request.
 */
package app.ads;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AdMarkerHandlerTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * AdMarker.setMediaSequenceNumber is a static call and runs before start(), so it is already
     * set when the first marker arrives. The await returns once the listener has run at least
     * once, and the caller reads only the first marker.
     */
    private static List<AdMarker> poll(long at, int mediaSequence) throws InterruptedException {
        List<AdMarker> markers = new ArrayList<>();
        AdMarkerHandler handler = new AdMarkerHandler(RuntimeEnvironment.getApplication());
        AdMarker.setMediaSequenceNumber(mediaSequence);
        handler.setAdMarkerUrl(StubBackend.BASE + "/player/admarker?stream=vk-105&at=" + at)
                .setRefreshInterval(10)
                .setListener(markers::add)
                .start();
        await(() -> !markers.isEmpty());
        handler.stop();
        return markers;
    }

    /** A live ad marker in a break, on a segment the break covers, starts the ad break. */
    @Test
    public void markerInABreakOnACoveredSegmentStartsTheBreak() throws Exception {
        // With at ending in 040 and sequence 1, the marker falls in a break that covers segment 1.
        AdMarker marker = poll(1_700_000_040L, 1).get(0);
        assertTrue(marker.isAdStatus());
        assertTrue(marker.containsCurrentSequence());
    }

    /** Ad scheduling rule: outside the break window the marker ends the break at once. */
    @Test
    public void markerOutsideABreakIsDeliveredAsNoBreak() throws Exception {
        // With at ending in 025, the marker falls outside the break window, so it carries no ad
        // sequences.
        AdMarker marker = poll(1_700_000_025L, 0).get(0);
        assertFalse(marker.isAdStatus());
        assertEquals(0, marker.getAdSequence().size());
    }

    /** A fetch that fails after stop() starts no new poll. */
    @Test
    public void fetchFailingAfterStopStartsNoPoll() throws Exception {
        String path = "/player/admarker-missing";
        AdMarkerHandler handler = new AdMarkerHandler(RuntimeEnvironment.getApplication());
        handler.setAdMarkerUrl(StubBackend.BASE + path).setRefreshInterval(10).start();
        handler.stop();
        // The 250 rounds give the main looper 12.5 s of simulated time and about 5 s of real
        // sleep, time enough for any retry that the failure might post.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A count of 1 means the request made by start() was the only one made for this path.
        assertEquals(1, StubBackend.start().count(path));
    }
}
