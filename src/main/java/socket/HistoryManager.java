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

    private static Activity currentActivity;
    private static Playlist currentPlaylist;
    private static JSONObject filters;
    private static int historySize;

    static Activity getCurrentActivity() {
        return currentActivity;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static JSONObject getFilters() {
        return filters;
    }

    static void clearHistoryExceptNItems(int keepCount) {
        historySize = Math.min(historySize, Math.max(0, keepCount));
    }

    static void clearHistory() {
        historySize = 0;
        currentActivity = null;
        currentPlaylist = null;
        filters = null;
    }
}
