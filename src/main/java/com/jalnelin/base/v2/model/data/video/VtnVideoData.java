/*
 * Maps a video card's JSON onto typed accessors. Text, IDs, thumbnails and nested action objects
 * come from the data map. Most yes/no switches ending in YN come from the meta map and default to
 * false, except showVideoDescriptionYN, which defaults to true. Several features pair a YN getter
 * with an object getter, such as canShowRentButtonYN with canShowRentButton, and the two are read
 * independently. The meta flag canRedirectLivePageYN switches getNavURL from the "video_url" item
 * to "live_page_url".
 */
package com.jalnelin.base.v2.model.data.video;

import android.content.Context;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.download.VtnNodeCanAddDownloadHistory;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.resolution.VtnNodeResolution;
import com.jalnelin.base.v2.model.node.restrictedViewing.VtnNodeRestrictedViewing;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareButtons;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanPlayVideo;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowLoginButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowRentButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowSubscriptionButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowUpgradeButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowVideoMeta;
import com.jalnelin.base.v2.model.node.watchlist.VtnNodeAddToWatchlistButton;
import com.jalnelin.base.v2.model.node.watchlist.VtnNodeDeleteFromWatchlistButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoData extends VtnCardData {

    public VtnVideoData(JSONObject json) {
        super(json);
    }

    /**
     * The title is stored under "video_name" instead of the "title" key that the link and tab
     * cards use.
     */
    @Override
    protected String getTitleKey() {
        return "video_name";
    }

    /**
     * Thumbnail sets live under "video_thumbnails". getPosterObj reads the key through this
     * overridable method, so a subclass can redirect every poster and thumbnail getter at once.
     */
    protected String getThumbKey() {
        return "video_thumbnails";
    }

    /**
     * Falls back to an empty JSONObject when the key is missing or not an object, which keeps
     * getPosterDimenObj free of null checks.
     */
    private JSONObject getPosterObj() {
        JSONObject pObj = this.getData().optJSONObject(getThumbKey());
        if (pObj == null) {
            return new JSONObject();
        }
        return pObj;
    }

    /**
     * Resolves one aspect-ratio group, such as "16x9" or "3x4". A missing group also becomes an
     * empty object, so width lookups end in "" rather than an exception.
     */
    protected final JSONObject getPosterDimenObj(String dimen) {
        JSONObject pObj = getPosterObj().optJSONObject(dimen);
        if (pObj == null) {
            return new JSONObject();
        }
        return pObj;
    }

    /**
     * Returns the same value as getThumb16x9_w640: the "640" width entry of the "16x9" group.
     */
    public String getPosterURL(Context context) {
        return getPosterDimenObj("16x9").optString("640", "");
    }

    /**
     * Returns the "640" entry of the "3x4" group; for example,
     * {"video_thumbnails":{"3x4":{"640":"p.jpg"}}} gives "p.jpg".
     */
    public String getPosterURLr3x4(Context context) {
        return getPosterDimenObj("3x4").optString("640", "");
    }


    /**
     * Overridable key for the regular navigation item that getNavURL uses.
     */
    protected String getUrlKey() {
        return "video_url";
    }

    /**
     * Checks the meta flag first. With {"canRedirectLivePageYN":true} in meta, the live page item
     * wins regardless of "video_url". Otherwise, including when the flag is missing, the
     * getUrlKey() item is wrapped. Each call builds a new VtnNodeUrl.
     */
    public VtnNodeUrl getNavURL() {

        if(canRedirectLivePageYN()) {
            return getLivePageURL();
        }

        JSONObject urlObj = getJSONObjectDataItem(getUrlKey());
        VtnNodeUrl urlObjNode = new VtnNodeUrl(urlObj);
        return urlObjNode;
    }

    /**
     * Reads "live_page_url" regardless of the redirect flag; getNavURL returns it only when that
     * flag is true.
     */
    public VtnNodeUrl getLivePageURL() {
        JSONObject urlObj = getJSONObjectDataItem("live_page_url");
        VtnNodeUrl urlObjNode = new VtnNodeUrl(urlObj);
        return urlObjNode;
    }


    public String getDescription() {
        return this.getData().optString("video_description", "");
    }

    public String getVideoKey() {
        return this.getData().optString("video_key", "");
    }

    public String getContentType() {
        return this.getData().optString("contentType", "");
    }

    /**
     * optLong returns 0 when "video_id" is missing or not numeric, so callers cannot tell a
     * missing id from a literal 0.
     */
    public long getVideoId() {
        return this.getData().optLong("video_id", 0L);
    }

    /**
     * Uses the "1024" width of the "16x9" group, the widest entry these getters read.
     */
    public String getLandscapeBannerURL() {
        return getPosterDimenObj("16x9").optString("1024", "");
    }

    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString("150", "");
    }

    public String getThumb16x9_w640() {
        return getPosterDimenObj("16x9").optString("640", "");
    }

    public String getThumb3x4_w150() {
        return getPosterDimenObj("3x4").optString("150", "");
    }

    public String getVideoDurationFormatted() {
        return this.getData().optString("video_duration_formatted", "");
    }

    public String getVideoShowName() {
        return this.getData().optString("video_show_name", "");
    }

    public String getVideoActor() {
        return this.getData().optString("video_actor", "");
    }

    public String getVideoActress() {
        return this.getData().optString("video_actress", "");
    }

    public String getVideoComedian() {
        return this.getData().optString("video_comedian", "");
    }

    public String getVideoDirector() {
        return this.getData().optString("video_director", "");
    }

    public String getVideoMusicDirector() {
        return this.getData().optString("video_music_director", "");
    }

    public String getVideoSinger() {
        return this.getData().optString("video_singer", "");
    }

    public String getVideoGenre() {
        return this.getData().optString("video_genre", "");
    }

    public String getVideoMovieName() {
        return this.getData().optString("video_movie_name", "");
    }

    public String getVideoPlanId() {
        return this.getData().optString("video_plan_id", "");
    }

    /**
     * Builds a new list on each call, which is empty when "video_resolutions" is missing or not an
     * array. Every array slot yields one VtnNodeResolution in array order. A slot that is not an
     * object is passed as null, so the list length always matches the array length.
     */
    public List<VtnNodeResolution> getVideoResolutions() {

        List<VtnNodeResolution> listResolutions = new ArrayList<>();
        JSONArray resolutions = this.getData().optJSONArray("video_resolutions");
        if (resolutions != null) {
            for (int pos = 0; pos < resolutions.length(); pos++) {
                JSONObject item = resolutions.optJSONObject(pos);
                listResolutions.add(new VtnNodeResolution(item));
            }
        }
        return listResolutions;
    }

    public long getVideoSizeBytes() {
        return this.getData().optLong("video_size_bytes", 0);
    }

    public String getVideoStartTimeFormatted() {
        return this.getData().optString("video_start_time_formatted", "");
    }

    public String getVideoEndTimeFormatted() {
        return this.getData().optString("video_end_time_formatted", "");
    }

    /**
     * The meta flags here use optBoolean, which also accepts the strings "true" and "false" and
     * otherwise yields the given default.
     */
    public boolean isPremiumYN() {
        return this.getMeta().optBoolean("isPremiumYN", false);
    }

    public boolean canPlayVideoYN() {
        return this.getMeta().optBoolean("canPlayVideoYN", false);
    }

    public boolean canResumeVideoYN() {
        return this.getMeta().optBoolean("canResumeVideoYN", false);
    }

    /**
     * Reads from the data map, not meta, and passes the raw result of optJSONObject, which is null
     * when "canPlayVideo" is missing.
     */
    public VtnNodeCanPlayVideo canPlayVideo() {
        JSONObject dataObj = this.getData().optJSONObject("canPlayVideo");
        VtnNodeCanPlayVideo canPlayVideo = new VtnNodeCanPlayVideo(dataObj);
        return canPlayVideo;
    }

    public boolean canVideoAutoPlayYN() {
        return this.getMeta().optBoolean("canVideoAutoPlayYN", false);
    }

    public boolean canShowUpgradeButtonYN() {
        return this.getMeta().optBoolean("canShowUpgradeButtonYN", false);
    }

    /**
     * The YN flag and this node are read independently, so a node can exist while its flag is
     * false.
     */
    public VtnNodeCanShowUpgradeButton canShowUpgradeButton() {
        JSONObject obj = this.getData().optJSONObject("canShowUpgradeButton");
        VtnNodeCanShowUpgradeButton node = new VtnNodeCanShowUpgradeButton(obj);
        return node;
    }

    public boolean canShowSubscriptionButtonYN() {
        return this.getMeta().optBoolean("canShowSubscriptionButtonYN", false);
    }

    public VtnNodeCanShowSubscriptionButton canShowSubscriptionButton() {
        JSONObject obj = this.getData().optJSONObject("canShowSubscriptionButton");
        VtnNodeCanShowSubscriptionButton node = new VtnNodeCanShowSubscriptionButton(obj);
        return node;
    }

    public boolean canShowLoginButtonYN() {
        return this.getMeta().optBoolean("canShowLoginButtonYN", false);
    }

    public VtnNodeCanShowLoginButton canShowLoginButton() {
        JSONObject obj = this.getData().optJSONObject("canShowLoginButton");
        VtnNodeCanShowLoginButton node = new VtnNodeCanShowLoginButton(obj);
        return node;
    }

    public boolean canShowRentButtonYN() {
        return this.getMeta().optBoolean("canShowRentButtonYN", false);
    }

    public VtnNodeCanShowRentButton canShowRentButton() {
        JSONObject obj = this.getData().optJSONObject("canShowRentButton");
        VtnNodeCanShowRentButton node = new VtnNodeCanShowRentButton(obj);
        return node;
    }

    /**
     * The only meta flag in this class that defaults to true, so a missing key counts as enabled.
     */
    public boolean showVideoDescriptionYN() {
        return this.getMeta().optBoolean("showVideoDescriptionYN", true);
    }

    public boolean isLiveYN() {
        return this.getMeta().optBoolean("isLiveYN", false);
    }

    /**
     * Tests whether the key is present in the data map instead of reading a boolean; a key whose
     * value is JSON null still counts as present.
     */
    public boolean addToWatchlistButtonYN() {
        return this.getData().has("addToWatchlistButton");
    }

    public VtnNodeAddToWatchlistButton addToWatchlistButton() {
        VtnNodeAddToWatchlistButton item = new VtnNodeAddToWatchlistButton(
                this.getJSONObjectDataItem("addToWatchlistButton") );
        return item;
    }

    public boolean deleteFromWatchlistButtonYN() {
        return this.getData().has("deleteFromWatchlistButton");
    }

    public VtnNodeDeleteFromWatchlistButton deleteFromWatchlistButton() {
        VtnNodeDeleteFromWatchlistButton item = new VtnNodeDeleteFromWatchlistButton(
                this.getJSONObjectDataItem("deleteFromWatchlistButton") );
        return item;
    }

    public boolean isInWatchlistYN() {
        return this.getMeta().optBoolean("isInWatchlistYN", false);
    }

    public boolean canShowWatchListButtonYN() {
        return this.getMeta().optBoolean("canShowWatchListButtonYN", false);
    }

    /**
     * Falls back to "16x9" when meta has no "imageRatio".
     */
    public String imageRatio() {
        return this.getMeta().optString("imageRatio", "16x9");
    }

    /**
     * Requires an exact, case-sensitive match. For example, "3X4" gives false, and so does a
     * missing value, which becomes "16x9".
     */
    public boolean isImageRatio3x4() {
        return "3x4".equals(imageRatio());
    }

    public boolean canShowDownloadOptionYN() {
        return this.getMeta().optBoolean("canShowDownloadOptionYN", false);
    }

    public VtnNodeCanShowVideoMeta canShowVideoMeta() {
        JSONObject dataObj = this.getData().optJSONObject("canShowVideoMeta");
        VtnNodeCanShowVideoMeta canShowVideoMeta = new VtnNodeCanShowVideoMeta(dataObj);
        return canShowVideoMeta;
    }

    public VtnNodeCanAddDownloadHistory canAddDownloadHistory() {
        JSONObject dataObj = this.getData().optJSONObject("canAddDownloadHistory");
        VtnNodeCanAddDownloadHistory canAddDownloadHistory = new VtnNodeCanAddDownloadHistory(dataObj);
        return canAddDownloadHistory;
    }

    public boolean canShowShareButtonYN() {
        return this.getMeta().optBoolean("canShowShareButtonYN", false);
    }

    /**
     * Wraps the "social_share" data item; the separate meta flag canShowShareButtonYN is not
     * consulted here.
     */
    public VtnNodeShareButtons getSocialShareButtons() {
        JSONObject dataObj = this.getJSONObjectDataItem("social_share");
        VtnNodeShareButtons item = new VtnNodeShareButtons(dataObj);
        return item;
    }

    public boolean canShowRightArrowYN() {
        return this.getMeta().optBoolean("canShowRightArrowYN", false);
    }

    public boolean isPlayingNowYN() {
        return this.getMeta().optBoolean("isPlayingNowYN", false);
    }

    /**
     * Read by getNavURL to choose between "live_page_url" and the getUrlKey() item.
     */
    public boolean canRedirectLivePageYN() {
        return this.getMeta().optBoolean("canRedirectLivePageYN", false);
    }

    public boolean canRemoveWatchlistCardYN() {
        return this.getMeta().optBoolean("canRemoveWatchlistCardYN", false);
    }

    public boolean isRestrictedYN() {
        return this.getMeta().optBoolean("isRestrictedYN", false);
    }

    /**
     * Presence check on the data map; getRestrictedViewing itself does not check presence.
     */
    public boolean hasRestrictedViewing() {
        return this.getData().has("restrictedViewing");
    }

    public VtnNodeRestrictedViewing getRestrictedViewing() {
        VtnNodeRestrictedViewing item = new VtnNodeRestrictedViewing(
                this.getJSONObjectDataItem("restrictedViewing") );
        return item;
    }

    /**
     * Checks "trailer" in the data map, while canPlayVideoTrailerPrimary reads "trailer" from the
     * meta map, so the two look at different objects.
     */
    public boolean hasPlayVideoTrailer() {
        return this.getData().has("trailer");
    }
    /**
     * Takes the meta "trailer" item and then its "primary" object, which is null when absent and
     * is passed to VtnNodeMetaPropertyText as is.
     */
    public VtnNodeMetaPropertyText canPlayVideoTrailerPrimary() {
        JSONObject data = this.getJSONObjectMetaItem("trailer");
        JSONObject dataObj = data.optJSONObject("primary");
        VtnNodeMetaPropertyText item = new VtnNodeMetaPropertyText(dataObj);
        return item;
    }
}
