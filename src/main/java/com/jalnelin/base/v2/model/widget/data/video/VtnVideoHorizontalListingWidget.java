/*
 * Reads the image ratio from a video listing widget's meta. Only the exact value "3x4" gives true;
 * a missing key defaults to "16x9" and so gives false.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnVideoHorizontalListingWidget extends VtnBaseWidget {

    public VtnVideoHorizontalListingWidget(JSONObject widget) {
        super(widget);
    }

    public boolean isImageRatio3x4() {
        return "3x4".equals(getMeta().optString("imageRatio", "16x9"));
    }
}
