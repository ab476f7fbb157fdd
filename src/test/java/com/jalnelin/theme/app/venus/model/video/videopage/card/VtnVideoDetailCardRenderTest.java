/*
 * Tests the video detail card and the video page for a signed-in viewer against a stub backend.
 * Two tests render video 103's card by hand: they fetch its page data through GetPageData, wrap
 * the first widget and render it into a FrameLayout set as the activity's content. One of them
 * checks labels, the watchlist add and remove (toasts, button swaps and the backend's list), then
 * the share intent. The other makes /watchlist/add throw and expects the buttons to swap back,
 * restoring the handler afterwards. The third test opens video 104's page through the router and
 * checks button heights, the watchlist, sharing and the download quality dialog.
 */
package com.jalnelin.theme.app.venus.model.video.videopage.card;

import android.widget.TextView;
import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;
import tv.nordaren.android.StartApp;
import tv.nordaren.android.VideoPageActivity;

/** A signed-in viewer adds a video to the watchlist from its detail page and removes it; then shares it. */
@RunWith(RobolectricTestRunner.class)
public class VtnVideoDetailCardRenderTest {

    /**
     * Runs before each test: the backend starts, then the login response is parsed so the viewer
     * is signed in.
     */
    @Before
    public void signIn() throws Exception {
        StubBackend.start();
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1");
    }

    /**
     * renderedCard sets these three fields so the tests can reach the activity, widget and render
     * after rendering.
     */
    private FragmentActivity activity;
    private VtnVideoDetailsWidget widget;
    private VtnVideoDetailCardRender render;

    /** Video 103's detail card, rendered in a plain activity's content view. */
    private ViewGroup renderedCard() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The widget is response.data.widgets[0] of video 103's page.
        widget = new VtnVideoDetailsWidget(fetch(activity, "/video/103")
                .getJSONObject("response").getJSONObject("data").getJSONArray("widgets").getJSONObject(0));
        // The empty override makes any card click passed to it do nothing.
        render = new VtnVideoDetailCardRender(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object navUrl, Map<String, String> urlParams) {
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        ViewGroup card = render.getCardView(parent);
        // The card is added to its parent and the parent made the content view before rendering,
        // so rendering works on an attached view.
        parent.addView(card);
        activity.setContentView(parent);
        render.renderVideoDetailFrame(card, widget);
        return card;
    }

    @Test
    public void watchlistAddAndRemoveReachTheBackend() throws Exception {
        ViewGroup card = renderedCard();

        // The buttons carry their words, the section titles the data's labels.
        assertEquals("Download", ((TextView) card.findViewById(R.id.btn_download)).getText().toString());
        assertEquals("Cast & crew", ((TextView) card.findViewById(R.id.info_cast_crew_title)).getText().toString());
        View add = card.findViewById(R.id.btn_watchlist_add);
        View delete = card.findViewById(R.id.btn_watchlist_delete);
        assertEquals(View.VISIBLE, card.findViewById(R.id.hld_btn_watchlist).getVisibility());
        tap(add);
        // The toast is awaited because it appears only after the add request is answered.
        await(() -> "Added to your watchlist.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, delete.getVisibility());
        // "[103]" is the JSON text of the backend's watchlist holding only video 103; "[]" below
        // is the empty list.
        assertEquals("[103]", watchlist(activity));

        tap(delete);
        await(() -> "Removed from your watchlist.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("[]", watchlist(activity));

        // Share hands the video's message and link to the system.
        tap(card.findViewById(R.id.btn_share));
        // getNextStartedActivity removes the share intent from the queue of started activities.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch The Long Road North " + StubBackend.BASE + "/movie/103", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An add the backend fails swaps the buttons back and keeps no local record of the video. */
    @Test
    public void failedWatchlistAddSwapsTheButtonsBack() throws Exception {
        StubBackend backend = StubBackend.start();
        // The current handler is kept so the finally block can put it back.
        StubBackend.Handler add = backend.handler("/watchlist/add");
        // Every add request now fails with an exception inside the backend.
        backend.on("/watchlist/add", r -> {
            throw new IllegalStateException("watchlist down");
        });
        try {
            ViewGroup card = renderedCard();
            tap(card.findViewById(R.id.btn_watchlist_add));
            await(() -> card.findViewById(R.id.btn_watchlist_add).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, card.findViewById(R.id.btn_watchlist_delete).getVisibility());
            assertFalse(VtnWatchListUtils.isInWatchlist(activity, 103));
            // A later render of the card still offers add.
            render.renderVideoDetailFrame(card, widget);
            assertEquals(View.VISIBLE, card.findViewById(R.id.btn_watchlist_add).getVisibility());
        } finally {
            // In finally, so later /watchlist/add requests get the original handler even if an
            // assert above failed.
            backend.on("/watchlist/add", add);
        }
    }

    /** Fjord Kitchen's hybrid detail page keeps the detail jobs: watchlist add and remove, download and share. */
    @Test
    public void hybridDetailPageKeepsWatchlistDownloadAndShare() throws Exception {
        VtnRouter router = new VtnRouter(new JSONObject().put("intent", "VIDEO_PAGE").put("api_url", StubBackend.BASE + "/content/page"));
        router.setRouteSourceUrl("/video/104");
        android.app.Activity page = Robolectric.buildActivity(VideoPageActivity.class,
                router.getIntentToLoad(RuntimeEnvironment.getApplication())).setup().get();
        // isShown also requires the button's ancestors to be visible, not just the button itself.
        await(() -> page.findViewById(R.id.btn_watchlist_add) != null && page.findViewById(R.id.btn_watchlist_add).isShown());
        // Heights are read after StartApp.layOut(page). A failing button is named by its resource
        // entry name.
        StartApp.layOut(page);
        for (int id : new int[]{R.id.btn_watchlist_add, R.id.btn_download, R.id.btn_share}) {
            assertTrue(page.getResources().getResourceEntryName(id), page.findViewById(id).getHeight() >= 40);
        }
        tap(page.findViewById(R.id.btn_watchlist_add));
        await(() -> "Added to your watchlist.".equals(ShadowToast.getTextOfLatestToast()));
        // On this page the remove button's id is btn_watchlist_remove, not btn_watchlist_delete as
        // on the rendered card.
        tap(page.findViewById(R.id.btn_watchlist_remove));
        await(() -> "Removed from your watchlist.".equals(ShadowToast.getTextOfLatestToast()));
        tap(page.findViewById(R.id.btn_share));
        assertEquals("Watch Fjord Kitchen " + StubBackend.BASE + "/video/104",
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // A device has room for the download: its quality is asked.
        ShadowStatFs.registerStats(page.getFilesDir(), 1000000, 500000, 500000);
        tap(page.findViewById(R.id.btn_download));
        assertEquals("Download quality", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Fetching "" goes to /watchlist, and this returns the text of response.data.watchlist_videos.
     */
    private static String watchlist(FragmentActivity activity) throws Exception {
        return fetch(activity, "").getJSONObject("response").getJSONObject("data")
                .getJSONArray("watchlist_videos").toString();
    }

    /** A page of the content area (or, for "", the user's watchlist) through the app's page call. */
    private static JSONObject fetch(FragmentActivity activity, String url) {
        // onResult sets the reference, while onError leaves it null, so a failed call never
        // satisfies the wait below.
        AtomicReference<JSONObject> page = new AtomicReference<>();
        GetPageData call = new GetPageData(activity) {
            @Override
            protected void onResult(JSONObject o) {
                page.set(o);
            }

            @Override
            protected void onError() {
            }
        };
        // An empty url fetches the watchlist directly; any other url is set on the call, and the
        // content page endpoint is fetched.
        if (url.isEmpty()) {
            call.fetch(StubBackend.BASE + "/watchlist");
        } else {
            call.setURL(url).fetch(StubBackend.BASE + "/content/page");
        }
        await(() -> page.get() != null);
        return page.get();
    }

    private static void tap(View view) {
        // Same tap as the other tests: a DOWN/UP click, then the main looper idles.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
