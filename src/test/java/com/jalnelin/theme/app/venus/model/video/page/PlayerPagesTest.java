package com.jalnelin.theme.app.venus.model.video.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StubBackend;

/** Job 2: the inline, PiP and video-only player pages open with the router's intent and play through the player library. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagesTest {

    @Test
    public void playerPagesOpenAndPlay() throws Exception {
        StubBackend backend = StubBackend.start();
        String[][] routes = {
                {"VIDEO_PLAYER", "/player/video/101"},
                {"INLINE_VIDEO_PLAYER_V1", "/inline/video/101"},
                {"HOME_COMPOSITE_PLAYER_PAGE", "/composite-player"},
                {"STACKED_COMPOSITE_PLAYER_PAGE", "/composite-player"},
        };
        for (String[] route : routes) {
            VtnRouter router = new VtnRouter(new JSONObject()
                    .put("intent", route[0]).put("api_url", StubBackend.BASE + "/content/page"));
            router.setRouteSourceUrl(route[1]);
            Intent start = router.getIntentToLoad(RuntimeEnvironment.getApplication());
            assertNotNull(route[0], start);
            int playlists = backend.count("/player/playlist");
            Activity page = open(start);
            long end = System.currentTimeMillis() + 15000;
            while (backend.count("/player/playlist") == playlists && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The inline route page forwards to the player page once the page data arrives.
                if (page.isFinishing()) page = open(shadowOf(page).getNextStartedActivity());
            }
            assertTrue(route[0] + " did not play", backend.count("/player/playlist") > playlists);
            assertFalse(route[0], page.isFinishing());
        }
    }

    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }
}
