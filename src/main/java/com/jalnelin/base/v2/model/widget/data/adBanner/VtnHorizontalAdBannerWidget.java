/*
 * Reads a banner widget's poster image URL and its primary action link from the widget's data
 * section. Empty objects stand in for a missing poster or a missing dimension entry, so the URL
 * getter falls back to an empty string.
 */
package com.jalnelin.base.v2.model.widget.data.adBanner;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnHorizontalAdBannerWidget extends VtnBaseWidget {

    public VtnHorizontalAdBannerWidget(JSONObject widget) {
        super(widget);
    }

    /** Banner Poster */
    private JSONObject getPosterObj() {
        // getBannerImage supplies the key. A missing or non-object poster becomes an empty object,
        // so the later dimension and URL lookups still return their defaults.
        JSONObject poster = getData().optJSONObject(getBannerImage());
        return poster == null ? new JSONObject() : poster;
    }

    /** Poster Dimension */
    protected final JSONObject getPosterDimenObj(String dimen) {
        JSONObject posterDimenObj = getPosterObj().optJSONObject(dimen);
        return posterDimenObj == null ? new JSONObject() : posterDimenObj;
    }

    public String getPosterURL_r182x45() {
        return getPosterDimenObj("182x45").optString("1110", "");
    }

    /** Horizontal Ad Banner Feature */
    private JSONObject getAction() {
        return getJSONObjectDataItem("action");
    }

    public VtnNodeUrl getActionPrimary() {
        return new VtnNodeUrl(getAction().optJSONObject("primary"));
    }

    /**
     * Getter for Banner Image
     */
    protected String getBannerImage() {
        // A subclass can override this to read the poster from another data key, because
        // getPosterObj looks the key up through this method.
        return "banner_image";
    }
}
