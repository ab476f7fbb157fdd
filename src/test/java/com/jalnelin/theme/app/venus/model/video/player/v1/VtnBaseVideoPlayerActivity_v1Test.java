/*
 * Drives the video player twice, using a hybrid detail widget whose restricted-viewing data gives
 * a message, a limit and two buttons. Each run builds the player intent the way the detail page's
 * full-screen action does, then polls until the restricted-viewing overlay turns visible. The
 * first run taps the secondary button and expects the overlay hidden. The second run taps the
 * primary button and expects the overlay hidden, a started activity carrying that button's URL as
 * source_url, and a /route request to the stub backend with the same URL.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import tv.nordaren.android.VideoPlayerActivity;

/** After the restricted-viewing limit the overlay shows; continue hides it, the other button routes. */
@RunWith(RobolectricTestRunner.class)
public class VtnBaseVideoPlayerActivity_v1Test {

    @Test
    public void overlayShowsAfterTheLimitAndItsButtonsContinueOrRoute() throws Exception {
        // The returned backend's request log is read at the end to find the /route call.
        StubBackend backend = StubBackend.start();
        // A hybrid detail page's full-screen action, restricted after 1 second of watching.
        VtnHybridDetailWidget detail = new VtnHybridDetailWidget(new JSONObject("{\"type\":\"HybridDetailWidget\",\"meta\":{},"
                + "\"data\":{\"restrictedViewing\":{\"message\":\"Sign in to watch on\",\"limit\":1,"
                + "\"action_buttons\":{\"primary\":{\"label\":\"Sign in\",\"url\":{\"type\":\"NavURL\",\"url\":\"/auth/callout\"}},"
                + "\"secondary\":{\"label\":\"Continue\",\"action\":\"continue\"}}},"
                + "\"fullscreen_video\":{\"secondary\":{\"video_key\":\"vk-104\",\"video_id\":\"104\",\"video_name\":\"Fjord Kitchen\"}}}}"));

        ActivityController<VideoPlayerActivity> player = playUntilRestricted(detail);
        assertEquals("Sign in to watch on", ((TextView) player.get().findViewById(R.id.message)).getText().toString());
        // The secondary button's action is "continue", so it should only hide the overlay.
        tap(player.get().findViewById(R.id.btn_secondary));
        assertEquals(View.GONE, player.get().findViewById(R.id.hld_player_restricted_viewing).getVisibility());
        // Ends the first player's lifecycle before the second run builds a new player from the
        // same widget.
        player.pause().stop().destroy();

        // The same widget shows the overlay again from a fresh player, so the primary button is
        // tested on its own.
        ActivityController<VideoPlayerActivity> second = playUntilRestricted(detail);
        Activity page = second.get();
        tap(page.findViewById(R.id.btn_primary));
        assertEquals(View.GONE, page.findViewById(R.id.hld_player_restricted_viewing).getVisibility());
        // Peek leaves the started intent queued, so the next line can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("/auth/callout", shadowOf(page).getNextStartedActivity().getStringExtra("source_url"));
        assertTrue(backend.log().stream().anyMatch(l -> l.startsWith("/route") && l.contains("url=/auth/callout")));
        second.pause().stop().destroy();
    }

    /** Opens the player as the detail page's full-screen button does and plays until the overlay shows. */
    private static ActivityController<VideoPlayerActivity> playUntilRestricted(VtnHybridDetailWidget detail) throws Exception {
        // A plain FragmentActivity serves as the context that the player intent is built from.
        Activity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForTrailerVideoPlayer(page,
                detail.getActionFullScreenVideoSecondary(), null, detail, false);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        View overlay = player.get().findViewById(R.id.hld_player_restricted_viewing);
        // The overlay has to start hidden, so seeing it later proves the viewing limit raised it.
        assertEquals(View.GONE, overlay.getVisibility());
        await(() -> overlay.getVisibility() == View.VISIBLE);
        return player;
    }

    private static void tap(View view) {
        // DOWN then UP at (0,0) send a click through the view's own touch handling, and idling the
        // main looper runs whatever the click posted before the asserts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 40 seconds of wall-clock time. The condition is checked before every
        // pass, so one that already holds returns at once. Each pass moves the main looper's clock
        // 100 ms, running delayed tasks now due, then sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The player decodes on its own threads in real time.
            Thread.sleep(20);
        }
    }
}
