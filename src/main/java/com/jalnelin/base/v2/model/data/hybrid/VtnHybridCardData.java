/*
 * Typed view of the configurable hybrid card, exposing content from "data" and per-element
 * settings from "meta" as node objects. Content getters read poster URLs from a map of ratio keys
 * to size keys, actions and action buttons from nested objects, and repeated lines and badges from
 * arrays; meta getters use most of the same key names under "meta". Every getter rebuilds its
 * result from the JSON on each call, so nothing is cached and changes to the JSON show in the next
 * call. Lookups fall back to empty values rather than throwing.
 */
package com.jalnelin.base.v2.model.data.hybrid;

import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.data.VtnNodeDataPropertyWatchlist;
import com.jalnelin.base.v2.model.node.hybrid.data.tag.VtnNodeTagDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.hybrid.detail.VtnNodeBadges;
import com.jalnelin.base.v2.model.node.hybrid.meta.VtnNodeMetaPropertyWatchlist;
import com.jalnelin.base.v2.model.node.hybrid.meta.icon.VtnNodeMetaPropertyIcon;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnHybridCardData extends VtnCardData {

    public VtnHybridCardData(JSONObject obj) {
        super(obj);
    }
    /**
     * Subclasses may override this to read poster maps from another data key; every poster getter
     * below goes through it.
     */
    protected String getThumbKey() {
        return "thumbnails";
    }
    public long getContentId() {
        // A missing id, or one that cannot be read as a number, yields 0.
        return getData().optLong("id", 0);
    }
    public VtnNodeUrl getNavURL() {
        // Delegates to getActionPrimary, so an override of that method also changes the navigation
        // URL.
        return getActionPrimary();
    }
    private JSONObject getPosterObj() {
        JSONObject poster = getData().optJSONObject(getThumbKey());
        return (poster != null) ? poster : new JSONObject();
    }
    /**
     * Two-level lookup of thumbnails[ratio] as an object, else an empty object, so the size
     * getters below can call optString directly.
     */
    final protected JSONObject getPosterDimenObj(String dimenKey) {
        JSONObject dimenObj = getPosterObj().optJSONObject(dimenKey);
        return (dimenObj != null) ? dimenObj : new JSONObject();
    }
    /**
     * Example: data {"thumbnails":{"16x9":{"640":"a.jpg"}}} makes this and getThumb_r16x9_w640
     * both return "a.jpg", while getThumb_r16x9_w150 returns "" because that size key is absent.
     */
    public String getPosterURL_r16x9() { return getPosterDimenObj("16x9").optString("640", ""); }
    /**
     * Reads the same entry as getThumb_r3x4_w640.
     */
    public String getPosterURL_r3x4() { return getPosterDimenObj("3x4").optString("640", ""); }
    public String getThumb_r16x9_w150() { return getPosterDimenObj("16x9").optString("150", ""); }
    public String getThumb_r16x9_w450() { return getPosterDimenObj("16x9").optString("450", ""); }
    public String getThumb_r16x9_w640() { return getPosterDimenObj("16x9").optString("640", ""); }
    public String getThumb_r2x3_w150() { return getPosterDimenObj("2x3").optString("150", ""); }
    public String getThumb_r2x3_w450() { return getPosterDimenObj("2x3").optString("450", ""); }
    public String getThumb_r2x3_w640() { return getPosterDimenObj("2x3").optString("640", ""); }
    public String getThumb_r3x4_w150() { return getPosterDimenObj("3x4").optString("150", ""); }
    public String getThumb_r3x4_w450() { return getPosterDimenObj("3x4").optString("450", ""); }
    public String getThumb_r3x4_w640() { return getPosterDimenObj("3x4").optString("640", ""); }
    public String getThumb_r1x1_w150() { return getPosterDimenObj("1x1").optString("150", ""); }
    public String getThumb_r1x1_w450() { return getPosterDimenObj("1x1").optString("450", ""); }
    public String getThumb_r1x1_w640() { return getPosterDimenObj("1x1").optString("640", ""); }
    @Override
    protected String getTitleKey() {
        return "title";
    }
    public String getDescription() {
        return getData().optString("description", ""); }
    public String getFootNote() {
        return getData().optString("footnote", ""); }
    private JSONObject getActions() {
        return getJSONObjectDataItem("actions");
    }
    public VtnNodeUrl getActionPrimary() {
        return new VtnNodeUrl(getActions().optJSONObject("primary"));
    }
    private JSONObject getMetaActions() {
        return getJSONObjectMetaItem("actions");
    }
    public VtnNodeUrl getMetaActionPrimary() {
        // Same shape as getActionPrimary but taken from the "meta" actions object; a missing
        // "primary" passes null to VtnNodeUrl.
        return new VtnNodeUrl(getMetaActions().optJSONObject("primary"));
    }
    /**
     * True whenever the key exists, whatever its value; getActionAddToWatchList reads the same key
     * but needs an object there.
     */
    public boolean actionAddToWatchListYN() {
        return getActions().has("addToWatchList");
    }
    public boolean actionDeleteFromWatchList() {
        return getActions().has("deleteFromWatchList");
    }
    public VtnNodeUrl getActionAddToWatchList() {
        return new VtnNodeUrl(getActions().optJSONObject("addToWatchList"));
    }
    public VtnNodeUrl getActionDeleteFromWatchList() {
        return new VtnNodeUrl(getActions().optJSONObject("deleteFromWatchList"));
    }
    private JSONObject getActionButtons() {
        return getJSONObjectDataItem("action_buttons");
    }
    public VtnNodeActionButton getActionButtonPrimary() {
        // Either button missing gives null to the VtnNodeActionButton constructor.
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }
    public VtnNodeActionButton getActionButtonSecondary() {
        return new VtnNodeActionButton(getActionButtons().optJSONObject("secondary"));
    }
    public VtnNodeDataPropertyValue overLine() {
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("overline"));
    }
    public VtnNodeDataPropertyValue subLine() {
        return new VtnNodeDataPropertyValue(getJSONObjectDataItem("subline"));
    }
    public VtnNodeDataPropertyWatchlist watchlist() {
        return new VtnNodeDataPropertyWatchlist(getJSONObjectDataItem("watchlist"));
    }
    /**
     * One entry per slot of data.multiTitle, in order; non-object slots give null to the node
     * constructor, and a missing array gives an empty list.
     */
    public List<VtnNodeDataPropertyValue> getMultiTitle() {
        List<VtnNodeDataPropertyValue> list = new ArrayList<>();
        JSONArray array = getData().optJSONArray("multiTitle");
        if(array != null) {
            for(int index = 0; index < array.length(); index ++) {
                list.add(new VtnNodeDataPropertyValue(array.optJSONObject(index)));
            }
        }
        return list;
    }
    public List<VtnNodeDataPropertyValue> getMultiSubLine() {
        List<VtnNodeDataPropertyValue> list = new ArrayList<>();
        JSONArray array = getData().optJSONArray("multiSubline");
        if(array != null) {
            for(int index = 0; index < array.length(); index ++) {
                list.add(new VtnNodeDataPropertyValue(array.optJSONObject(index)));
            }
        }
        return list;
    }
    /**
     * Same pattern over "badges", producing VtnNodeBadges.
     */
    public List<VtnNodeBadges> getBadges() {
        List<VtnNodeBadges> list = new ArrayList<>();
        JSONArray array = getData().optJSONArray("badges");
        if(array != null) {
            for(int index = 0; index < array.length(); index ++) {
                list.add(new VtnNodeBadges(array.optJSONObject(index)));
            }
        }
        return list;
    }
    /**
     * Tags and callouts are single objects under data; a missing key gives an empty object rather
     * than null.
     */
    public VtnNodeTagDataPropertyValue tagPrimary() {
        return new VtnNodeTagDataPropertyValue(getJSONObjectDataItem("tag_primary"));
    }
    public VtnNodeTagDataPropertyValue tagSecondary() {
        return new VtnNodeTagDataPropertyValue(getJSONObjectDataItem("tag_secondary"));
    }
    public VtnNodeTagDataPropertyValue calloutPrimary() {
        return new VtnNodeTagDataPropertyValue(getJSONObjectDataItem("callout_primary"));
    }
    public VtnNodeTagDataPropertyValue calloutSecondary() {
        return new VtnNodeTagDataPropertyValue(getJSONObjectDataItem("callout_secondary"));
    }
    public String cardSize() {
        // Falls back to "md" when "meta" or "card_size" is missing.
        return getMeta().optString("card_size", "md");
    }
    public String cardRatio() {
        // Defaults to "16x9"; the isCardRatio checks compare exactly, so a stored "3X4" or " 3x4",
        // or the default, makes all three false.
        return getMeta().optString("card_ratio", "16x9");
    }
    public boolean isCardRatio3x4() {
        return "3x4".equals(cardRatio());
    }
    public boolean isCardRatio1x1() {
        return "1x1".equals(cardRatio());
    }
    public boolean isCardRatio2x3() {
        return "2x3".equals(cardRatio());
    }
    /**
     * The meta getters use the same key names as their data counterparts, and each falls back to
     * an empty object.
     */
    public VtnNodeMetaPropertyText metaTitle() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("title"));
    }
    public VtnNodeMetaPropertyText metaSubLine() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("subline"));
    }
    public VtnNodeMetaPropertyText metaOverLine() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("overline"));
    }
    public VtnNodeMetaPropertyText metaDescription() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("description"));
    }
    public VtnNodeMetaPropertyText metaFootNote() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("footnote"));
    }
    private JSONObject metaActionButton() {
        return getJSONObjectMetaItem("action_buttons");
    }
    public VtnNodeMetaPropertyText metaActionButtonPrimary() {
        // getJSONObjectMetaItem guards the outer "action_buttons", but a missing "primary" inside
        // it still passes null to the node.
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("primary"));
    }
    private JSONObject metaActions() {
        return getJSONObjectMetaItem("actions");
    }
    public VtnNodeMetaPropertyText metaActionPrimary() {
        return new VtnNodeMetaPropertyText(metaActions().optJSONObject("primary"));
    }
    public VtnNodeMetaPropertyText metaActionButtonSecondary() {
        return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("secondary"));
    }
    public VtnNodeMetaPropertyWatchlist metaWatchList() {
        // Unlike the surrounding getters this reads "meta" directly, so a missing "watchlist"
        // passes null rather than an empty object.
        return new VtnNodeMetaPropertyWatchlist(getMeta().optJSONObject("watchlist"));
    }
    public String cardContentAlignment() {
        // Empty string when unset; no default alignment is applied here.
        return getMeta().optString("cardContentAlignment", "");
    }
    public VtnNodeMetaPropertyText metaGradient() {
        // Same direct read as metaWatchList: a missing "gradient" gives null.
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("gradient"));
    }
    public VtnNodeMetaPropertyText metaBadges() {
        // meta.badges is read as a single object, whereas data.badges is an array.
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("badges"));
    }
    public VtnNodeMetaPropertyText metaTagPrimary() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("tag_primary"));
    }
    public VtnNodeMetaPropertyText metaTagSecondary() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("tag_secondary"));
    }
    public VtnNodeMetaPropertyText metaCalloutPrimary() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("callout_primary"));
    }
    public VtnNodeMetaPropertyText metaCalloutSecondary() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("callout_secondary"));
    }
    public VtnNodeMetaPropertyText metaTextTagPrimary() {
        // Two-level read of meta.tag_primary.text; the outer level falls back to an empty object,
        // so a missing tag gives null at the inner step, not an exception.
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("tag_primary").optJSONObject("text"));
    }
    public VtnNodeMetaPropertyIcon metaIconTagPrimary() {
        // Icon counterpart of metaTextTagPrimary, reading meta.tag_primary.icon; the same text and
        // icon split follows for the secondary tag and both callouts.
        return new VtnNodeMetaPropertyIcon(getJSONObjectMetaItem("tag_primary").optJSONObject("icon"));
    }
    public VtnNodeMetaPropertyText metaTextTagSecondary() { return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("tag_secondary").optJSONObject("text")); }
    public VtnNodeMetaPropertyIcon metaIconTagSecondary() {
        return new VtnNodeMetaPropertyIcon(getJSONObjectMetaItem("tag_secondary").optJSONObject("icon"));
    }
    public VtnNodeMetaPropertyText metaTextCalloutPrimary() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("callout_primary").optJSONObject("text"));
    }
    public VtnNodeMetaPropertyIcon metaIconCalloutPrimary() {
        return new VtnNodeMetaPropertyIcon(getJSONObjectMetaItem("callout_primary").optJSONObject("icon"));
    }
    public VtnNodeMetaPropertyText metaTextCalloutSecondary() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("callout_secondary").optJSONObject("text"));
    }
    public VtnNodeMetaPropertyIcon metaIconCalloutSecondary() {
        return new VtnNodeMetaPropertyIcon(getJSONObjectMetaItem("callout_secondary").optJSONObject("icon"));
    }
    public VtnNodeMetaPropertyText metaMultiTitle() {
        // meta.multiTitle and meta.multiSubline are read as single objects, while getMultiTitle
        // and getMultiSubLine read arrays under the same names in data.
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("multiTitle"));
    }
    public VtnNodeMetaPropertyText metaMultiSubLine() {
        return new VtnNodeMetaPropertyText(getJSONObjectMetaItem("multiSubline"));
    }
    /**
     * Kept apart from cardRatio: both default to "16x9" but read different meta keys, so card and
     * image ratio can differ; only the 3x4 image check exists.
     */
    public String imageRatio() { return getMeta().optString("imageRatio", "16x9"); }
    public boolean isImageRatio3x4() {
        return "3x4".equals(imageRatio());
    }
}
