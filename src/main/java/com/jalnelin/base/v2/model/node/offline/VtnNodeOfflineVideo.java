/*
 * Reads an offline video record: ids, download progress, local paths, the stored VideoMeta widget
 * and subtitle tracks. Subtitle tracks from getSubtitleList carry language codes, and those codes
 * are the keys that getLocalSubtitlePath looks up in the "local_subtitle_paths" object. Missing
 * scalar fields fall back to "", 0, -1 or false, depending on the getter.
 */
package com.jalnelin.base.v2.model.node.offline;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video stored for offline viewing: its id, download state, local files and the VideoMeta widget it came from.
 */
public class VtnNodeOfflineVideo extends VtnBaseNode {

    public VtnNodeOfflineVideo(JSONObject obj) {
        super(obj);
    }

    public String getVideoId() {
        return getObj().optString("video_id", "");
    }

    public String getStatus() {
        return getObj().optString("status", "");
    }

    /**
     * Gives -1 when no "download_id" is stored, so callers can tell "no download" apart from a
     * real id.
     */
    public long getDownloadId() {
        return getObj().optLong("download_id", -1);
    }

    /**
     * Gives 0 when progress is absent or not an integer.
     */
    public int getDownloadPercent() {
        return getObj().optInt("download_percent", 0);
    }

    public String getLocalVideoPath() {
        return getObj().optString("local_video_path", "");
    }

    public boolean isHlsMedia() {
        return getObj().optBoolean("is_hls_media", false);
    }

    /**
     * The stored "video_meta" object is wrapped as a widget again, so the offline copy reads like
     * the online one.
     */
    public VtnVideoMetaWidget getVtnVideoMetaWidget() {
        return new VtnVideoMetaWidget(getJSONObject(getObj(), "video_meta"));
    }

    /**
     * Each "subtitles" entry becomes a subtitle node, in array order, in a new list on every call.
     */
    public List<VtnNodeDownloadSubtitle> getSubtitleList() {
        List<VtnNodeDownloadSubtitle> list = new ArrayList<>();
        JSONArray arr = getJSONArray(getObj(), "subtitles");
        for (int i = 0; i < arr.length(); i++) {
            list.add(new VtnNodeDownloadSubtitle(arr.optJSONObject(i)));
        }
        return list;
    }

    /**
     * The stored path of the subtitle in the given language, "" when there is none.
     */
    public String getLocalSubtitlePath(String languageCode) {
        // For example, with "local_subtitle_paths" {"en": "/files/en.vtt"}, the code "en" gives
        // that path and "fr" gives "".
        return getJSONObject(getObj(), "local_subtitle_paths").optString(languageCode, "");
    }
}
