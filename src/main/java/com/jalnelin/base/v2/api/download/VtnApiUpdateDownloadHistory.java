/*
 * Builds a request that reports download progress. Setters put video_id, status and percentage
 * into the inherited mParams and return this, and fetch sends whatever has been set so far through
 * fetchAPI.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Records the progress of a download.
 */
public abstract class VtnApiUpdateDownloadHistory extends VtnBaseDataAPI {

    public VtnApiUpdateDownloadHistory(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiUpdateDownloadHistory setVideoId(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiUpdateDownloadHistory setStatus(String value) {
        mParams.put("status", value);
        return this;
    }

    /**
     * Sent as a decimal string, e.g. 80 becomes "80".
     */
    public VtnApiUpdateDownloadHistory setPercentageOfDownload(int value) {
        mParams.put("percentage", String.valueOf(value));
        return this;
    }
}
