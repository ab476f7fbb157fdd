/*
 * Follows a grid card to its movie page and on into the player, against the stub backend. It
 * fetches the /grid page, takes the third card's primary action URL and resolves it with
 * GetRoutingHandle. The router's intent built from that must name MOVIE_PAGE and
 * VideoPageActivity. On that page, the Play and Trailer taps are read back as the intents they
 * start, with their extras. The trailer's intent then launches VideoPlayerActivity, and the
 * backend log must gain a playlist call and a media call. Both activities are destroyed at the
 * end.
 */
package com.jalnelin.theme.app.venus.model.movie.moviepage;

import static org.junit.Assert.assertTrue;
import android.widget.TextView;
import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;
import tv.nordaren.android.VideoPageActivity;
import tv.nordaren.android.VideoPlayerActivity;

/** MOVIE_PAGE: a grid card's link opens the movie's detail page; Play and Trailer open the player with their keys; it plays. */
@RunWith(RobolectricTestRunner.class)
public class VtnMovieDetailCardRenderTest {

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void cardLinkOpensTheMoviePageWhosePlayAndTrailerStartThePlayer() throws Exception {
        StubBackend backend = StubBackend.start();
        FragmentActivity grid = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new GetPageData(grid) {
            @Override
            protected void onResult(JSONObject o) {
                answer.set(o);
            }

            @Override
            protected void onError() {
            }
        }.setURL("/grid").fetch(StubBackend.BASE + "/content/page");
        await(() -> answer.get() != null);
        JSONArray cards = answer.get().getJSONObject("response").getJSONObject("data").getJSONArray("widgets")
                .getJSONObject(0).getJSONObject("data").getJSONArray("cards");
        // Card index 2 of the first widget's data.cards is the one followed; its
        // actions.primary.url is the link a tap would use.
        String link = cards.getJSONObject(2).getJSONObject("data").getJSONObject("actions").getJSONObject("primary").getString("url");

        // What a card tap does: ask the backend where the link goes, then open that page.
        answer.set(null);
        // The answer reference was cleared just above, so the next await waits for this routing
        // reply rather than the page already stored.
        new GetRoutingHandle(grid) {
            @Override
            protected void onResult(JSONObject o) {
                answer.set(o);
            }

            @Override
            protected void onError() {
            }
        }.setURL(link).fetch();
        await(() -> answer.get() != null);
        // The router is built from the routing reply, and the link is set as its source before the
        // intent is built, the same order used to open pages by route elsewhere.
        VtnRouter router = new VtnRouter(answer.get());
        router.setRouteSourceUrl(link);
        assertEquals("MOVIE_PAGE", router.getIntentName());
        Intent start = router.getIntentToLoad(grid);
        assertEquals(VideoPageActivity.class.getName(), start.getComponent().getClassName());
        // The controller is kept so the page can be paused, stopped and destroyed at the end.
        org.robolectric.android.controller.ActivityController<VideoPageActivity> detail = Robolectric.buildActivity(VideoPageActivity.class, start).setup();
        Activity page = detail.get();

        await(() -> page.findViewById(R.id.btn_play_trailer) != null);
        // The page is laid out first, so the trailer button's height is a laid-out value that can
        // be checked as non-zero.
        tv.nordaren.android.StartApp.layOut(page);
        assertTrue(page.findViewById(R.id.btn_play_trailer).getHeight() > 0);
        assertEquals("Download", ((TextView) page.findViewById(R.id.label_download)).getText().toString());
        tap(page.findViewById(R.id.btn_play));
        // getNextStartedActivity takes the intent off the queue, so the one read after the trailer
        // tap is that tap's own.
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vk-103", player.getStringExtra("vtn_video_key"));
        assertEquals("103", player.getStringExtra("vtn_video_id"));
        // The up-next URL names the following video, /video/104, not the one being played.
        assertEquals("/video/104", player.getStringExtra("vtn_up_nav_url"));

        tap(page.findViewById(R.id.btn_play_trailer));
        Intent trailer = shadowOf(page).getNextStartedActivity();
        assertEquals("vk-102", trailer.getStringExtra("vtn_video_key"));
        assertEquals("The Long Road North (trailer)", trailer.getStringExtra("vtn_video_title"));
        // Its up next shows the next video's poster.
        assertEquals(StubBackend.BASE + "/player/media/poster.png", trailer.getStringExtra("vtn_up_next_bg"));
        // The trailer's player asks for its playlist, then for its media.
        // (The backend's log holds the earlier tests' calls too: count from here.)
        long playlists = backend.log().stream().filter(l -> l.startsWith("/player/playlist") && l.contains("key=vk-102")).count();
        // Counts taken before the player starts, so the awaits below need calls made by this
        // player, on top of those in the log.
        int media = backend.count("/player/media/hls/master.m3u8");
        // The player is started with the trailer's intent exactly as the page built it.
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> playing = Robolectric.buildActivity(VideoPlayerActivity.class, trailer).setup();
        await(() -> backend.log().stream().filter(l -> l.startsWith("/player/playlist") && l.contains("key=vk-102")).count() > playlists);
        await(() -> backend.count("/player/media/hls/master.m3u8") > media);
        // Both screens closed, as a user leaving them: left open, their players and requests ran on into the next test.
        playing.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    /**
     * The same tap as the EPG test: a down and up at (0,0), then a main-looper idle so the work
     * the up posts has run.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
