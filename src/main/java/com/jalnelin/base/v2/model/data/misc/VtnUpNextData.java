package com.jalnelin.base.v2.model.data.misc;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;

import org.json.JSONObject;

/**
 * The next video to play, in the shape of a video card.
 */
public class VtnUpNextData extends VtnVideoData {

    public VtnUpNextData(JSONObject obj) {
        super(obj);
    }

}
