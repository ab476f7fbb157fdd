/*
 * Catch-up video card, which reads everything through VtnVideoData.
 */
package com.jalnelin.base.v2.model.data.catchup;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;

import org.json.JSONObject;

/**
 * A "CatchupVideoCard".
 */
public class VtnCatchupVideoCardData extends VtnVideoData {

    public VtnCatchupVideoCardData(JSONObject obj) {
        super(obj);
    }

}
