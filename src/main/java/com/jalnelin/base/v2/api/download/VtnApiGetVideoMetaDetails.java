/*
 * Request for a video's meta details. setVideoId and setBitrate fill video_id and bitrate in the
 * inherited mParams and return this for chaining, and fetch sends them to the given URL
 * afterwards.
 */
package com.jalnelin.base.v2.api.download;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Fetches the VideoMeta widget a download needs.
 */
public abstract class VtnApiGetVideoMetaDetails extends VtnBaseDataAPI {

    public VtnApiGetVideoMetaDetails(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiGetVideoMetaDetails setVideoId(String value) {
        mParams.put("video_id", value);
        return this;
    }

    public VtnApiGetVideoMetaDetails setBitrate(String value) {
        mParams.put("bitrate", value);
        return this;
    }
}
