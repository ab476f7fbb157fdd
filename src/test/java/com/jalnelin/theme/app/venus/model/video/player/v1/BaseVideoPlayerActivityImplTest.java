package com.jalnelin.theme.app.venus.model.video.player.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;
import tv.nordaren.android.VideoPlayerActivity;

/** Job 1: Play on a video's detail data opens the player page with the video and its up-next. */
@RunWith(RobolectricTestRunner.class)
public class BaseVideoPlayerActivityImplTest {

    @Test
    public void playerPageOpensWithTheVideoAndUpNext() throws Exception {
        StubBackend.start();
        FragmentActivity detail = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<JSONObject> page = new AtomicReference<>();
        new GetPageData(detail) {
            @Override
            protected void onResult(JSONObject o) {
                page.set(o);
            }

            @Override
            protected void onError() {
            }
        }.setURL("/video/101").fetch(StubBackend.BASE + "/content/page");
        long end = System.currentTimeMillis() + 10000;
        while (page.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        VtnVideoDetailsWidget widget = new VtnVideoDetailsWidget(page.get().getJSONObject("response")
                .getJSONObject("data").getJSONArray("widgets").getJSONObject(0));

        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(detail,
                widget.getVtnVideoDataObj(), widget.getVtnUpNextData(), false);
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vk-101", intent.getStringExtra("vtn_video_key"));
        assertEquals("101", intent.getStringExtra("vtn_video_id"));
        assertEquals("Harbour Days", intent.getStringExtra("vtn_up_next_name"));
        assertEquals("/video/102", intent.getStringExtra("vtn_up_nav_url"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
    }
}
