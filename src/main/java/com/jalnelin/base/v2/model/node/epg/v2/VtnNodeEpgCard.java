/*
 * Wraps an EPG channel card JSON object and exposes text fields, flags, thumbnail URLs, nested
 * program entries, action links, and watchlist, live-chat, comment-box and social-share data.
 * Thumbnail lookups go through getThumbKey, then a dimension object, then a width key, and an
 * empty object stands in at each missing level so callers get "" rather than null. The action and
 * social-share getters return null or "" when their objects are absent. The watchlist, live-chat
 * and comment-box getters always build a node, passing null when the key is missing.
 */
package com.jalnelin.base.v2.model.node.epg.v2;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.comment.VtnNodeCommentBox;
import com.jalnelin.base.v2.model.node.hybrid.data.VtnNodeDataPropertyWatchlist;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeEpgCard extends VtnBaseNode {

    public VtnNodeEpgCard(JSONObject jsonObj) {
        super(jsonObj);
    }

    public String getTitle(){
        return getObj().optString("title", "");
    }

    public String getDescription(){
        return getObj().optString("description", "");
    }

    /**
     * Falls back to the title when VtnUtils.isEmptyStr reports the key empty, so a card without a
     * key still yields an identifying string.
     */
    public String getVideoKey(){
        String key = getObj().optString("video_key","");
        if(VtnUtils.isEmptyStr(key)) {
            key = getTitle();
        }
        return key;
    }

    public long getVideoId(){
        return getObj().optLong("video_id",0);
    }

    public boolean isActiveChannel(){
        return getObj().optBoolean("isActiveChannel", false);
    }

    public boolean canPlayVideoYN(){
        // Defaults to true, unlike the other flags here, so a card without this key counts as
        // playable.
        return getObj().optBoolean("canPlayVideoYN", true);
    }

    private JSONObject getPosterObj() {
        JSONObject obj = getObj().optJSONObject(getThumbKey());
        if(obj==null) {
            obj = new JSONObject();
        }
        return obj;
    }

    /**
     * Example: getThumb16x9_w640 reads thumbnails, then "16x9", then "640". If "16x9" is absent,
     * an empty object comes back here and the final lookup yields "".
     */
    final protected JSONObject getPosterDimenObj(String dimen) {
        JSONObject obj = getPosterObj().optJSONObject(dimen);
        if(obj==null) {
            obj = new JSONObject();
        }
        return obj;
    }

    public String getThumb1x1_w150() {
        return getPosterDimenObj("1x1").optString("150","");
    }

    public String getThumb1x1_w640() {
        return getPosterDimenObj("1x1").optString("640","");
    }

    public String getThumb16x9_w150() {
        return getPosterDimenObj("16x9").optString("150","");
    }

    public String getThumb16x9_w640() {
        return getPosterDimenObj("16x9").optString("640","");
    }

    /**
     * Builds one program node per array element, in array order, and returns an empty list when
     * "cards" is absent. A non-object element makes optJSONObject return null, which goes straight
     * to the program constructor.
     */
    public List<VtnNodeEpgProgram> getProgramList() {

        List<VtnNodeEpgProgram> list = new ArrayList<VtnNodeEpgProgram>();
        JSONArray cards = getObj().optJSONArray("cards");

        if(cards != null){

            for(int i=0;i < cards.length();i++) {
                list.add(new VtnNodeEpgProgram(cards.optJSONObject(i)));
            }

        }
        return list;
    }

    /**
     * True whenever the key exists, even when its value is not an object; in that case getActions
     * yields null.
     */
    public boolean hasActions(){
        return getObj().has("actions");
    }

    private JSONObject getActions(){
        return hasActions() ? getObj().optJSONObject("actions"):null;
    }

    /**
     * Returns null unless "actions" holds an object that contains a "primary" object. getActions
     * is looked up again for each check.
     */
    public VtnNodeUrl getActionPrimary(){
        return (getActions() != null && getActions().optJSONObject("primary")!=null) ? new VtnNodeUrl(getActions().optJSONObject("primary")):null;
    }

    public VtnNodeUrl getActionSecondary(){
        return (getActions() != null && getActions().optJSONObject("secondary")!=null) ? new VtnNodeUrl(getActions().optJSONObject("secondary")):null;
    }

    public boolean isInWatchlistYN(){
        return getObj().optBoolean("isInWatchlistYN", false);
    }

    public boolean canShowWatchListButtonYN(){
        return getObj().optBoolean("canShowWatchListButtonYN", false);
    }

    public VtnNodeDataPropertyWatchlist watchlist(){
        return new VtnNodeDataPropertyWatchlist(getObj().optJSONObject("watchlist"));
    }

    public VtnNodeDataPropertyValue getLiveChat(){
        return new VtnNodeDataPropertyValue(getObj().optJSONObject("liveChat"));
    }

    public boolean hasCommentBox(){
        return getObj().has("comment_box");
    }

    public VtnNodeCommentBox getCommentBox(){
        return new VtnNodeCommentBox(getObj().optJSONObject("comment_box"));
    }

    public boolean canShowCommentBoxYN(){
        return getObj().optBoolean("canShowCommentBoxYN", false);
    }

    public boolean canShowShareButtonYN(){
        return getObj().optBoolean("canShowShareButtonYN", false);
    }

    /**
     * May return null when "socialShare" is absent, and the message and link getters below guard
     * against that.
     */
    public JSONObject getSocialShareObj(){
        return getObj().optJSONObject("socialShare");
    }

    public String getSocialShareMessage(){
        return getSocialShareObj() != null ? getSocialShareObj().optString("label", ""):"";
    }

    public String getSocialShareLink(){
        JSONObject obj = getSocialShareObj();
        // Yields "" when socialShare or its "link" object is missing. Otherwise it returns the
        // link's "url" value, which optString without a default turns into "" when absent.
        String link = obj != null && getSocialShareObj().optJSONObject("link") != null ? getSocialShareObj().optJSONObject("link").optString("url"):"";
        return link;
    }

    /**
     * Key of the thumbnail object read by getPosterObj. It is protected and not final, so a
     * subclass can point the thumbnail getters at a different key.
     */
    protected String getThumbKey() {
        return "thumbnails";
    }

}
