/*
 * Checks that PlaylistLoader fetches a video key's playlist from the stub backend and hands it to
 * a PlaylistListener, and that PlaylistParser turns playlist JSON into a Playlist. Each loader
 * test builds a loader with a listener that records whichever callback fires, waits for it, then
 * checks the result. The parser test feeds JSON directly, so it needs no backend.
 */
package com.jalnelin.player.playlist;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnelin.utils.VtnMeta;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ads.vast.VtnError;
import app.playlist.parse.PlaylistParser;
import backend.StubBackend;
import config.PlaylistItemSource;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {

    /**
     * The stub backend is started once for the whole class, before any loader sends its request.
     */
    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** Up to the engine: the SDK config gives the playlist URL; the key's playlist is posted for and parsed. */
    @Test
    public void playlistOfAVideoKeyIsFetchedAndParsed() throws Exception {
        // The anonymous listener records its results in these holders, which the test thread reads
        // after waiting.
        AtomicReference<Playlist> loaded = new AtomicReference<>();
        AtomicReference<VtnError> failed = new AtomicReference<>();
        new PlaylistLoader(RuntimeEnvironment.getApplication(), "vk-101", new VtnMeta().meta("appKey", "k1"), new PlaylistListener() {
            @Override public void onPlaylistLoaded(Playlist playlist) { loaded.set(playlist); }
            @Override public void onPlaylistError(VtnError error) { failed.set(error); }
        });
        // The wait ends on either callback, so a load error stops the wait early and is then
        // caught by the assertNull below instead of by a timeout.
        await(() -> loaded.get() != null || failed.get() != null);
        Playlist playlist = loaded.get();
        assertNull(failed.get());
        assertEquals("Northern Lights", playlist.getTitle());
        assertEquals(StubBackend.BASE + "/player/media/hls/master.m3u8", playlist.getMediaUrl());
        assertTrue(new PlaylistItemSource(playlist).isHls());
        assertEquals(3120, playlist.getDuration());
        assertEquals("en", playlist.getDefaultItem().getCode());
        // The preroll trigger must point at the backend's VAST wrapper for ad ad-1.
        assertTrue(playlist.getPrerollTrigger().getUrl().startsWith(StubBackend.BASE + "/player/vast-wrapper?ad=ad-1"));
        assertTrue(playlist.hasMidroll() && playlist.hasPostroll());
        assertEquals(1, playlist.getTrackingUrlSet().getFirstQuartile().size());
        // The backend's request log must hold a /player/playlist request carrying both the key and
        // the appKey meta value, so the meta passed to the loader travels with the request.
        assertTrue(StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/player/playlist") && l.contains("key=vk-101") && l.contains("appKey=k1")));
    }

    @Test
    public void unknownKeyIsReportedAsAnError() throws Exception {
        AtomicReference<VtnError> failed = new AtomicReference<>();
        new PlaylistLoader(RuntimeEnvironment.getApplication(), "vk-999", new VtnMeta(), new PlaylistListener() {
            @Override public void onPlaylistLoaded(Playlist playlist) { }
            @Override public void onPlaylistError(VtnError error) { failed.set(error); }
        });
        // Only the error callback ends this wait, so the test passes only when the loader reports
        // an error.
        await(() -> failed.get() != null);
        assertTrue(failed.get().getDescription().contains("vk-999"));
    }

    /** Parser rules: only format "url" makes an ad trigger; a missing media key still parses settings. */
    @Test
    public void parserKeepsOnlyUrlFormatAdTriggers() throws Exception {
        JSONObject json = new JSONObject("{\"media\":{\"mimeType\":\"application/vnd.apple.mpegURL\",\"streamType\":\"live\"},"
                + "\"player_settings\":{\"replayAds\":true,\"timeOut\":5},"
                + "\"plugins\":{\"adPlugin\":{\"metadata\":[{\"params\":{\"ads\":{"
                + "\"preroll\":{\"format\":\"vast\",\"source\":\"x\"},"
                + "\"postroll\":{\"format\":\"URL\",\"source\":\"http%3A%2F%2Fh%2Fa%3Fb%3D1\"}}}}]}}}");
        Playlist playlist = new PlaylistParser(json).parse();
        assertFalse(playlist.hasPreroll());
        assertEquals("http://h/a?b=1", playlist.getPostrollTrigger().getUrl());
        assertTrue(playlist.getOptions().isReplayAds());
        assertEquals(5, playlist.getOptions().getAdTimeout());
        // The HLS mime type together with streamType "live" makes the item source a live HLS
        // stream.
        assertTrue(new PlaylistItemSource(playlist).isHlsLive());
    }
}
