/*
 * Loads playlist "vk-102" from the stub backend and checks which URLs its player events and view
 * stats reach, using the stub's request log.
 */
package tracking;

import static tv.nordaren.android.Await.await;

import android.content.Context;

import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistListener;
import com.jalnelin.player.playlist.PlaylistLoader;
import com.jalnelin.player.playlist.StreamInfo;
import com.jalnelin.utils.VtnMeta;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import ads.vast.VtnError;
import app.viewstats.ViewStatsApi;
import backend.StubBackend;
import config.PlaylistItemSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerEventTrackerTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * True if any logged request starts with the path and contains the fragment anywhere, so the
     * order of query parameters does not matter.
     */
    private static boolean logged(String path, String part) {
        return StubBackend.start().log().stream().anyMatch(l -> l.startsWith(path) && l.contains(part));
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    /** Player events go to the playlist's tracking URL; view stats use the playlist's credentials. */
    @Test
    public void eventsAndViewStatsGoToThePlaylistsUrls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Playlist> loaded = new AtomicReference<>();
        // Only the constructor is called, and loading starts from it; the listener saves the
        // playlist for the await below.
        new PlaylistLoader(context, "vk-102", new VtnMeta(), new PlaylistListener() {
            @Override public void onPlaylistLoaded(Playlist playlist) { loaded.set(playlist); }
            // Errors are ignored, so a failed load shows up as the await timing out after 30 s.
            @Override public void onPlaylistError(VtnError error) { }
        });
        await(() -> loaded.get() != null);

        // These calls come after the load because the tracker receives only the context and the
        // events are expected at the playlist's tracking URL.
        PlayerEventTracker.trackPlaylistLoaded(context);
        PlayerEventTracker.trackMediaStart(context);
        // Both event types must appear before the view stats part starts.
        await(() -> logged("/player/event", "event=Playlist") && logged("/player/event", "event=Media"));

        // The client id, API token and video id all come from the loaded playlist's stream info.
        StreamInfo credentials = new PlaylistItemSource(loaded.get()).getStreamInfo();
        ViewStatsApi stats = new ViewStatsApi(context);
        // Credentials are set before the video call and the activity call that follow.
        stats.setCredentials(credentials.getClientId(), credentials.getApiToken());
        stats.loadVideo(credentials.getVideoId());
        stats.sendActivity();
        // Playlist "vk-102" is expected to yield video id "vs-102", and the activity call must
        // carry "company_id=nordaren".
        await(() -> logged("/viewstats/content/api/video", "video_id=vs-102")
                && logged("/viewstats/content/api/api-activity", "company_id=nordaren"));
    }
}
