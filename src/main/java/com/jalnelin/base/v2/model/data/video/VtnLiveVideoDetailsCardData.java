/*
 * A live-video details card that adds no fields and reads everything through the video card base.
 */
package com.jalnelin.base.v2.model.data.video;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;

import org.json.JSONObject;

/**
 * A "LiveVideoDetailsCard".
 */
public class VtnLiveVideoDetailsCardData extends VtnVideoData {

    public VtnLiveVideoDetailsCardData(JSONObject obj) {
        super(obj);
    }

}
