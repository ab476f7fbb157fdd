/*
 * Keeps a process-wide, in-memory record of watch-list changes for one user: a set of video ids
 * removed and a set of ids added locally or returned by the server. Each public query or update
 * first calls checkForWatchListUserId, which empties both sets when the profile's user id differs
 * from the last one seen. refreshUserWatchList debounces server fetches through a shared Handler.
 * Each id in the fetched list is merged through addWatchListVideoId, which also drops any matching
 * removal.
 */
package com.jalnelin.render.lib.watchlist;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnLog;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class VtnHybridCardWatchListUtils {
    /**
     * Created with no Looper argument, so it uses the looper of the thread that loads this class;
     * the delayed refresh runs there.
     */
    private static Handler mHandler = new Handler();
    private static HashSet<Long> mSkippedWatchListVideoIds = new HashSet<Long>();
    private static HashSet<Long> mNewlyAddedWatchListVideoIds = new HashSet<Long>();
    /**
     * Starts at 0, so a first check that sees user id 0 clears nothing, while any other id resets
     * both sets.
     */
    private static int mLastKnownUserId = 0;

    public static void logRemovedWatchListVideoId(final Context context,
                                                  final long videoId) {

        checkForWatchListUserId(context);

        // Removal wins over an earlier add: the id moves from the added set into the skipped set.
        mSkippedWatchListVideoIds.add(videoId);
        mNewlyAddedWatchListVideoIds.remove(videoId);
    }

    private static void checkForWatchListUserId(final Context context) {
        // With a null context the user check is skipped and both sets keep their contents.
        if (context == null) {
            return;
        }

        final VtnUserProfile profile = new VtnUserProfile(context);

        final int userId = profile.getUserId();

        if (userId != mLastKnownUserId) {
            mLastKnownUserId = userId;
            mSkippedWatchListVideoIds.clear();
            mNewlyAddedWatchListVideoIds.clear();
        }
    }

    public static boolean isVideoIdRemovedFromWatchList(final Context context,
                                                        final long videoId) {
        checkForWatchListUserId(context);
        return mSkippedWatchListVideoIds.contains(Long.valueOf(videoId));
    }

    public static void addWatchListVideoId(final Context context,
                                           final long videoId) {
        checkForWatchListUserId(context);
        // Adding undoes an earlier removal; for example, removing 42 and then adding 42 leaves 42
        // only in the added set.
        if (mSkippedWatchListVideoIds.contains(Long.valueOf(videoId))) {
            mSkippedWatchListVideoIds.remove(Long.valueOf(videoId));
        }
        mNewlyAddedWatchListVideoIds.add(Long.valueOf(videoId));
    }

    public static void refreshUserWatchList(final Context mContext) {
        // Cancels any refresh still waiting, so calls closer than 4000 ms apart collapse into one.
        // For example, calls at 0 s and 3 s lead to a single fetch at 7 s.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears everything else posted to the shared handler before the fetch starts.
                mHandler.removeCallbacksAndMessages(null);
                refreshUserWatchListInBg(mContext);
            }
        }, 4000L);
    }

    public static void refreshUserWatchListInBg(final Context context) {
        if (context == null) {
            return;
        }

        // onResult passes the request's own mContext field, not the context argument. Errors are
        // ignored, which leaves both sets unchanged.
        new GetPageData(context) {

            @Override
            protected void onResult(final JSONObject response) {
                handleUserWatchListResponse(mContext, response);
            }

            @Override
            protected void onError() {
            }
        }.fetch(VtnBaseApiConfig.getUserWatchListUrl(context));
    }

    private static void handleUserWatchListResponse(final Context context,
                                                    final JSONObject jsonData) {
        if (context == null) {
            return;
        }

        if (jsonData == null) {
            return;
        }

        // The ids come from the "response" object read as page data; a null at any step ends the
        // merge without touching the sets.
        final JSONObject responseData = jsonData.optJSONObject("response");

        VtnLog.trace("handleUserWatchListResponse: " + responseData);

        if (responseData == null) {
            return;
        }

        final List<Long> videoIds =
                VtnUtilWidget.getWatchListVideos((new VtnPageData(responseData)));

        if (videoIds == null) {
            return;
        }

        // This merge only adds, so an id already in the added set stays there even when the
        // response no longer lists it.
        for (Long videoId: videoIds) {
            addWatchListVideoId(context, videoId);
        }
    }

    public static boolean isInWatchlist(final Context context,
                                        final long videoId) {
        // True only for ids added in this process, by the user or by a refresh, since the last
        // change of user.
        checkForWatchListUserId(context);
        return mNewlyAddedWatchListVideoIds.contains(Long.valueOf(videoId));
    }
}
