/*
 * A channel EPG listing widget that offers a static helper to read any widget's square channel
 * poster.
 */
package com.jalnelin.base.v2.model.widget.data.epg.channel;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnChannelEpgHorizontalListingWidget extends VtnBaseWidget {

    public VtnChannelEpgHorizontalListingWidget(JSONObject widget) {
        super(widget);
    }

    /**
     * The 1x1 channel poster of a widget: data.channel_thumbnails.1x1.150, "" when absent.
     */
    public static String getChannelPoster_r1x1(VtnBaseWidget widget) {
        // A null widget gives "" instead of failing.
        if (widget == null) return "";
        // For data {"channel_thumbnails": {"1x1": {"150": "a.jpg"}}}, this returns "a.jpg". A
        // missing "150" key gives "".
        JSONObject thumbs = widget.getJSONObject(widget.getJSONObjectDataItem("channel_thumbnails"), "1x1");
        return thumbs.optString("150", "");
    }
}
