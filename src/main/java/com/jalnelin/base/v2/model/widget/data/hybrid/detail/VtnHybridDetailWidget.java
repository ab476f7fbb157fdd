/*
 * Wraps the JSON of a detail-page hybrid widget and turns its entries into typed node objects.
 * These cover headings, posters, badges, info and person sections, tags, action buttons, trailers
 * and full-screen video, up-next, live chat, watchlist, download, share, comment box, restricted
 * viewing and timer. Content comes from the data object and display hints from the meta object,
 * both held by the base widget, and most entries have a data getter and a meta getter under the
 * same key. Nothing is cached, so each call re-reads the JSON and builds new node objects.
 * Subclasses change where posters and thumbnail meta are read by overriding getThumbKey.
 */
package com.jalnelin.base.v2.model.widget.data.hybrid.detail;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.comment.VtnNodeCommentBox;
import com.jalnelin.base.v2.model.node.download.VtnNodeCanAddDownloadHistory;
import com.jalnelin.base.v2.model.node.hybrid.data.VtnNodeDataPropertyWatchlist;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeBadges;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeContentTag;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeInfoBySection;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodePersonBySection;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeTimer;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeTrailer;
import com.jalnelin.base.v2.model.node.hybrid.meta.VtnNodeMetaPropertyWatchlist;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.resolution.VtnNodeResolution;
import com.jalnelin.base.v2.model.node.restrictedViewing.VtnNodeRestrictedViewing;
import com.jalnelin.base.v2.model.node.share.VtnNodeShareButtons;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowVideoMeta;
import com.jalnelin.base.v2.model.node.watchlist.VtnNodeAddToWatchlistButton;
import com.jalnelin.base.v2.model.node.watchlist.VtnNodeDeleteFromWatchlistButton;
import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnHybridDetailWidget extends VtnHybridBaseWidget {
    public VtnHybridDetailWidget(JSONObject widgetObj) {
        super(widgetObj);
    }

    // data begins
    public boolean hasHeading() {
        // This is a presence check only. It is true even when heading holds JSON null, and in that
        // case getHeading returns an empty string.
        return getData().has("heading");
    }

    public String getHeading() {
        return getData().optString("heading", "");
    }

    @Override
    public String getSubTitle() {
        // Reads this widget's own subtitle key from data and returns an empty string when it is
        // absent.
        return getData().optString("subtitle", "");
    }

    public String getFootNote() {
        return getData().optString("footnote", "");
    }

    private JSONObject getPosterObj() {
        // The key comes from getThumbKey, so an override changes which data entry holds the poster
        // images. A missing or non-object entry becomes an empty object, so the lookups below
        // never see null.
        JSONObject posterObj = getData().optJSONObject(getThumbKey());
        return (posterObj == null) ? new JSONObject() : posterObj;
    }

    protected final JSONObject getPosterDimenObj(String imageDimen) {
        // The second level is keyed by aspect ratio, such as 16x9 or 3x4. It is again replaced by
        // an empty object when absent.
        JSONObject imageObjByDimen = getPosterObj().optJSONObject(imageDimen);
        return (imageObjByDimen == null) ? new JSONObject() : imageObjByDimen;
    }

    public String getPosterURL_r16x9() {
        // The third level is keyed by width. For data {thumbnails:{16x9:{640:u}}} this returns u,
        // and it returns an empty string if any of the three levels is missing.
        return getPosterDimenObj("16x9").optString("640", "");
    }

    public String getPosterURL_r3x4() {
        return getPosterDimenObj("3x4").optString("640", "");
    }

    public String getThumb_r16x9_w150() {
        // Uses the same 16x9 ratio object, read at width key 150 instead of 640.
        return getPosterDimenObj("16x9").optString("150", "");
    }

    public String getThumb_r3x4_w150() {
        return getPosterDimenObj("3x4").optString("150", "");
    }

    public List<VtnNodeBadges> getBadges() {
        // Builds a new list in array order, and a missing badges array gives an empty list.
        // Elements that are not JSON objects reach the node constructor as null.
        List<VtnNodeBadges> nodeBadgesList = new ArrayList<>();
        JSONArray badges = getData().optJSONArray("badges");
        if (badges != null) {
            for (int i = 0; i < badges.length(); i++) {
                VtnNodeBadges nodeBadge = new VtnNodeBadges(
                        badges.optJSONObject(i)
                );
                nodeBadgesList.add(nodeBadge);
            }
        }
        return nodeBadgesList;
    }

    public List<VtnNodeInfoBySection> getInfoBySections() {
        List<VtnNodeInfoBySection> nodeInfoBySectionList = new ArrayList<>();
        // Follows the same list-building pattern as getBadges, over info_by_section.
        JSONArray infoBySections = getData().optJSONArray("info_by_section");
        if (infoBySections != null) {
            for (int i = 0; i < infoBySections.length(); i++) {
                VtnNodeInfoBySection nodeInfoBySection = new VtnNodeInfoBySection(
                        infoBySections.optJSONObject(i)
                );
                nodeInfoBySectionList.add(nodeInfoBySection);
            }
        }
        return nodeInfoBySectionList;
    }

    public VtnNodePersonBySection getPersonBySection() {
        // Passes the raw entry, which is null when person_by_section is missing or not an object.
        return new VtnNodePersonBySection(
                getData().optJSONObject("person_by_section")
        );
    }

    public List<VtnNodeContentTag> getContentTags() {
        List<VtnNodeContentTag> nodeContentTagList = new ArrayList<>();
        // Follows the same list-building pattern as getBadges, over contentTags.
        JSONArray contentTags = getData().optJSONArray("contentTags");
        if (contentTags != null) {
            for (int i = 0; i < contentTags.length(); i++) {
                VtnNodeContentTag nodeContentTag = new VtnNodeContentTag(
                        contentTags.optJSONObject(i)
                );
                nodeContentTagList.add(nodeContentTag);
            }
        }
        return nodeContentTagList;
    }

    public VtnNodeActionButton getActionSignIn() {
        // actionSignIn and actionOurPlans are top-level data keys, separate from the
        // action_buttons group below.
        return new VtnNodeActionButton(getJSONObjectDataItem("actionSignIn"));
    }

    public VtnNodeActionButton getActionOurPlans() {
        return new VtnNodeActionButton(getJSONObjectDataItem("actionOurPlans"));
    }

    private JSONObject getActionButtons() {
        // Container for the primary and secondary buttons. Each button getter fetches it again.
        return getJSONObjectDataItem("action_buttons");
    }

    public VtnNodeActionButton getActionButtonPrimary() {
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }

    public VtnNodeActionButton getActionButtonSecondary() {
        return new VtnNodeActionButton(getActionButtons().optJSONObject("secondary"));
    }

    public JSONObject getTrailer() {
        // Returns the raw trailer object. getTrailerPrimary and metaTrailer read the same key on
        // the data and meta sides.
        return getJSONObjectDataItem("trailer");
    }

    public JSONObject getActionTrailer() {
        return getJSONObjectDataItem("action_trailer");
    }

    public VtnNodeTrailer getTrailerPrimary() {
        return new VtnNodeTrailer(getTrailer().optJSONObject("primary"));
    }

    public VtnNodeTrailer getActionTrailerPrimary() {
        // Reads the primary entry of action_trailer, the same shape getTrailerPrimary reads from
        // trailer.
        return new VtnNodeTrailer(getActionTrailer().optJSONObject("primary"));
    }

    public JSONObject getActionFullScreenVideo() {
        return getJSONObjectDataItem("fullscreen_video");
    }

    public VtnNodeTrailer getActionFullScreenVideoPrimary() {
        // fullscreen_video holds primary and secondary entries, and each is wrapped as a trailer
        // node.
        return new VtnNodeTrailer(getActionFullScreenVideo().optJSONObject("primary"));
    }

    public VtnNodeTrailer getActionFullScreenVideoSecondary() {
        return new VtnNodeTrailer(getActionFullScreenVideo().optJSONObject("secondary"));
    }

    public VtnUpNextData getVtnUpNextData() {
        JSONObject upNextObj = getData().optJSONObject("up_next");
        // up_next is read directly, and a missing or non-object entry is replaced by an empty
        // object, so VtnUpNextData always receives a non-null object.
        upNextObj = (upNextObj == null) ? new JSONObject() : upNextObj;
        return new VtnUpNextData(upNextObj);
    }

    public VtnNodeDataPropertyValue getLiveChat() {
        // Wraps the liveChat data entry. metaLiveChat reads its display settings under the same
        // key.
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("liveChat"));
    }
    // end data

    @Override
    public VtnNodeMetaPropertyText metaTitle() {
        // From here on, most meta getters mirror a data key above and wrap the meta entry as a
        // text property. This one overrides the base widget's title meta.
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("title"));
    }

    public VtnNodeMetaPropertyText metaSubTitle() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("subtitle"));
    }

    public VtnNodeMetaPropertyText metaFootNote() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("footnote"));
    }

    public VtnNodeMetaPropertyText metaOverLine() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("overline"));
    }

    public VtnNodeMetaPropertyText metaHeading() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("heading"));
    }

    public VtnNodeMetaPropertyText metaBadges() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("badges"));
    }

    public VtnNodeMetaPropertyText metaInfoBySection() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("info_by_section"));
    }

    public JSONObject getMetaPersonBySection() {
        // Raw person_by_section meta. Both canShowPersonByCardOnTop and metaPersonBySection read
        // this same key.
        return getJSONObjectMetaItem("person_by_section");
    }

    public boolean canShowPersonByCardOnTop() {
        // Reads the canAlignByTop key inside person_by_section and returns false when it is
        // absent.
        return getMetaPersonBySection().optBoolean("canAlignByTop", false);
    }

    public VtnNodeMetaPropertyText metaPersonBySection() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("person_by_section"));
    }

    public VtnNodeMetaPropertyText metaContentTags() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("contentTags"));
    }

    public VtnNodeMetaPropertyText metaDescription() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("description"));
    }

    public VtnNodeMetaPropertyText metaActionSignIn() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("actionSignIn"));
    }

    public VtnNodeMetaPropertyText metaActionOurPlans() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("actionOurPlans"));
    }

    public JSONObject metaActionButton() {
        // Parent of the primary and secondary button meta. The trailer and full-screen video meta
        // below use the same primary and secondary nesting as their data counterparts.
        return getJSONObjectMetaItem("action_buttons");
    }

    public VtnNodeMetaPropertyText metaActionButtonPrimary() {
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("primary"));
    }

    public VtnNodeMetaPropertyText metaActionButtonSecondary() {
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("secondary"));
    }

    public JSONObject metaActionTrailer() {
        return getJSONObjectMetaItem("action_trailer");
    }

    public VtnNodeMetaPropertyText metaActionTrailerPrimary() {
        return new VtnNodeMetaPropertyText(metaActionTrailer().optJSONObject("primary"));
    }

    public JSONObject metaActionFullScreenVideo() {
        return getJSONObjectMetaItem("fullscreen_video");
    }

    public VtnNodeMetaPropertyText metaActionFullScreenVideoPrimary() {
        return new VtnNodeMetaPropertyText(metaActionFullScreenVideo().optJSONObject("primary"));
    }

    public VtnNodeMetaPropertyText metaActionFullScreenVideoSecondary() {
        return new VtnNodeMetaPropertyText(metaActionFullScreenVideo().optJSONObject("secondary"));
    }

    public JSONObject metaTrailer() {
        return getJSONObjectMetaItem("trailer");
    }

    public VtnNodeMetaPropertyText metaLiveChat() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("liveChat"));
    }

    public VtnNodeMetaPropertyText metaTrailerPrimary() {
        return new VtnNodeMetaPropertyText(metaTrailer().optJSONObject("primary"));
    }

    public boolean isInWatchlistYN() {
        // Defaults to false when the meta lacks it, as do the other YN flags read from meta in
        // this class.
        return getMeta().optBoolean("isInWatchlistYN", false);
    }

    public boolean canShowWatchListButtonYN() {
        return getMeta().optBoolean("canShowWatchListButtonYN", false);
    }

    public boolean hasMetaCanShowWatchList() {
        // Checks only that watchlist is present in the meta. watchListYN wraps that same entry as
        // an object, despite its name.
        return getMeta().has("watchlist");
    }

    public VtnNodeMetaPropertyWatchlist watchListYN() {
        return new VtnNodeMetaPropertyWatchlist(
                getJSONObjectMetaItem("watchlist"));
    }

    public boolean addToWatchlistButtonYN() {
        // Checks for the data entry that addToWatchlistButton wraps. deleteFromWatchlistButtonYN
        // does the same for the delete button.
        return getData().has("addToWatchlistButton");
    }

    public VtnNodeAddToWatchlistButton addToWatchlistButton() {
        return new VtnNodeAddToWatchlistButton(getJSONObjectDataItem("addToWatchlistButton"));
    }

    public boolean deleteFromWatchlistButtonYN() {
        return getData().has("deleteFromWatchlistButton");
    }

    public VtnNodeDeleteFromWatchlistButton deleteFromWatchlistButton() {
        return new VtnNodeDeleteFromWatchlistButton(getJSONObjectDataItem("deleteFromWatchlistButton"));
    }

    public VtnNodeDataPropertyWatchlist watchlist() {
        // Data-side watchlist node, separate from the meta-side one returned by watchListYN.
        return new VtnNodeDataPropertyWatchlist(getJSONObjectDataItem("watchlist"));
    }

    public String getVideoKey() {
        // Returns an empty string when the data has no key entry. getVideoId reads the numeric id
        // alongside it.
        return getData().optString("key", "");
    }

    public long getVideoId() {
        // Defaults to 0 when id is missing or not numeric.
        return getData().optLong("id", 0);
    }

    public String getContentType() {
        return getData().optString("contentType", "");
    }

    public boolean canPlayVideoYN() {
        return getMeta().optBoolean("canPlayVideoYN", false);
    }

    public boolean canResumeVideoYN() {
        return getMeta().optBoolean("canResumeVideoYN", false);
    }

    public boolean canVideoAutoPlayYN() {
        return getMeta().optBoolean("canVideoAutoPlayYN", false);
    }

    public boolean canShowDownloadOptionYN() {
        return getMeta().optBoolean("canShowDownloadOptionYN", false);
    }

    public long getVideoSizeBytes() {
        // Returns 0 when video_size_bytes is absent or not numeric.
        return getData().optLong("video_size_bytes", 0);
    }

    public List<VtnNodeResolution> getVideoResolutions() {
        // Follows the same list-building pattern as getBadges, over video_resolutions.
        List<VtnNodeResolution> nodeResolutionList = new ArrayList<>();
        JSONArray videoResolutions = getData().optJSONArray("video_resolutions");
        if (videoResolutions != null) {
            for (int i = 0; i < videoResolutions.length(); i++) {
                JSONObject videoRes = videoResolutions.optJSONObject(i);
                VtnNodeResolution nodeResolution = new VtnNodeResolution(videoRes);
                nodeResolutionList.add(nodeResolution);
            }
        }
        return nodeResolutionList;
    }

    public VtnNodeCanShowVideoMeta canShowVideoMeta() {
        // Reads the data object directly, so a missing canShowVideoMeta reaches the node as null.
        // canAddDownloadHistory works the same way.
        return new VtnNodeCanShowVideoMeta(getData().optJSONObject("canShowVideoMeta"));
    }

    public VtnNodeCanAddDownloadHistory canAddDownloadHistory() {
        return new VtnNodeCanAddDownloadHistory(getData().optJSONObject("canAddDownloadHistory"));
    }

    public boolean canShowShareButtonYN() {
        return getMeta().optBoolean("canShowShareButtonYN", false);
    }

    public VtnNodeShareButtons getSocialShareButtons() {
        // Wraps the social_share data entry. canShowShareButtonYN is the separate meta flag for
        // it.
        return new VtnNodeShareButtons( getJSONObjectDataItem("social_share"));
    }

    public VtnNodeMetaPropertyText metaThumbnail() {
        // Uses the same getThumbKey as the poster lookup, but reads from the meta object and
        // without the empty-object fallback.
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject(getThumbKey()));
    }

    public boolean hasCommentBox() {
        // Checks for the comment_box data entry. canShowCommentBoxYN is the separate meta flag for
        // it.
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

    public boolean isRestrictedYN() {
        return getMeta().optBoolean("isRestrictedYN", false);
    }

    public boolean hasRestrictedViewing() {
        // Checks for the restrictedViewing data entry. isRestrictedYN is the separate meta flag.
        return getData().has("restrictedViewing");
    }

    public VtnNodeRestrictedViewing getRestrictedViewing() {
        return new VtnNodeRestrictedViewing(getJSONObjectDataItem("restrictedViewing"));
    }

    public VtnNodeTimer getTimer() {
        // Wraps the timer data entry. metaTimer reads the matching meta entry.
        return new VtnNodeTimer(getJSONObjectDataItem("timer"));
    }

    public VtnNodeMetaPropertyText metaTimer() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("timer"));
    }

    public String metaButtonGroupAlignment() {
        // Returns center when the meta has no buttonGroupAlignment.
        return getMeta().optString("buttonGroupAlignment", "center");
    }

    protected String getThumbKey() {
        // Default key for both the poster data and the thumbnail meta. Overriding it moves both
        // lookups together.
        return "thumbnails";
    }

}
