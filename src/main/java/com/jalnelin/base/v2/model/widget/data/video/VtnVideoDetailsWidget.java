/*
 * Exposes the parts of a video details widget: the video itself, related content as an accordion
 * stack, up-next data, the comment box and user details, plus a meta flag for showing the comment
 * box. The video, related and up-next getters replace a missing object with an empty JSONObject
 * before wrapping, so those constructors never receive null. The comment box and user details go
 * through getJSONObjectDataItem instead.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.comment.VtnNodeCommentBox;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.accordion.VtnAccordionStackWidget;

import org.json.JSONObject;

public class VtnVideoDetailsWidget extends VtnBaseWidget {

    public VtnVideoDetailsWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public VtnVideoData getVtnVideoDataObj() {
        JSONObject video = getData().optJSONObject("video");
        video = (video == null) ? new JSONObject() : video;
        VtnVideoData vtnVideoData =  new VtnVideoData(video);

        return vtnVideoData;
    }

    /**
     * Reuses the accordion stack widget type by passing the related object as its whole widget
     * JSON.
     */
    public VtnAccordionStackWidget getVtnAccordionWidgetObj() {
        JSONObject relatedData = getData().optJSONObject("related");
        relatedData = (relatedData == null) ? new JSONObject() : relatedData;
        return new VtnAccordionStackWidget(relatedData);
    }

    public VtnUpNextData getVtnUpNextData() {
            JSONObject upNextData= getData().optJSONObject("up_next");
            upNextData= (upNextData== null) ? new JSONObject(): upNextData;
            return new VtnUpNextData(upNextData);
    }

    /**
     * Checks only that the key exists; the meta flag canShowCommentBoxYN separately controls
     * showing the box and defaults to false.
     */
    public boolean hasCommentBox() {
        return getData().has("comment_box");
    }

    public VtnNodeCommentBox getCommentBox() {
        return new VtnNodeCommentBox(getJSONObjectDataItem("comment_box"));
    }

    public VtnUserData getUserDetails() {
        return new VtnUserData(getJSONObjectDataItem("user_details"));
    }

    public boolean canShowCommentBoxYN() {
        return getMeta().optBoolean("canShowCommentBoxYN", false);
    }
}
