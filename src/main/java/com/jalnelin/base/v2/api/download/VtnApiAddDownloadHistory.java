/*
 * Builds a request that records a started download. Setters fill the inherited mParams and return
 * this for chaining, and fetch then sends them through fetchAPI, so the setters must run first.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Records that a download started.
 */
public abstract class VtnApiAddDownloadHistory extends VtnBaseDataAPI {

    public VtnApiAddDownloadHistory(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiAddDownloadHistory setVideoId(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiAddDownloadHistory setStatus(String value) {
        mParams.put("status", value);
        return this;
    }

    /**
     * Sent as a decimal string, e.g. 45 becomes "45".
     */
    public VtnApiAddDownloadHistory setPercentageOfDownload(int value) {
        mParams.put("percentage", String.valueOf(value));
        return this;
    }
}
