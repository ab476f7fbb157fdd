/*
 * Static helpers that answer layout and watchlist questions about any widget. The ratio and card
 * size helpers rewrap the base widget's JSON in a more specific widget type and delegate to it,
 * creating a new wrapper on each call. The watchlist helpers read the meta flag, the refresh URL
 * object, and the page-level list of watchlisted video ids.
 */
package com.jalnelin.base.v2.model.widget.util;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiKey;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoHorizontalListingWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUtilWidget extends VtnApiKey {
    /**
     * The image ratio comes from the horizontal video listing type, while the card ratios and card
     * size come from the hybrid base type.
     */
    public static boolean isImageRatio3x4(VtnBaseWidget vtnBaseWidget) {
        VtnVideoHorizontalListingWidget vtnVideoHorizontalListingWidget = new VtnVideoHorizontalListingWidget(vtnBaseWidget.getWidgetJSONObject());
        return vtnVideoHorizontalListingWidget.isImageRatio3x4();
    }

    public static boolean isCardRatio3x4(VtnBaseWidget vtnBaseWidget) {
        VtnHybridBaseWidget vtnHybridBaseWidget = new VtnHybridBaseWidget(vtnBaseWidget.getWidgetJSONObject());
        return vtnHybridBaseWidget.isCardRatio3x4();
    }

    public static boolean isCardRatio1x1(VtnBaseWidget vtnBaseWidget) {
        VtnHybridBaseWidget vtnHybridBaseWidget = new VtnHybridBaseWidget(vtnBaseWidget.getWidgetJSONObject());
        return vtnHybridBaseWidget.isCardRatio1x1();
    }

    public static boolean isCardRatio2x3(VtnBaseWidget vtnBaseWidget) {
        VtnHybridBaseWidget vtnHybridBaseWidget = new VtnHybridBaseWidget(vtnBaseWidget.getWidgetJSONObject());
        return vtnHybridBaseWidget.isCardRatio2x3();
    }

    public static String getCardSizeEnum(VtnBaseWidget vtnBaseWidget) {
        VtnHybridBaseWidget vtnHybridBaseWidget = new VtnHybridBaseWidget(vtnBaseWidget.getWidgetJSONObject());
        return vtnHybridBaseWidget.cardSize();
    }

    public static boolean isWatchlistWidgetYN(VtnBaseWidget vtnBaseWidget) {
        return vtnBaseWidget.getMeta().optBoolean("isWatchlistWidgetYN", false);
    }

    /**
     * Reads watchlist_videos from page data rather than from a widget; entries that cannot be read
     * as numbers become 0 at their position, and a missing array gives an empty list.
     */
    public static List<Long> getWatchListVideos(VtnPageData vtnPageData) {
        List<Long> watchListVideos = new ArrayList<>();
        JSONArray json = vtnPageData.getJSONArrayDataItem("watchlist_videos");
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                watchListVideos.add(json.optLong(i, 0));
            }
        }
        return watchListVideos;
    }

    public static VtnNodeUrl getWatchListRefreshUrl(VtnBaseWidget vtnBaseWidget) {
        return new VtnNodeUrl(vtnBaseWidget.getJSONObjectDataItem("refresh_watchlist_url"));
    }

    /**
     * True only for a non-null object with at least one key; an empty {} counts as invalid.
     */
    public static boolean isValidWidget(JSONObject vtnWidget) {
        if(vtnWidget != null
            && vtnWidget.length() > 0) {
            return true;
        }
        return false;
    }

}
