/*
 * Drives the live page's EPG card against the stub backend. Each test fetches the /live page and
 * builds the EPG widget from the page's second widget. It then inflates and renders a
 * VtnEpgTupleRenderV2 subclass whose outward callbacks are stubbed, inside a FrameLayout that is
 * set as the activity's content. The first test taps a date tab and then a channel row, and checks
 * the logged requests and the channel switch that was captured. The second watches threads whose
 * names start with "Timer-" to show that the live line's timer runs while the card is attached and
 * ends once it is detached. Results arrive asynchronously, so every check on them goes through
 * await.
 */
package com.jalnelin.theme.app.venus.model.epg.v2.optimized;

import android.widget.TextView;
import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.node.epg.v2.VtnNodeEpgCard;
import com.jalnelin.base.v2.model.widget.data.epg.v2.VtnEpgV2Widget;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;

/** The live page's EPG; a date tab loads that day's channel rows, a channel tap switches the player. */
@RunWith(RobolectricTestRunner.class)
public class VtnEpgTupleRenderV2Test {

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void dateTabLoadsChannelsAndChannelTapSwitches() throws Exception {
        // Keeping the started backend gives access to its request log, which the test reads to
        // find and count the /epg/day calls a tab tap causes.
        StubBackend backend = StubBackend.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<JSONObject> page = new AtomicReference<>();
        // Fetches the page the way the app does. onResult only stores the JSON so the test thread
        // can wait on it. onError is empty, so a failed fetch leaves page null and the await below
        // never succeeds.
        new GetPageData(activity) {
            @Override
            protected void onResult(JSONObject o) {
                page.set(o);
            }

            @Override
            protected void onError() {
            }
        }.setURL("/live").fetch(StubBackend.BASE + "/content/page");
        await(() -> page.get() != null);
        // Index 1 of the response's data.widgets array is the entry built into the EPG widget; the
        // other widgets on the page are not used here.
        VtnEpgV2Widget widget = new VtnEpgV2Widget(page.get().getJSONObject("response")
                .getJSONObject("data").getJSONArray("widgets").getJSONObject(1));

        List<String> switched = new ArrayList<>();
        // Only the channel-change callback records anything: the video key of each channel
        // switched to. The others are emptied so that taps have no other effect.
        VtnEpgTupleRenderV2 render = new VtnEpgTupleRenderV2(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> params) {
            }

            @Override
            public void reqToScrollListviewForEPG(int scrollDirection, int y) {
            }

            @Override
            public void fireOnVtnEpgChannelChange(String videoKey, String title, String description, VtnNodeEpgCard card) {
                switched.add(videoKey);
            }

            @Override
            public void updateHybridDetailCardOnEpgChange(VtnNodeEpgCard card, boolean restrict) {
            }
        };
        // The card is added to a parent, and the parent is made the activity's content before
        // rendering, so the card is attached to a window as it would be on a real page.
        FrameLayout parent = new FrameLayout(activity);
        View card = render.getCardView(parent);
        parent.addView(card);
        activity.setContentView(parent);
        render.renderCardView(card, widget);

        ViewGroup tabs = card.findViewById(R.id.date_grid_layout);
        ViewGroup channels = card.findViewById(R.id.epg_channel_grid_layout);
        // Rendering fills the tabs and channel rows asynchronously; the wait ends once three date
        // tabs and two channel rows exist.
        await(() -> tabs.getChildCount() == 3 && channels.getChildCount() == 2);
        assertEquals("Today", ((TextView) tabs.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The parent is measured and laid out by hand at 540 px wide with an unbounded height, so
        // the row heights checked next are laid-out values rather than zero.
        parent.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        parent.layout(0, 0, 540, parent.getMeasuredHeight());
        assertTrue(channels.getChildAt(1).getHeight() > 0);

        // LocalDate.toString gives the ISO yyyy-MM-dd form for the day after today in UTC, and the
        // logged /epg/day call must carry it as date=.
        String tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1).toString();
        // The log size before the tap, so the final count only looks at calls made from here on.
        int from = backend.log().size();
        tap(tabs.getChildAt(1).findViewById(R.id.hld_title));
        await(() -> backend.log().stream().anyMatch(l -> l.startsWith("/epg/day") && l.contains("date=" + tomorrow)));
        // Waits until the rows are back to two before the next tap picks one.
        await(() -> channels.getChildCount() == 2);

        // The second row is tapped, so the recorded list must hold exactly that channel's key and
        // nothing from earlier.
        tap(channels.getChildAt(1).findViewById(R.id.hld_epg_channel));
        assertEquals("[ch-202]", switched.toString());
        // The tab's day is asked for once.
        assertEquals(1, backend.log().stream().skip(from).filter(l -> l.startsWith("/epg/day") && l.contains("date=" + tomorrow)).count());
    }

    @Test
    public void guideTakenOffTheScreenStopsItsLiveLineTimer() throws Exception {
        // Started only so the page fetch has a server to answer it; this test never reads the log.
        StubBackend.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<JSONObject> page = new AtomicReference<>();
        new GetPageData(activity) {
            @Override
            protected void onResult(JSONObject o) {
                page.set(o);
            }

            @Override
            protected void onError() {
            }
        }.setURL("/live").fetch(StubBackend.BASE + "/content/page");
        await(() -> page.get() != null);
        VtnEpgV2Widget widget = new VtnEpgV2Widget(page.get().getJSONObject("response")
                .getJSONObject("data").getJSONArray("widgets").getJSONObject(1));
        // Snapshot of the timer threads already alive, so threads left by earlier work are not
        // taken for the guide's.
        Set<Thread> before = timerThreads();
        VtnEpgTupleRenderV2 render = new VtnEpgTupleRenderV2(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> params) {
            }

            @Override
            public void reqToScrollListviewForEPG(int scrollDirection, int y) {
            }

            @Override
            public void fireOnVtnEpgChannelChange(String videoKey, String title, String description, VtnNodeEpgCard card) {
            }

            @Override
            public void updateHybridDetailCardOnEpgChange(VtnNodeEpgCard card, boolean restrict) {
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        View card = render.getCardView(parent);
        parent.addView(card);
        activity.setContentView(parent);
        render.renderCardView(card, widget);
        ViewGroup channels = card.findViewById(R.id.epg_channel_grid_layout);
        await(() -> channels.getChildCount() == 2);
        // Today's tab shows, so the live line's timer runs; the guide then leaves the screen.
        Set<Thread> started = timerThreads();
        // After the removal, started holds only the Timer- threads that appeared while the guide
        // rendered and showed today's tab.
        started.removeAll(before);
        assertTrue(started.stream().anyMatch(Thread::isAlive));
        // Removing the card detaches it from the window; the wait passes only when every thread
        // that appeared has ended.
        parent.removeView(card);
        await(() -> started.stream().noneMatch(Thread::isAlive));
        // Shown again, it starts a new one.
        before.addAll(started);
        // Re-attaching is checked at once, with no await: a live timer thread that was in neither
        // earlier snapshot must already exist.
        parent.addView(card);
        assertTrue(timerThreads().stream().anyMatch(thread -> !before.contains(thread) && thread.isAlive()));
        // Detached again at the end, the same step that stopped the first timer.
        parent.removeView(card);
    }

    /**
     * Collects every live thread whose name begins with "Timer-", the default prefix
     * java.util.Timer gives its threads; only the key set of getAllStackTraces is used, as the
     * list of live threads.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }

    /**
     * Sends a down then an up at (0,0) with zero times, then idles the main looper so the work the
     * up posts runs before the test reads the results.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
