/*
 * Request that records a deleted download. setVideoId fills video_id in the inherited mParams and
 * returns this, and fetch then sends it to the given URL.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Records that a downloaded video was deleted.
 */
public abstract class VtnApiDeleteDownloadHistory extends VtnBaseDataAPI {

    public VtnApiDeleteDownloadHistory(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiDeleteDownloadHistory setVideoId(String value) {
        mParams.put("video_id", value);
        return this;
    }
}
