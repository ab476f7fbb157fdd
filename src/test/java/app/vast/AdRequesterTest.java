/*
 * Robolectric tests of the VAST ad path. AdRequester fetches a wrapper tag from StubBackend and
 * follows it to its inline ad, and VastParser picks media files and reads the skip offset from
 * inline XML. Results arrive through listener callbacks, which the tests capture in
 * AtomicReferences and poll with await. Tracker firing is checked by counting pixel hits in the
 * backend's request log, filtered by ad id and event name.
 */
package app.vast;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ads.vast.Utils;
import backend.StubBackend;
import vast.VastError;
import vast.VastListener;
import vast.VastSettings;
import vast2.VastParser;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Matching on "id=" plus the id plus a comma keeps the counts apart: "id=ad-1," matches
     * neither "id=w-ad-1," nor "id=ad-10,".
     */
    private static long pixels(String id, String event) {
        return StubBackend.start().log().stream()
                .filter(l -> l.startsWith("/player/pixel") && l.contains("id=" + id + ",") && l.contains("ev=" + event)).count();
    }

    /** A wrapper tag is followed to its inline ad; impressions of both and the start trackers reach the backend. */
    @Test
    public void wrapperIsFollowedAndTrackersReachTheBackend() throws Exception {
        AtomicReference<VastAd> loaded = new AtomicReference<>();
        AtomicReference<VastError> failed = new AtomicReference<>();
        new AdRequester(RuntimeEnvironment.getApplication(), new AdRequestListener() {
            @Override public void onAdLoaded(VastAd vastAd) { loaded.set(vastAd); }
            @Override public void onAdError(VastError error) { failed.set(error); }
        }, false).requestAds(StubBackend.BASE + "/player/vast-wrapper?ad=ad-1&cb=[CACHEBUSTER]", new VastSettings(), null);
        await(() -> loaded.get() != null || failed.get() != null);
        VastAd ad = loaded.get();
        assertNull(failed.get());
        assertEquals(StubBackend.BASE + "/player/media/ad.mp4", ad.getMediaUrl(false));
        assertEquals(1, ad.getSkipOffsetSeconds());
        assertFalse(ad.isSkippable());
        // Two impressions, one from the wrapper (w-ad-1) and one from the inline ad (ad-1).
        assertEquals(2, ad.getImpressionUrls().size());

        // The baseline is taken before pinging, so hits already in the shared backend log do not
        // count toward the expected +2.
        long before = pixels("w-ad-1", "start") + pixels("ad-1", "start");
        Utils.pingAll(ad.getTrackingEvents().getStart());
        Utils.pingAll(ad.getImpressionUrls());
        // Waits for exactly two new start hits, one tracker for each ad layer.
        await(() -> pixels("w-ad-1", "start") + pixels("ad-1", "start") == before + 2);
        // Impressions are checked with at least one hit each rather than against a baseline.
        await(() -> pixels("w-ad-1", "impression") >= 1 && pixels("ad-1", "impression") >= 1);
    }

    /** VAST parser rules: the low-bitrate pick takes the lowest supported file; a percent skipoffset is a percentage. */
    @Test
    public void parserPicksTheLowestBitrateAndReadsPercentOffsets() throws Exception {
        // Four media files: mp4 at 500, webm at 100, mp4 at 300 and mp4 at 400; the skip offset is
        // 25% of a 10-second duration.
        String xml = "<VAST version=\"3.0\"><Ad id=\"a\"><InLine><AdSystem>S</AdSystem><AdTitle>T</AdTitle>"
                + "<Impression>http://h/i</Impression><Creatives><Creative><Linear skipoffset=\"25%\"><Duration>00:00:10</Duration>"
                + "<MediaFiles>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"500\" delivery=\"progressive\" width=\"1\" height=\"1\">http://h/500.mp4</MediaFile>"
                + "<MediaFile type=\"video/webm\" bitrate=\"100\" delivery=\"progressive\" width=\"1\" height=\"1\">http://h/100.webm</MediaFile>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"300\" delivery=\"progressive\" width=\"1\" height=\"1\">http://h/300.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"400\" delivery=\"progressive\" width=\"1\" height=\"1\">http://h/400.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        AtomicReference<List<vast2.VastAd>> ads = new AtomicReference<>();
        new VastParser(RuntimeEnvironment.getApplication(), new VastSettings(), new VastListener() {
            @Override public void onAdsLoaded(List<vast2.VastAd> list) { ads.set(list); }
            @Override public void onError(VastError error) { }
        }, false).parse(xml);
        await(() -> ads.get() != null);
        // Wraps the parser's vast2.VastAd in this package's VastAd to use its media and skip
        // accessors.
        VastAd ad = new VastAd(ads.get().get(0));
        // The low-bitrate pick skips the 100-bitrate webm and takes the 300 mp4, the lowest of the
        // supported files; false gives the 500 mp4.
        assertEquals("http://h/300.mp4", ad.getMediaUrl(true));
        assertEquals("http://h/500.mp4", ad.getMediaUrl(false));
        assertTrue(ad.isSkippable());
        // The percent value comes back as is (25), not converted against the 10-second duration
        // (which would give 2.5).
        assertEquals(25, ad.getSkipOffsetSeconds());
    }
}
