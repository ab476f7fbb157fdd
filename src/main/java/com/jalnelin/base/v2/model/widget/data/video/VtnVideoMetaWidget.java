/*
 * Reads a video's download details from the widget's data object, using an empty string or 0 when
 * a key is missing, and wraps the two history items as node objects.
 */
package com.jalnelin.base.v2.model.widget.data.video;

import com.jalnelin.base.v2.model.node.download.VtnNodeCanAddDownloadHistory;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/**
 * The "VideoMeta" widget: what a download needs (video_id, download_type "hls" or "mp4", expiry, history URLs).
 */
public class VtnVideoMetaWidget extends VtnBaseWidget {

    public VtnVideoMetaWidget(JSONObject widget) {
        super(widget);
    }

    public String getVideoId() {
        return getData().optString("video_id", "");
    }

    public String getDownloadType() {
        return getData().optString("download_type", "");
    }

    public boolean isHlsDownloadType() {
        // The comparison ignores case, so "HLS" counts too; "mp4", an empty string or a missing
        // type gives false.
        return "hls".equalsIgnoreCase(getDownloadType());
    }

    public long getVideoExpireDate() {
        // Gives 0 when the key is missing or its value cannot be read as a number.
        return getData().optLong("video_expire_date", 0);
    }

    public VtnNodeCanAddDownloadHistory canUpdateDownloadHistory() {
        // This and the delete getter build a new node on every call and share one node type.
        return new VtnNodeCanAddDownloadHistory(getJSONObjectDataItem("canUpdateDownloadHistory"));
    }

    public VtnNodeCanAddDownloadHistory canDeleteDownloadHistory() {
        return new VtnNodeCanAddDownloadHistory(getJSONObjectDataItem("canDeleteDownloadHistory"));
    }
}
