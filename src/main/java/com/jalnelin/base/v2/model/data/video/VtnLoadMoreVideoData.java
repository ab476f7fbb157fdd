package com.jalnelin.base.v2.model.data.video;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;

import org.json.JSONObject;

/**
 * A "LoadMoreVideoCard": the video card that loads the next page.
 */
public class VtnLoadMoreVideoData extends VtnVideoData {

    public VtnLoadMoreVideoData(JSONObject obj) {
        super(obj);
    }

}
