/*
 * Backs the registration form with a submit link node and two string endpoints for requesting and
 * verifying a mobile OTP code. It also provides the country list for phone entry, a privacy text,
 * meta switches for OTP, hiding the phone field and recaptcha, and the recaptcha data node.
 * Getters read the data or meta section on every call and cache nothing.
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

public class VtnRegisterFormWidget extends VtnBaseWidget {

    public VtnRegisterFormWidget(JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }
    public String getMobileOTPCodeURL() {
        return getUrlOfType("getMobileOTPCode","DataURL","");
    }

    public String getVerifyMobileOTPCodeURL() {
        return getUrlOfType("verifyMobileOTPCode","DataURL","");
    }

    public List<VtnNodeCountry> getCountryList() {
        List<VtnNodeCountry> countryList = new ArrayList<>();

        // A missing or non-array "countryList" gives an empty list rather than null. Elements keep
        // their array order, and a non-object element is passed on as null.
        JSONArray countryArray = getData().optJSONArray("countryList");
        if (countryArray != null) {
            for (int i=0; i < countryArray.length(); i++) {
                countryList.add(new VtnNodeCountry(countryArray.optJSONObject(i)));
            }
        }

        return countryList;
    }
    public String getPrivacyText() {
        // Returns an empty string when "privacyText" is absent.
        return getData().optString("privacyText","");
    }

    public boolean isOTPEnabled() {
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
