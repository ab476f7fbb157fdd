package socket;

import android.app.Activity;

import com.jalnelin.player.playlist.Playlist;

import org.json.JSONObject;

/**
 * The browsing history the remote commands navigate: the current screen, its playlist and its
 * saved filters. This app records no browsing history, so it stays empty and the commands that
 * need a current screen find none.
 */
class HistoryManager {

    static Activity getCurrentActivity() {
        return null;
    }

    static Playlist getCurrentPlaylist() {
        return null;
    }

    static JSONObject getFilters() {
        return null;
    }

    static void clearHistoryExceptNItems(int keepCount) {
    }

    static void clearHistory() {
    }
}
