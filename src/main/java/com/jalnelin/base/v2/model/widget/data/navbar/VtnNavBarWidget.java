/*
 * Reads the navigation bar widget: the app logo, the user details, the links and the callouts.
 * Each has* method checks that its part is present or non-empty, and the matching getter reads it
 * from the widget's data.
 */
package com.jalnelin.base.v2.model.widget.data.navbar;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.logo.VtnLogoWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNavBarWidget extends VtnBaseWidget {

    public VtnNavBarWidget(JSONObject widget) {
        super(widget);
    }

    /**
     * Re-wraps another widget's JSON as a nav bar. A null widget fails here.
     */
    public static VtnNavBarWidget getInstance(VtnBaseWidget widget) {
        return new VtnNavBarWidget(widget.getWidgetJSONObject());
    }

    public boolean hasAppLogo() {
        return getData().has("logo");
    }

    /**
     * The logo widget gets the whole nav bar JSON, not data.logo alone, so it reads its fields
     * from the same data object.
     */
    public VtnLogoWidget getAppLogo() {
        return new VtnLogoWidget(getWidgetJSONObject());
    }

    public boolean hasUserDetails() {
        return getData().has("user_details");
    }

    public VtnUserData getUserDetails() {
        return new VtnUserData(getJSONObjectDataItem("user_details"));
    }

    /**
     * An empty "links" array counts as having no links, just as a missing one does.
     */
    public boolean hasLinks() {
        return getJSONArrayDataItem("links").length() > 0;
    }

    public JSONArray getLinks() {
        return getJSONArrayDataItem("links");
    }

    /**
     * An empty "callouts" array counts as having no callout section.
     */
    public boolean hasCalloutSection() {
        return getJSONArrayDataItem("callouts").length() > 0;
    }

    public JSONArray getCalloutSection() {
        return getJSONArrayDataItem("callouts");
    }
}
