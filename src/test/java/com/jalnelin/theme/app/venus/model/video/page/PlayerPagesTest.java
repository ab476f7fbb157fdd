package com.jalnelin.theme.app.venus.model.video.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.nordaren.android.Await.await;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;

import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.StubBackend;
import tv.nordaren.android.StartApp;
import tv.nordaren.android.VideoInlinePlayerPageV1Activity;
import tv.nordaren.android.VideoPiPPlayerActivity;
import tv.nordaren.android.VideoPlayerActivity;

/** The inline, PiP and video-only player pages open with the router's intent and play through the player library. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagesTest {

    /** Each test is an app start: the guide's fetch flag starts clear, as the splash screen leaves it. */
    @Before
    public void appStart() {
        com.jalnelin.theme.app.venus.model.epg.v2.VtnEpgUtils.isGetEpgApiInitiated = false;
    }

    /** The screens a test opened (build), closed at its end as a user leaving them would: left open, their players and requests ran on into the next test. */
    private static final java.util.List<ActivityController<? extends Activity>> SCREENS = new java.util.ArrayList<>();

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : SCREENS) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        SCREENS.clear();
    }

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

    /** The player page draws the video and, on a touch, its controls, each at a tappable size. */
    @Test
    public void playerPageShowsTheVideoAndItsControls() throws Exception {
        StubBackend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("vtn_video_key", "vk-104").putExtra("vtn_video_id", "104").putExtra("vtn_video_title", "Fjord Kitchen");
        Activity page = open(intent);
        View player = page.findViewById(R.id.video_player);
        // Until the player stands (play or pause shown: both are hidden while the media loads).
        await(() -> {
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            return page.findViewById(com.jalnelin.player.R.id.vtn_content_control_bar).isShown()
                    && (page.findViewById(com.jalnelin.player.R.id.vtn_btn_pause).isShown()
                    || page.findViewById(com.jalnelin.player.R.id.vtn_btn_play).isShown());
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Play or pause, as the player stands.
        int playPause = page.findViewById(com.jalnelin.player.R.id.vtn_btn_pause).isShown()
                ? com.jalnelin.player.R.id.vtn_btn_pause : com.jalnelin.player.R.id.vtn_btn_play;
        int[] views = {com.jalnelin.player.R.id.vtn_exoplayer, playPause,
                com.jalnelin.player.R.id.vtn_seek_bar,
                com.jalnelin.player.R.id.settings_icon, com.jalnelin.player.R.id.vtn_btn_mute,
                com.jalnelin.player.R.id.vtn_btn_go_fullscreen, R.id.vtn_nav_btn, R.id.media_route_button};
        for (int id : views) {
            View view = page.findViewById(id);
            assertTrue(page.getResources().getResourceEntryName(id), view.isShown() && view.getWidth() >= 40 && view.getHeight() >= 19);
        }
        // Not in fullscreen: its exit button stays hidden beside the go-fullscreen one.
        assertFalse(page.findViewById(com.jalnelin.player.R.id.vtn_btn_exit_fullscreen).isShown());
    }

    /** A restricted video of the stub's (101) shows the restricted-viewing overlay on its player page. */
    @Test
    public void restrictedVideoShowsTheOverlay() throws Exception {
        StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        Activity page = open("VIDEO_PLAYER", "/player/video/101");
        await(() -> page.findViewById(R.id.hld_player_restricted_viewing) != null
                && page.findViewById(R.id.hld_player_restricted_viewing).isShown());
        assertEquals("Sign in to keep watching Northern Lights.", ((TextView) page.findViewById(R.id.message)).getText().toString());
        // It lies over the page's seek controls, so its buttons take the touches.
        assertTrue(page.findViewById(R.id.hld_player_restricted_viewing).getZ() > page.findViewById(R.id.vtn_play_controls_hld).getZ());
    }

    /** The live page's inline player plays its channel's stream. */
    @Test
    public void livePagePlaysItsChannel() throws Exception {
        StubBackend backend = StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        int streams = backend.count("/player/live/master.m3u8");
        open("LIVE_PAGE", "/live");
        await(() -> backend.count("/player/live/master.m3u8") > streams);
    }

    /** The live page's channel runs its live ad break: the ad-marker poll, inside a break, plays the break's ad. */
    @Test
    public void livePageRunsItsChannelsAdBreak() throws Exception {
        StubBackend stub = StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        backend.PlayerHandlers.sAdMarkerAt = 1_700_000_040L;
        try {
            int from = stub.log().size();
            open("LIVE_PAGE", "/live");
            await(() -> stub.log().stream().skip(from).anyMatch("/player/pixel {id=ad-1, ev=start}"::equals));
            assertTrue(stub.log().stream().skip(from).anyMatch("/player/admarker {stream=ch-201}"::equals));
        } finally {
            backend.PlayerHandlers.sAdMarkerAt = 0;
        }
    }

    /** Play on a restricted video's detail page opens the player, which shows the overlay. */
    @Test
    public void detailPagePlayShowsTheRestrictedOverlay() throws Exception {
        StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        Activity page = open("VIDEO_PAGE", "/video/104");
        await(() -> page.findViewById(R.id.btn_full_screen_action_secondary) != null);
        View play = page.findViewById(R.id.btn_full_screen_action_secondary);
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Activity player = open(shadowOf(page).getNextStartedActivity());
        await(() -> player.findViewById(R.id.hld_player_restricted_viewing).isShown());
        assertEquals("Sign in to keep watching Fjord Kitchen.", ((TextView) player.findViewById(R.id.message)).getText().toString());
    }

    /** Go-fullscreen on the player and PiP player pages turns the page to landscape with exit shown; exit turns it back. */
    @Test
    public void playerPagesGoFullscreenAndBack() throws Exception {
        StubBackend.start();
        for (Class<? extends Activity> type : java.util.List.of(VideoPlayerActivity.class, VideoPiPPlayerActivity.class)) {
            ActivityController<? extends Activity> page = build(new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("vtn_video_key", "vk-101").putExtra("vtn_video_title", "Northern Lights"));
            tapAndTurn(page, com.jalnelin.player.R.id.vtn_btn_go_fullscreen, com.jalnelin.player.R.id.vtn_btn_exit_fullscreen);
            assertEquals(type.getSimpleName(), Configuration.ORIENTATION_LANDSCAPE, page.get().getResources().getConfiguration().orientation);
            tapAndTurn(page, com.jalnelin.player.R.id.vtn_btn_exit_fullscreen, com.jalnelin.player.R.id.vtn_btn_go_fullscreen);
            assertEquals(type.getSimpleName(), Configuration.ORIENTATION_PORTRAIT, page.get().getResources().getConfiguration().orientation);
        }
    }

    /** Taps BUTTON (a finger, through the window) once it alone shows, turns the page as the system does to the orientation it asks for, and awaits NEXT in its place. */
    private static void tapAndTurn(ActivityController<? extends Activity> page, int button, int next) {
        await(() -> touchedShowsOnly(page.get(), button, next));
        shadowOf(Looper.getMainLooper()).idle();
        Rect rect = new Rect();
        assertTrue(controls(page.get()).findViewById(button).getGlobalVisibleRect(rect));
        fingerTap(page.get(), rect);
        boolean land = page.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        page.configurationChange();
        await(() -> touchedShowsOnly(page.get(), next, button));
    }

    /** A finger's tap on PAGE's window at the centre of RECT (screen coordinates), reaching whatever view lies there. */
    private static void fingerTap(Activity page, Rect rect) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
    }

    /** Touches the player, whose controls show on a touch, and tells whether its control SHOWN shows and HIDDEN not. */
    private static boolean touchedShowsOnly(Activity page, int shown, int hidden) {
        page.findViewById(R.id.video_player).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return controls(page).findViewById(shown).isShown() && !controls(page).findViewById(hidden).isShown();
    }

    /** The player's content control bar (the ad overlay holds copies of its fullscreen buttons). */
    private static View controls(Activity page) {
        return page.findViewById(com.jalnelin.player.R.id.vtn_content_control_bar);
    }

    /** The screen the router opens for route INTENT whose page is URL on the stub backend. */
    private static Activity open(String intent, String url) throws Exception {
        return route(intent, url).get();
    }

    /** The router's screen for route INTENT and page URL, with its controller (tests that turn the screen need it). */
    private static ActivityController<? extends Activity> route(String intent, String url) throws Exception {
        return build(intent(intent, url));
    }

    /** The router's intent for route INTENT and page URL. */
    private static Intent intent(String intent, String url) throws Exception {
        VtnRouter router = new VtnRouter(new JSONObject().put("intent", intent).put("api_url", StubBackend.BASE + "/content/page"));
        router.setRouteSourceUrl(url);
        return router.getIntentToLoad(RuntimeEnvironment.getApplication());
    }

    private static Activity open(Intent intent) throws Exception {
        return build(intent).get();
    }

    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        SCREENS.add(screen);
        return screen;
    }

    /** The player page's seek buttons move the video forward by their step (10 s), then back by it. */
    @Test
    public void seekButtonsMoveByTheirStep() throws Exception {
        StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("vtn_video_key", "vk-104").putExtra("vtn_video_id", "104").putExtra("vtn_video_title", "Fjord Kitchen"));
        com.jalnelin.player.VtnVideoPlayer player = page.findViewById(R.id.video_player);
        await(() -> player.getCurrentPosition() >= 2);
        int from = player.getCurrentPosition();
        int forward = seekAndPlayOneSecond(page, R.id.vtn_play_control_move_forward, player);
        assertTrue(from + " -> " + forward, forward >= from + 8 && forward <= from + 12);
        int back = seekAndPlayOneSecond(page, R.id.vtn_play_control_move_backward, player);
        assertTrue(forward + " -> " + back, back >= forward - 11 && back <= forward - 8);
    }

    private static int seekAndPlayOneSecond(Activity page, int button, com.jalnelin.player.VtnVideoPlayer player) throws Exception {
        page.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        play(20);
        return player.getCurrentPosition();
    }

    /** Runs the device's clock on by STEPS of 50 ms, giving the player's threads time at each. */
    private static void play(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The live page's channel keeps playing past the 8 s of segments its stream loops, its
     * controls show on a tap, and go-fullscreen turns it to landscape with exit shown on the screen; exit turns it back.
     */
    @Test
    public void livePageKeepsPlaying() throws Exception {
        StubBackend.start();
        com.jalnelin.player.VtnVideoPlayerTest.addVideoDecoder();
        // A moment outside the channel's ad breaks.
        backend.PlayerHandlers.sAdMarkerAt = 1_700_000_025L;
        try {
            ActivityController<? extends Activity> live = route("LIVE_PAGE", "/live");
            Activity page = live.get();
            await(() -> page.findViewById(R.id.video_player) != null
                    && ((com.jalnelin.player.VtnVideoPlayer) page.findViewById(R.id.video_player)).isPlaying());
            com.jalnelin.player.VtnVideoPlayer player = page.findViewById(R.id.video_player);
            play(400);
            assertTrue(player.isPlaying());
            player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.findViewById(com.jalnelin.player.R.id.vtn_btn_pause).isShown());
            tapAndTurn(live, com.jalnelin.player.R.id.vtn_btn_go_fullscreen, com.jalnelin.player.R.id.vtn_btn_exit_fullscreen);
            tapAndTurn(live, com.jalnelin.player.R.id.vtn_btn_exit_fullscreen, com.jalnelin.player.R.id.vtn_btn_go_fullscreen);
            assertEquals(Configuration.ORIENTATION_PORTRAIT, live.get().getResources().getConfiguration().orientation);
        } finally {
            backend.PlayerHandlers.sAdMarkerAt = 0;
        }
    }

    /** The inline PiP page's guide takes the room below the player and asks for its day once (measured "at most", its list rebuilt the guide on every pass, which asked again). */
    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void inlinePipPageGuideAsksItsDayOnce() throws Exception {
        StubBackend backend = StubBackend.start();
        int from = backend.log().size();
        Activity page = open("HOME_COMPOSITE_PLAYER_PAGE", "/composite-player");
        java.util.function.LongSupplier asked = () -> backend.log().stream().skip(from).filter(l -> l.startsWith("/epg/day")).count();
        await(() -> {
            StartApp.layOut(page);
            return asked.getAsLong() > 0;
        });
        for (int i = 0; i < 5; i++) {
            StartApp.layOut(page);
            play(10);
        }
        assertEquals(1, asked.getAsLong());
        ViewGroup tabs = page.findViewById(R.id.date_grid_layout);
        assertTrue(tabs.isShown() && tabs.getChildCount() == 3 && tabs.getHeight() > 0);
    }

    /**
     * The inline PiP page's chat button, and the inline page's on a page whose channel offers chat, show their
     * word at a finger's size and, tapped, open the chat box beside them, its Hide chat at a finger's size too; Hide chat brings the guide's rows back.
     */
    @Test
    @Config(qualifiers = "w540dp-h960dp")
    public void inlinePipPageChatButtonOpensTheChat() throws Exception {
        StubBackend.start();
        Intent inline = intent("INLINE_VIDEO_PLAYER_V1", "/composite-player").setClass(RuntimeEnvironment.getApplication(), VideoInlinePlayerPageV1Activity.class);
        for (Intent start : new Intent[]{intent("HOME_COMPOSITE_PLAYER_PAGE", "/composite-player"), inline}) {
            ActivityController<? extends Activity> screen = build(start);
            Activity page = screen.get();
            // The chat button shows once the page enables its chat box.
            await(() -> {
                StartApp.layOut(page);
                return page.findViewById(R.id.vtn_comment_fab) != null && page.findViewById(R.id.vtn_comment_fab).isShown();
            });
            View chat = page.findViewById(R.id.vtn_comment_fab);
            Rect rect = new Rect();
            float finger = 48 * page.getResources().getDisplayMetrics().density;
            assertTrue(chat.getGlobalVisibleRect(rect) && rect.height() >= finger);
            java.util.ArrayList<View> words = new java.util.ArrayList<>();
            chat.findViewsWithText(words, "Live chat", View.FIND_VIEWS_WITH_TEXT);
            assertFalse(words.isEmpty());
            fingerTap(page, rect);
            StartApp.layOut(page);
            Rect box = new Rect();
            chat.getGlobalVisibleRect(rect);
            assertTrue(page.findViewById(R.id.vtn_comment_box_hld).getGlobalVisibleRect(box) && !Rect.intersects(rect, box));
            assertTrue(page.findViewById(R.id.hide_comment_box).getHeight() >= finger);
            // Hide chat: the list rebuilds the guide's row at once, while the guide's request is in flight; that row draws the answer.
            page.findViewById(R.id.hide_comment_box).getGlobalVisibleRect(rect);
            fingerTap(page, rect);
            await(() -> {
                StartApp.layOut(page);
                View channels = page.findViewById(R.id.epg_channel_grid_layout);
                return channels.isShown() && ((ViewGroup) channels).getChildCount() == 2;
            });
            // Closed, as a user leaving it: the guide's state is static (VtnEpgUtils), and this page left running kept the next test's guide from drawing.
            screen.pause().stop().destroy();
        }
    }

    /** A notification's pause button that reaches the background player before a page has bound it leaves the player running. */
    @Test
    public void backgroundPlayerTakesAPauseBeforeAPageBinds() {
        Intent pause = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_PAUSE));
        Robolectric.buildService(com.jalnelin.theme.app.venus.model.video.page.pip.backgroundplayer.VtnBgPlayerMediaSessionService.class, pause)
                .create().startCommand(0, 1).destroy();
    }
}
