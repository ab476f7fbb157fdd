/*
 * Carousel video card read from its JSON: the 16x9 poster under key "1024", plus an optional
 * free-trial button, with its flag in meta and an action URL node.
 */
package com.jalnelin.base.v2.model.data.carousel;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A "CarouselVideoCard".
 */
public class VtnCarouselVideoCard extends VtnVideoData {

    public VtnCarouselVideoCard(JSONObject obj) {
        super(obj);
    }

    public String getCarouselPoster16x9() {
        // Returns an empty string when the 16x9 object has no "1024" entry.
        return getPosterDimenObj("16x9").optString("1024", "");
    }

    public boolean showFreeTrailButtonYN() {
        // Returns false when meta lacks the flag.
        return getMeta().optBoolean("showFreeTrailButtonYN", false);
    }

    public VtnNodeActionButtonUrl showFreeTrailButton() {
        // Wraps the freeTrailButton item anew on each call, so check showFreeTrailButtonYN before
        // using it.
        return new VtnNodeActionButtonUrl(getJSONObjectDataItem("freeTrailButton"));
    }

    /**
     * The free-trial button: {"label", "actionURL": URL node}.
     */
    public static class VtnNodeActionButtonUrl extends VtnNodeUrl {
        public VtnNodeActionButtonUrl(JSONObject obj) {
            super(obj);
        }

        public VtnNodeUrl getActionURL() {
            return new VtnNodeUrl(getJSONObject(getObj(), "actionURL"));
        }
    }
}
