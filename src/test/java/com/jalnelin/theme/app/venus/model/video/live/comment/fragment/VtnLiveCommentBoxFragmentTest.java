/*
 * Checks the live page's chat. A Firestore comment is seeded, the comment box fragment is hosted
 * in a minimal LivePage fed the widgets of the stub's /live page, and the test waits for the
 * seeded comment, posts one, and waits for both. Two more tests open the real live screen through
 * the router, tap its chat control or its person card's button, and check sizes, visibility and
 * the started intent. Each router-opened screen is closed through its controller, and the local
 * await fails after 15 s of wall-clock time.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.video.live.comment.object.VtnCommentData;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetListener;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** The live page's chat lists the channel's comments and posts a new one. */
@RunWith(RobolectricTestRunner.class)
public class VtnLiveCommentBoxFragmentTest {

    /** The live page's part the chat box reads: the page's widgets. */
    public static class LivePage extends FragmentActivity implements VtnWidgetProvider {
        /**
         * Starts as an empty array, so getWidgets returns a list even before the fetch fills it.
         */
        JSONArray mWidgets = new JSONArray();

        @Override
        public JSONArray getWidgets() {
            return mWidgets;
        }

        /**
         * Listener calls are ignored, so the chat box gets no widget events.
         */
        @Override
        public void addVtnWidgetListener(VtnWidgetListener listener) {
        }

        @Override
        public void removeVtnWidgetListener(VtnWidgetListener listener) {
        }
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void chatListsCommentsAndPostsOne() throws Exception {
        StubBackend.start();
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("timestamp", 1000L);
        earlier.put("user_name", "Ingrid");
        earlier.put("message", "Hello from Bergen");
        // The comment is seeded before the fragment opens, so its list should start with exactly
        // this one.
        FirebaseFirestore.getInstance().collection("live_chat_201").add(earlier);

        LivePage page = Robolectric.buildActivity(LivePage.class).setup().get();
        AtomicReference<JSONObject> data = new AtomicReference<>();
        new GetPageData(page) {
            @Override
            protected void onResult(JSONObject o) {
                data.set(o);
            }

            // onError does nothing, so a failed fetch only shows as the wait below failing after
            // 15 s.
            @Override
            protected void onError() {
            }
        }.setURL("/live").fetch(StubBackend.BASE + "/content/page");
        await(() -> data.get() != null);
        // In this endpoint's answer the widgets sit under response.data.widgets.
        page.mWidgets = data.get().getJSONObject("response").getJSONObject("data").getJSONArray("widgets");

        VtnLiveCommentBoxFragment fragment = new VtnLiveCommentBoxFragment();
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.listview);
        // The adapter may be set only after the comments load, so both null and the count are
        // checked.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        ((EditText) fragment.getView().findViewById(R.id.message_input_text)).setText("Great show");
        View send = fragment.getView().findViewById(R.id.send_message);
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A count of two means the posted message came back into the list beside the seeded one.
        await(() -> list.getAdapter().getCount() == 2);
        StringBuilder messages = new StringBuilder();
        // Messages are joined with ';' so each can be found whatever the list's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.append(((VtnCommentData) list.getAdapter().getItem(i)).getMessage()).append(';');
        }
        assertEquals(true, messages.toString().contains("Great show;"));
        assertEquals(true, messages.toString().contains("Hello from Bergen;"));
    }

    @Test
    public void livePageChatControlOpensTheChatBox() throws Exception {
        ActivityController<? extends Activity> live = openLivePage();
        Activity page = live.get();
        // The wait needs the chat control both to exist and to be shown.
        await(() -> page.findViewById(R.id.vtn_comment_fab) != null && page.findViewById(R.id.vtn_comment_fab).isShown());
        View open = page.findViewById(R.id.vtn_comment_fab);
        open.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        open.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        tv.nordaren.android.StartApp.layOut(page);
        View box = page.findViewById(R.id.vtn_comment_box_hld);
        assertEquals(true, open.getHeight() > 0 && box.isShown() && box.getHeight() > 0);
        assertEquals(true, page.findViewById(R.id.send_message).getHeight() > 0);
        live.pause().stop().destroy();
    }

    /** The live page's person card shows its button, which opens the person's page. */
    @Test
    public void livePagePersonCardOpensItsPage() throws Exception {
        ActivityController<? extends Activity> live = openLivePage();
        Activity page = live.get();
        await(() -> page.findViewById(R.id.person_bottom_card_action) != null);
        tv.nordaren.android.StartApp.layOut(page);
        View button = page.findViewById(R.id.person_bottom_card_action);
        // A height of at least 40 px counts as tappable here.
        assertEquals(true, button.isShown() && button.getHeight() >= 40);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The started intent carries the person's page as its source_url extra.
        assertEquals("/movie/103", shadowOf(page).getNextStartedActivity().getStringExtra("source_url"));
        live.pause().stop().destroy();
    }

    /** The live page, opened as the router opens its route; the test closes it at its end (left open, its player ran on into the next test). */
    private static ActivityController<? extends Activity> openLivePage() throws Exception {
        // Returns the controller after setup rather than the activity, so the test can drive
        // pause, stop and destroy.
        StubBackend.start();
        VtnRouter router = new VtnRouter(new JSONObject().put("intent", "LIVE_PAGE").put("api_url", StubBackend.BASE + "/content/page"));
        router.setRouteSourceUrl("/live");
        Intent start = router.getIntentToLoad(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup();
    }

    /**
     * Polls CONDITION and moves the main looper's clock 100 ms per pass with no real sleep. It
     * throws AssertionError once 15 s of wall-clock time pass without the condition holding.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
