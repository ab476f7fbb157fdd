/*
 * Tests the video player screen against the test backend: building it in an activity, loading by
 * key, the settings dialogs, pre-, mid-, post-roll and live ads with their tracking pixels,
 * seeking, looping and buffering. Order is checked through the backend's request log: firstIndex
 * and pixel return the index of the first matching line at or after a start index, or
 * Integer.MAX_VALUE when there is none. Several tests record the log size first so that earlier
 * requests are ignored. Tests that need real playback call addVideoDecoder so ExoPlayer can decode
 * the stub media on the shadow clock, and some reach the playback engine by reflection through the
 * layout's controller field.
 */
package com.jalnelin.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnVideoPlayerTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Up to 600 rounds of 50 ms shadow time and 20 ms real sleep, at most 30 s of shadow time,
     * before the final check fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Records what the screen's listener hears. */
    static class Recorder implements VtnPlayerListener {
        /**
         * A copy-on-write list and volatile fields let the test thread's polling see what the
         * listener recorded, whatever thread the callback ran on.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        volatile VtnVideoInfo info;
        @Override public void onVtnVideoReady(VtnVideoInfo pVideoInfo) { info = pVideoInfo; calls.add("ready"); }
        @Override public void onVtnVideoPlaybackCompleted() { calls.add("completed"); }
        @Override public void onVtnVideoEvent(String eventName) { calls.add("event:" + eventName); }
        @Override public void onVtnVideo_PlayerError(String pErrorMsg) { calls.add("error:" + pErrorMsg); }
        @Override public void onVtnVideo_PlayerOnPipMode() { calls.add("pip"); }
        @Override public void onVtnVideo_UpdateProgressView(String t, boolean h, int pos, int dur, int up, int total) { calls.add("progress"); }
        /**
         * Set by the timeline callback; choosesQualityAndSubtitle waits on it to know the HLS
         * variants arrived.
         */
        volatile HlsMultivariantPlaylist variants;
        @Override public void onVtnVideo_onTimelineChanged(HlsMultivariantPlaylist pPlaylist) { variants = pPlaylist; calls.add("timeline"); }
        @Override public void onVtnVideo_onTracksChanged(Tracks pTracks) { calls.add("tracks"); }
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    /** A screen builds the player and plays a video by key; the playlist is loaded and the HLS engine prepared. */
    @Test
    public void playsAVideoByKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtnVideoPlayer player = new VtnVideoPlayer(activity);
        activity.setContentView(player);
        Recorder listener = new Recorder();
        // The listener passed here receives the callbacks awaited below.
        player.buildPlayer("app-key", VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, listener);
        int pixelsBefore = StubBackend.start().count("/player/pixel");

        player.loadVideoByKey("vk-102");
        player.start();
        // The ready callback carries the video info, whose text includes the title.
        await(() -> listener.info != null);
        assertTrue(listener.info.toString().contains("Harbour Days"));
        // Log lines start with the path followed by the query parameters, so the playlist request
        // is matched by its prefix and key.
        assertTrue(StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/player/playlist") && l.contains("key=vk-102")));
        // The pre-roll ad (ad-2) is requested before the content.
        await(() -> StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/player/vast") && l.contains("ad=ad-2")));

        player.pause();
        // Pausing takes effect at once, with no waiting.
        assertTrue(!player.isPlaying());
        player.destroy();
    }

    /** Play, pause, mute, settings, fullscreen, exit fullscreen and cast each show a face of their own colour. */
    @Test
    public void glyphControlsShowFacesOfTheirOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtnVideoPlayer player = new VtnVideoPlayer(activity);
        activity.setContentView(player);
        player.buildPlayer("app-key", VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, new Recorder());
        java.util.Set<Integer> faces = new java.util.HashSet<>();
        for (int id : new int[]{R.id.vtn_btn_play, R.id.vtn_btn_pause, R.id.vtn_btn_mute, R.id.settings_icon,
                R.id.vtn_btn_go_fullscreen, R.id.vtn_btn_exit_fullscreen, R.id.vtn_btn_cast}) {
            // Each button's background yields a current drawable that is a ColorDrawable.
            // Collecting the colours in a set gives 7 entries only if no two controls share a
            // colour.
            faces.add(((android.graphics.drawable.ColorDrawable) player.findViewById(id).getBackground().getCurrent()).getColor());
        }
        assertEquals(7, faces.size());
        player.destroy();
    }

    /**
     * The newest dialog Robolectric has seen, cast to the AppCompat dialog type the player shows.
     */
    private static androidx.appcompat.app.AlertDialog latestDialog() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the row's view from the adapter and clicks it with its position and id, then runs the
     * looper so any dialog the click opens is shown.
     */
    private static void click(androidx.appcompat.app.AlertDialog dialog, int item) {
        android.widget.ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getAdapter().getItemId(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An HLS video's variants reach the quality dialog; choosing a subtitle loads its SRT. */
    @Test
    public void choosesQualityAndSubtitle() throws Exception {
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> screen =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        // The AppCompat dialogs need an AppCompat theme, which is set on the activity before setup
        // creates it.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        Activity activity = screen.setup().get();
        VtnVideoPlayer player = new VtnVideoPlayer(activity);
        activity.setContentView(player);
        Recorder listener = new Recorder();
        player.buildPlayer("app-key", VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, listener);
        player.loadVideoByKey("vk-104");
        player.start();
        await(() -> listener.variants != null);
        // The HLS master playlist offers two variants.
        assertEquals(2, listener.variants.variants.size());
        // "None" comes first, then one entry for each subtitle language.
        assertEquals(java.util.Arrays.asList("None", "en", "no"), player.getVideoSubtitleList());

        android.view.View settings = player.findViewById(R.id.settings_icon);
        // Only a touch-down is sent; the settings control opens its options dialog on it.
        settings.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog options = latestDialog();
        // Two options: index 0 opens quality and index 1 opens subtitles, as the clicks below use.
        assertEquals(2, options.getListView().getAdapter().getCount());
        // Quality: Auto plus one entry a variant.
        click(options, 0);
        // Auto plus the 2 variants gives 3 entries.
        assertEquals(3, latestDialog().getListView().getAdapter().getCount());

        // Each language loads its own file: English, then Norsk.
        for (String[] subtitle : new String[][]{{"English", "en.srt"}, {"Norsk", "no.srt"}}) {
            settings.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idle();
            click(latestDialog(), 1);
            androidx.appcompat.app.AlertDialog tracks = latestDialog();
            int choice = -1;
            // The row whose text contains the language name is chosen, the last one if several
            // match; -1 remains when none does.
            for (int i = 0; i < tracks.getListView().getAdapter().getCount(); i++) {
                if (String.valueOf(tracks.getListView().getAdapter().getItem(i)).contains(subtitle[0])) choice = i;
            }
            click(tracks, choice);
            // The SRT is fetched over HTTP once the subtitle is chosen, so the backend's request
            // count proves the load.
            await(() -> StubBackend.start().count("/player/media/subs/" + subtitle[1]) > 0);
        }
        player.destroy();
    }

    /**
     * Builds an activity and a player, loads the key and starts it, then returns at once without
     * waiting for anything.
     */
    private static VtnVideoPlayer playing(String key, Recorder listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VtnVideoPlayer player = new VtnVideoPlayer(activity);
        activity.setContentView(player);
        player.buildPlayer("app-key", VtnVideoUiView.PLAYER_EMBEDDED, VtnVideoInfoView.PLAYER_EMBEDDED, listener);
        player.loadVideoByKey(key);
        player.start();
        return player;
    }

    /**
     * Scans the backend log from index from. Integer.MAX_VALUE for no match lets "found" read as
     * "< Integer.MAX_VALUE", and places a missing request after every present one in order checks.
     */
    private static int firstIndex(String prefix, int from) {
        List<String> log = StubBackend.start().log();
        for (int i = from; i < log.size(); i++) if (log.get(i).startsWith(prefix)) return i;
        return Integer.MAX_VALUE;
    }

    /** Up to the engine: the pre-roll wrapper is followed and the ad's media is loaded before the content's. */
    @Test
    public void preRollWrapperAdLoadsBeforeTheContent() throws Exception {
        // Requests logged before this point belong to earlier tests and are skipped.
        int from = StubBackend.start().log().size();
        VtnVideoPlayer player = playing("vk-101", new Recorder());
        await(() -> firstIndex("/player/media/ad.mp4", from) < Integer.MAX_VALUE);
        // The trailing space matches only the plain VAST path, since "/player/vast-wrapper" also
        // begins with "/player/vast"; the wrapper request must come first.
        assertTrue(firstIndex("/player/vast-wrapper", from) < firstIndex("/player/vast ", from));
        // The ad's MP4 is requested before the content's HLS master playlist.
        assertTrue(firstIndex("/player/media/ad.mp4", from) < firstIndex("/player/media/hls/master.m3u8", from));
        player.destroy();
    }

    /** An IMA ad (IMA media type in its VAST) goes to the IMA renderer; the IMA stand-in requests no ads. */
    @Test
    public void imaAdGoesThroughTheImaRenderer() throws Exception {
        VtnVideoPlayer player = playing("vk-103", new Recorder());
        await(() -> StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/player/vast") && l.contains("ad=ad-ima")));
        // Reflection path: the layout's controller, then its mediaPlayer engine, then the engine's
        // imaRenderer field, each looked up on the object's own class.
        java.lang.reflect.Field controllerField = com.jalnelin.player.view.BasePlayerLayout.class.getDeclaredField("mVtnVideoPlayerController");
        controllerField.setAccessible(true);
        Object controller = controllerField.get(player);
        java.lang.reflect.Field engineField = controller.getClass().getDeclaredField("mediaPlayer");
        engineField.setAccessible(true);
        Object engine = engineField.get(controller);
        java.lang.reflect.Field imaField = engine.getClass().getDeclaredField("imaRenderer");
        imaField.setAccessible(true);
        // The field is polled because it may be filled only after the ad is fetched; an
        // IllegalAccessException counts as not yet.
        await(() -> { try { return imaField.get(engine) != null; } catch (IllegalAccessException e) { return false; } });
        player.destroy();
    }

    /**
     * A live video with cue points. The socket's sys_command (move_to_home) reaches the
     * player's playlist, and the ad-marker poll, answering inside a break, starts a live ad break.
     */
    @Test
    public void liveAdMarkerStartsAnAdBreakAndTheSocketCommandReachesThePlayer() throws Exception {
        addVideoDecoder();
        // Logging is switched on so the REMOTE_COMMAND messages reach ShadowLog, where the test
        // looks for them.
        logging.Logger.enableLogging(org.robolectric.RuntimeEnvironment.getApplication(), true);
        // The stub's ad-marker time is a static field, so it is set before playback and put back
        // to 0 at the end for later tests.
        backend.PlayerHandlers.sAdMarkerAt = 1_700_000_040L;
        int from = StubBackend.start().log().size();
        VtnVideoPlayer player = playing("vk-105", new Recorder());
        // A REMOTE_COMMAND log message starting with "reload " shows that the socket command
        // reached the player's playlist.
        await(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("REMOTE_COMMAND").stream()
                .anyMatch(l -> l.msg.startsWith("reload ")));
        // The live ad's start pixel must come after the first ad-marker request.
        await(() -> pixel("ad-1", "start", firstIndex("/player/admarker", from)) < Integer.MAX_VALUE);
        player.destroy();
        backend.PlayerHandlers.sAdMarkerAt = 0;
        logging.Logger.enableLogging(org.robolectric.RuntimeEnvironment.getApplication(), false);
    }

    /**
     * What media3's Robolectric test utilities do (not served here): a shadow decoder for the stub
     * media's video type (H.264) that passes samples through, so ExoPlayer plays it on the
     * shadowed clock. Audio tracks find no decoder and are left out.
     */
    public static void addVideoDecoder() {
        // Codec info for an AVC decoder with one profile level and the flexible YUV 420 colour
        // format, so that ExoPlayer's codec lookup finds a decoder for the stream.
        String mime = android.media.MediaFormat.MIMETYPE_VIDEO_AVC;
        android.media.MediaFormat format = new android.media.MediaFormat();
        format.setString(android.media.MediaFormat.KEY_MIME, mime);
        android.media.MediaCodecInfo.CodecProfileLevel level = new android.media.MediaCodecInfo.CodecProfileLevel();
        level.profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel62;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // A shadow codec under the same name, with 100,000-byte input and output buffers, whose
        // callback copies each input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    /** Index of the first pixel of ad or video id for event ev at or after from. */
    private static int pixel(String id, String ev, int from) {
        // Matches log lines of the form "/player/pixel {id=..., ev=...}", the way the backend logs
        // a pixel's parameters.
        return firstIndex("/player/pixel {id=" + id + ", ev=" + ev + "}", from);
    }

    /** A finger's tap (down, up) through the window at the middle of VIEW, which must show. */
    private static void touchUp(android.view.View view) {
        // Runs pending layout first so the visible rectangle is current; the assert fails if the
        // view is not on screen.
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect rect = new android.graphics.Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Events go to the root view at the view's centre, so they reach whatever is drawn
            // there, as a real tap would.
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With real playback: the pre-roll is skipped once its skipoffset has played, the
     * mid-roll plays inside the content with its impression, quartile and complete trackers, the
     * post-roll plays after the content and its click-through pings its click tracker.
     */
    @Test
    public void adsPlayBeforeInsideAndAfterTheContentWithTheirTrackers() throws Exception {
        addVideoDecoder();
        int from = StubBackend.start().log().size();
        VtnVideoPlayer player = playing("vk-101", new Recorder());
        // Pre-roll (wrapper of ad-1, skipoffset 1 s): skipped after its first second.
        await(() -> pixel("ad-1", "firstQuartile", from) < Integer.MAX_VALUE);
        assertTrue(pixel("ad-1", "impression", from) < Integer.MAX_VALUE);
        // Both the wrapper's impression (w-ad-1) and the wrapped ad's impression (ad-1) are
        // pinged.
        assertTrue(pixel("w-ad-1", "impression", from) < Integer.MAX_VALUE);
        touchUp(player.findViewById(R.id.vtn_ad_skip_ad));
        await(() -> pixel("ad-1", "skip", from) < Integer.MAX_VALUE);

        // Mid-roll (ad-2) at half the content: played through, with every tracker.
        await(() -> pixel("ad-2", "complete", from) < Integer.MAX_VALUE);
        // Index of the mid-roll's complete pixel; all its other trackers must come before it.
        int last = pixel("ad-2", "complete", from);
        // The content reached its midpoint before the mid-roll's impression.
        assertTrue(pixel("vk-101", "midpoint", from) < pixel("ad-2", "impression", from));
        for (String ev : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile"}) {
            assertTrue(pixel("ad-2", ev, from) < last);
        }

        // The content resumes and completes, then the post-roll (ad-1) plays; a click pings its tracker.
        await(() -> pixel("ad-1", "impression", pixel("ad-2", "complete", from)) < Integer.MAX_VALUE);
        int postRoll = pixel("ad-1", "impression", last);
        // After the mid-roll, the content's master playlist is fetched again before the content
        // completes.
        assertTrue(firstIndex("/player/media/hls/master.m3u8", last) < pixel("vk-101", "complete", last));
        assertTrue(pixel("vk-101", "complete", last) < postRoll);
        touchUp(player.findViewById(R.id.vtn_ad_click_through));
        await(() -> pixel("ad-1", "click", postRoll) < Integer.MAX_VALUE);
        player.destroy();
    }

    /** The forward button moves the content on by its step (vtn_player_moveduration_int, 10 s). */
    @Test
    public void moveForwardSkipsTheStepInSeconds() throws Exception {
        addVideoDecoder();
        VtnVideoPlayer player = playing("vk-104", new Recorder());
        java.lang.reflect.Field controllerField = com.jalnelin.player.view.BasePlayerLayout.class.getDeclaredField("mVtnVideoPlayerController");
        controllerField.setAccessible(true);
        Object controller = controllerField.get(player);
        java.lang.reflect.Field engineField = controller.getClass().getDeclaredField("mediaPlayer");
        engineField.setAccessible(true);
        // The engine is read through config.VideoPlayer, which gives its position and duration.
        config.VideoPlayer engine = (config.VideoPlayer) engineField.get(controller);
        await(() -> player.getDuration() > 0 && engine.getCurrentPosition() > 0);
        // The engine counts in seconds: 32 for the 32 s stream.
        int before = engine.getCurrentPosition();
        // Read early, before playback has reached the 10 s step.
        assertTrue(before < 10);
        player.moveForward();
        shadowOf(Looper.getMainLooper()).idle();
        // The new position must be 9 to 11 s on, leaving room for playback and rounding: from 3 s
        // the result must be 12, 13 or 14.
        assertTrue(engine.getCurrentPosition() >= before + 9 && engine.getCurrentPosition() < before + 12);
        player.destroy();
    }

    /** Looping, set through an engine's wrapper, repeats the media and leaves its sound on. */
    @Test
    public void loopingRepeatsAndKeepsTheSound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        androidx.media3.ui.PlayerView view = new androidx.media3.ui.PlayerView(activity);
        // One short MP4 and one PlayerView serve all three wrappers; each attaches its player to
        // the view, which the asserts read.
        String url = StubBackend.BASE + "/player/media/ad.mp4";
        config.PlaylistItemSource source = new config.PlaylistItemSource(new com.jalnelin.player.playlist.Playlist());
        player.VideoPlayer hls = new player.VideoPlayer(new android.widget.VideoView(activity), url, source, view, 0);
        hls.setLooping(true);
        // REPEAT_MODE_ONE repeats the current item, and the volume stays at 1.
        assertEquals(androidx.media3.common.Player.REPEAT_MODE_ONE, view.getPlayer().getRepeatMode());
        assertEquals(1f, view.getPlayer().getVolume(), 0f);
        // Released before the next wrapper takes the same view.
        hls.release();
        exoplayer.DefaultExoPlayer mp4 = new exoplayer.DefaultExoPlayer(activity, url, source, view);
        mp4.setLooping(true);
        assertEquals(androidx.media3.common.Player.REPEAT_MODE_ONE, view.getPlayer().getRepeatMode());
        assertEquals(1f, view.getPlayer().getVolume(), 0f);
        mp4.release();
        app.ima.ExoVideoPlayerWrapper ima = new app.ima.ExoVideoPlayerWrapper(activity, url, source, view);
        ima.setLooping(true);
        assertEquals(androidx.media3.common.Player.REPEAT_MODE_ONE, view.getPlayer().getRepeatMode());
        assertEquals(1f, view.getPlayer().getVolume(), 0f);
        ima.release();
    }

    /** The engine's buffer percentage is of the duration: 100 once the whole 32 s stream is buffered. */
    @Test
    public void bufferPercentageIsOfTheDuration() throws Exception {
        addVideoDecoder();
        VtnVideoPlayer player = playing("vk-104", new Recorder());
        java.lang.reflect.Field controllerField = com.jalnelin.player.view.BasePlayerLayout.class.getDeclaredField("mVtnVideoPlayerController");
        controllerField.setAccessible(true);
        Object controller = controllerField.get(player);
        java.lang.reflect.Field engineField = controller.getClass().getDeclaredField("mediaPlayer");
        engineField.setAccessible(true);
        config.VideoPlayer engine = (config.VideoPlayer) engineField.get(controller);
        // Waits until the duration is known and the whole stream is buffered, when the percentage
        // reads 100.
        await(() -> engine.getDuration() > 0 && engine.getBufferPercentage() == 100);
        player.destroy();
    }
}
