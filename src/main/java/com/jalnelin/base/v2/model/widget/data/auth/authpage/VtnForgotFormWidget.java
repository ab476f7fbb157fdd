/*
 * Exposes the forgot-password form's endpoints, navigation links, selectable countries and
 * recaptcha settings from a widget JSON object. String endpoints come from getUrlOfType with the
 * "DataURL" type and an empty-string argument. Page links are wrapped as VtnNodeUrl nodes from the
 * data section. The three feature switches are read from the meta section.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.recaptcha.VtnNodeRecaptcha;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotFormWidget extends VtnBaseWidget {

    public VtnForgotFormWidget(JSONObject widget) {
        super(widget);
    }

    public String getActionURL() {
        return getUrlOfType("actionURL","DataURL","");
    }

    public String getUpdatePasswordURL() {
        return getUrlOfType("updatePasswordURL", "DataURL", "");
    }
    public String getVerifyOTPURL() {
        return getUrlOfType("verifyOTPURL", "DataURL", "");
    }

    public VtnNodeUrl getLoginPageURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("loginPageURL"));
    }

    public VtnNodeUrl getRegisterPageURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("registerPageURL"));
    }

    public List<VtnNodeCountry> getCountryList() {
        List<VtnNodeCountry> countryList = new ArrayList<>();

        // An absent or non-array "countryList" leaves the list empty. Elements are wrapped in
        // array order, and a non-object element is passed on as null.
        JSONArray countryArray = getData().optJSONArray("countryList");
        if (countryArray != null) {
            for (int i=0; i < countryArray.length(); i++) {
                countryList.add(new VtnNodeCountry(countryArray.optJSONObject(i)));
            }
        }

        return countryList;
    }

    public boolean isOTPEnabled() {
        // Each switch defaults to false when its meta key is missing or not a boolean. The
        // recaptcha switch reads the key "enableRecaptcha", not a key ending in YN.
        return getMeta().optBoolean("isOTPEnabledYN", false);
    }
    public boolean canHidePhoneFieldYN() {
        return getMeta().optBoolean("canHidePhoneFieldYN", false);
    }
    public boolean canEnableRecaptchaYN() {
        return getMeta().optBoolean("enableRecaptcha", false);
    }
    public VtnNodeRecaptcha getRecaptcha() {
        return new VtnNodeRecaptcha(getJSONObjectDataItem("recaptcha"));
    }
}
