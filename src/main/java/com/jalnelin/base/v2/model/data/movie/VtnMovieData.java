/*
 * Extends the video card with movie fields. Text fields come from the data object, and display
 * flags come from the meta object. Each getter falls back to a default when its key is absent.
 */
package com.jalnelin.base.v2.model.data.movie;

import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.trailer.VtnNodeVideoTrailer;

import org.json.JSONObject;

/**
 * A "MovieCard": a video card with movie details.
 */
public class VtnMovieData extends VtnVideoData {

    public VtnMovieData(JSONObject obj) {
        super(obj);
    }

    public String getVideoLanguage() {
        return getData().optString("video_language", "");
    }

    public String getVideoPublishYear() {
        return getData().optString("video_publish_year", "");
    }

    public String getVideoRating() {
        return getData().optString("video_rating", "");
    }

    /**
     * Reads the same "video_rating" key as getVideoRating, but as a number. A stored 7.5 or "7.5"
     * gives 7.5, while a missing or non-numeric value gives 0.
     */
    public double getVideoRatingInNumber() {
        return getData().optDouble("video_rating", 0);
    }

    /**
     * These flags live in meta, not data. An absent flag reads as false, so the matching detail
     * stays hidden.
     */
    public boolean canShowMetaYN() {
        return getMeta().optBoolean("canShowMetaYN", false);
    }

    public boolean isVideoSubtitleAvailable() {
        return getMeta().optBoolean("isVideoSubtitleAvailable", false);
    }

    public boolean isVideo_5_1() {
        return getMeta().optBoolean("isVideo_5_1", false);
    }

    /**
     * Takes data.trailer and then its "primary" child, and wraps that child as a trailer node.
     */
    public VtnNodeVideoTrailer getVideoTrailerPrimary() {
        return new VtnNodeVideoTrailer(getJSONObject(getJSONObjectDataItem("trailer"), "primary"));
    }
}
