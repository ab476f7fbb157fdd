/*
 * Keeps an in-memory, process-wide record of watch list changes for the signed-in user, so screens
 * can ask whether a video was added or removed without refetching. Two static sets hold added and
 * removed ids: adding moves an id out of the removed set, and removing moves it out of the added
 * set. Each public query or update first compares the profile's user id with the last one seen and
 * empties both sets when it changes. A debounced refresh fetches the user's watch list after four
 * seconds and adds each returned id.
 */
package com.jalnelin.theme.app.venus.model.watchList;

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

public class VtnWatchListUtils {

    /**
     * Starts at 0, so the first check for user id 0 clears nothing; the sets are empty at that
     * point anyway.
     */
    private static int mLastKnownUserId;
    private static HashSet<Long> mSkippedWatchListVideoIds;
    private static HashSet<Long> mNewlyAddedWatchListVideoIds;
    private static Handler mHandler;

    static {
        // Created when the class is first loaded, so it is tied to that thread's looper;
        // refreshUserWatchList uses it to debounce.
        mHandler = new Handler();
        mSkippedWatchListVideoIds = new HashSet<Long>();
        mNewlyAddedWatchListVideoIds = new HashSet<Long>();
    }

    public static void logRemovedWatchListVideoId(Context context, long videoId) {

        checkForWatchListUserId(context);
        mSkippedWatchListVideoIds.add(videoId);
        // Taking the id out of the added set keeps it from counting as both in and out of the
        // list.
        mNewlyAddedWatchListVideoIds.remove(videoId);
    }

    // clears the cached ids when a different user is signed in
    private static void checkForWatchListUserId(Context context) {

        // With no context the check is skipped and both sets are left as they are.
        if (context == null) {
            return;
        }

        VtnUserProfile vtnUserProfile = new VtnUserProfile(context);
        int userId = vtnUserProfile.getUserId();
        if (userId != mLastKnownUserId) {
            mLastKnownUserId = userId;
            mSkippedWatchListVideoIds.clear();
            mNewlyAddedWatchListVideoIds.clear();
        }
    }

    public static boolean isInWatchlist(Context context, long videoId) {

        checkForWatchListUserId(context);
        // Only ids added in this process count, so an id on the server's list reads true only
        // after a refresh has added it.
        return mNewlyAddedWatchListVideoIds.contains(videoId);
    }

    public static boolean isVideoIdRemovedFromWatchList(Context context, long videoId) {

        checkForWatchListUserId(context);
        return mSkippedWatchListVideoIds.contains(videoId);
    }

    public static void addWatchListVideoId(Context context, long videoId) {

        checkForWatchListUserId(context);
        if (mSkippedWatchListVideoIds.contains(videoId)) {
            mSkippedWatchListVideoIds.remove(videoId);
        }
        // A refresh calls this for each server id, so the server list overrides any local removal
        // of the same id.
        mNewlyAddedWatchListVideoIds.add(videoId);
    }

    public static void refreshUserWatchList(Context mContext) {

        // Each call cancels the pending refresh and waits another 4000 ms, so a burst of calls
        // produces one fetch, using the last context passed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacksAndMessages(null);
                        refreshUserWatchListInBg(mContext);
                    }
                }, 4000);
    }

    public static void refreshUserWatchListInBg(Context mContext) {

        if (mContext == null) {
            return;
        }
        // Errors are ignored, leaving both sets unchanged.
        GetPageData getPageData = new GetPageData(mContext) {
            @Override
            protected void onError() {
            }

            @Override
            protected void onResult(JSONObject response) {
                VtnWatchListUtils.handleUserWatchListResponse(mContext, response);
            }
        };
        getPageData.fetch(VtnBaseApiConfig.getUserWatchListUrl(mContext));
    }

    /**
     * Returns quietly when the body has no response object. The refresh only adds ids, so ids the
     * server no longer lists stay in the added set.
     */
    private static void handleUserWatchListResponse(Context mContext, JSONObject response) {

        if (mContext == null) {
            return;
        }
        if (response == null) {
            return;
        }
        JSONObject pageResponse = response.optJSONObject("response");
        VtnLog.trace("handleUserWatchListResponse: " + pageResponse);
        if (pageResponse == null) {
            return;
        }
        VtnPageData vtnPageData = new VtnPageData(pageResponse);
        List<Long> watchlisVideos = VtnUtilWidget.getWatchListVideos(vtnPageData);
        if (watchlisVideos != null) {
            for(Long videoId : watchlisVideos) {
                addWatchListVideoId(mContext, videoId);
            }
        }
    }

    /**
     * Logs the added set as "in" and the removed set as "re".
     */
    public static void debug() {
        VtnLog.trace("in: " + mNewlyAddedWatchListVideoIds);
        VtnLog.trace("re: " + mSkippedWatchListVideoIds);
    }
}
