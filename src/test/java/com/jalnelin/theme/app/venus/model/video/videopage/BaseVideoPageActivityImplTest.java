package com.jalnelin.theme.app.venus.model.video.videopage;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;
import tv.nordaren.android.VideoPageActivity;
import tv.nordaren.android.VideoPlayerActivity;

/**
 * A video's detail page (route VIDEO_PAGE) shows the video; Play opens the player page with its extras,
 * which fetches the playlist and media; at the end up next counts down and opens the next video's page.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoPageActivityImplTest {

    @Test
    public void detailPagePlayOpensThePlayerWithUpNext() throws Exception {
        StubBackend backend = StubBackend.start();
        VtnRouter router = new VtnRouter(new JSONObject()
                .put("intent", "VIDEO_PAGE").put("api_url", StubBackend.BASE + "/content/page"));
        router.setRouteSourceUrl("/video/101");
        Intent start = router.getIntentToLoad(RuntimeEnvironment.getApplication());
        assertEquals(VideoPageActivity.class.getName(), start.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<VideoPageActivity> detail = Robolectric.buildActivity(VideoPageActivity.class, start).setup();
        Activity page = detail.get();

        await(() -> page.findViewById(R.id.btn_play) != null);
        View play = page.findViewById(R.id.btn_play);
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(page).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vk-101", player.getStringExtra("vtn_video_key"));
        assertEquals("101", player.getStringExtra("vtn_video_id"));
        assertEquals("Harbour Days", player.getStringExtra("vtn_up_next_name"));
        assertEquals("/video/102", player.getStringExtra("vtn_up_nav_url"));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> playing = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup();
        Activity playerPage = playing.get();
        assertFalse(playerPage.isFinishing());
        // The player asks the backend for the video's playlist, then for its media.
        await(() -> backend.log().stream().anyMatch(l -> l.startsWith("/player/playlist") && l.contains("key=vk-101")));
        await(() -> backend.count("/player/media/hls/master.m3u8") > 0);
        // When the video ends, up next shows, counts down and opens the next video's page.
        View upNext = playerPage.findViewById(R.id.play_next_video_hld);
        await(() -> upNext.getVisibility() == View.VISIBLE);
        // Its poster is the next video's banner.
        android.widget.ImageView poster = playerPage.findViewById(R.id.next_video_poster);
        await(() -> poster.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) poster.getDrawable()).getBitmap() != null);
        await(() -> shadowOf(playerPage).peekNextStartedActivity() != null);
        Intent next = shadowOf(playerPage).getNextStartedActivity();
        assertEquals(VideoPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/video/102", next.getStringExtra("source_url"));
        assertTrue(next.getBooleanExtra("vtn_from_auto_play", false));
        // Both screens closed, as a user leaving them: left open, their players and requests ran on into the next test.
        playing.pause().stop().destroy();
        detail.pause().stop().destroy();
    }
}
