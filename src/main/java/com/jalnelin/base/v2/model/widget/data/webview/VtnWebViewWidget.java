/*
 * Reads configuration for a web view widget: texts, URLs and the user agent from data, plus
 * display and behaviour flags from meta. Each string getter returns an empty string for a missing
 * key and each flag returns false, so callers need no null checks.
 */
package com.jalnelin.base.v2.model.widget.data.webview;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnWebViewWidget extends VtnBaseWidget {

    public VtnWebViewWidget(JSONObject widgetData) {
        super(widgetData);
    }

    public String getCloseText() {
        return getData().optString("close_text", "");
    }

    public String getPageUrl() {
        return getData().optString("pageUrl", "");
    }

    public String getUserAgent() {
        return getData().optString("user_agent", "");
    }

    public String getCallBackStateURL() {
        return getData().optString("callBackStateURL", "");
    }

    /**
     * Copies the array in order, dropping entries that read as empty strings; a missing array
     * gives an empty list. For example ["home", "", "cart"] yields [home, cart].
     */
    public List<String> getStrictNativePages() {
        JSONArray json = getData().optJSONArray("strictNativePages");
        List<String> strictNativePagesList = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                String page = json.optString(i, "");
                if (page != null && !"".equals(page)) {
                    strictNativePagesList.add(page);
                }
            }
        }
        return strictNativePagesList;

    }

    /**
     * Applies the same filtering as the strict native pages list, here to closure_urls.
     */
    public List<String> getClosureUrls() {
        JSONArray json = getData().optJSONArray("closure_urls");
        List<String> closureUrlsList = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                String url = json.optString(i, "");
                if (url != null && !"".equals(url)) {
                    closureUrlsList.add(url);
                }
            }
        }
        return closureUrlsList;

    }

    public boolean canShowBackNavYN() {
        return getMeta().optBoolean("canShowBackNavYN", false);
    }

    public boolean canShowTitleYN() {
        return getMeta().optBoolean("canShowTitleYN", false);
    }

    public boolean displayHeaderYN() {
        return getMeta().optBoolean("displayHeaderYN", false);
    }

    /**
     * Only flags whether a custom user agent should be used; the value itself comes from
     * getUserAgent.
     */
    public boolean useCustomUserAgentYN() {
        return getMeta().optBoolean("useCustomUserAgentYN", false);
    }
}
