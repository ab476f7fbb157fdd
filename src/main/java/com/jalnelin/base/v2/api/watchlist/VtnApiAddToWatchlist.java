/*
 * Adds a video to the user's watchlist through VtnBaseDataAPI. setVideoId puts "video_id" into the
 * inherited params, and fetch(url) then sends them through fetchAPI.
 */
package com.jalnelin.base.v2.api.watchlist;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

import java.util.HashMap;

public abstract class VtnApiAddToWatchlist extends VtnBaseDataAPI {

    public VtnApiAddToWatchlist(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiAddToWatchlist setVideoId(String videoId) {
        mParams.put("video_id", videoId);
        return this;
    }

    /**
     * Returns this subtype, so chained calls still have setVideoId available.
     */
    public VtnApiAddToWatchlist setUrlParams_2(HashMap<String, String> params) {
        super.setUrlParams(params);
        return this;
    }
}
