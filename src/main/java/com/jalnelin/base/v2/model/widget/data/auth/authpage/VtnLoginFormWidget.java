/*
 * Gives the login form its submit, forgot-password and register links as VtnNodeUrl nodes, and the
 * social login endpoint as a plain string from getUrlOfType. It also reads meta switches for
 * social, Facebook, Gmail and recaptcha sign-in, and builds the recaptcha data node.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.recaptcha.VtnNodeRecaptcha;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnLoginFormWidget extends VtnBaseWidget {

    public VtnLoginFormWidget(JSONObject widget) {
        super(widget);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("actionURL"));
    }
    public VtnNodeUrl getForgotPasswordPageURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("forgotPasswordPageURL"));
    }
    public VtnNodeUrl getRegisterPageURL() {
        return new VtnNodeUrl(getJSONObjectDataItem("registerPageURL"));
    }
    public String getSocialLoginURL() {
        return getUrlOfType("socialLogin","DataURL", "");
    }
    public boolean isSocialLoginEnabled() {
        // Every flag here uses optBoolean with a false default, so a meta key that is missing or
        // not a boolean turns the feature off.
        return getMeta().optBoolean("isSocialLoginEnabled", false);
    }
    public boolean isFacebookLoginEnabled() {
        return getMeta().optBoolean("isFacebookLoginEnabled", false);
    }
    public boolean isGmailLoginEnabled() {
        return getMeta().optBoolean("isGmailLoginEnabled", false);
    }
    public boolean canEnableRecaptchaYN() {
        return getMeta().optBoolean("enableRecaptcha", false);
    }
    public VtnNodeRecaptcha getRecaptcha() {
        return new VtnNodeRecaptcha(getJSONObjectDataItem("recaptcha"));
    }
}
