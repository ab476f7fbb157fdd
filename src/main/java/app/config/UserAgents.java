/*
 * Reads the device user-agent string from one of three sources: the http.agent system property,
 * the WebSettings default, or a short-lived WebView. Each lookup returns an empty string for a
 * null context or a missing value, and logs what it found. A custom agent and its enabled flag are
 * kept in static fields for other code to read.
 */
package app.config;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ads.vast.Utils;
import logging.Logger;

public class UserAgents {

    public static boolean customUserAgentEnabled = false;
    public static String customUserAgent;

    public UserAgents() {
    }

    public static String getSystemUserAgent(Context context) {
        // A null context gives an empty string, even though the system property does not need a
        // context.
        if(null == context) return "";

        String userAgent = "";

        try {
            userAgent = System.getProperty("http.agent");
            if(Utils.isNullOrEmpty(userAgent)) {
                userAgent = "";
            }
        } catch(NullPointerException e) { }

        Logger.log("custom_ua_system: "+userAgent);
        return userAgent;
    }

    /**
     * Sets both static fields together; the custom agent is stored even when enabled is false.
     */
    public static void setCustomUserAgent(boolean enabled, String userAgent) {
        customUserAgentEnabled = enabled;
        customUserAgent = userAgent;
    }

    public static String getWebSettingsUserAgent(Context context) {
        if(null == context) return "";

        String userAgent = "";

        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
            if(Utils.isNullOrEmpty(userAgent)) {
                userAgent = "";
            }
        } catch(NullPointerException e) { }

        Logger.log("custom_ua_web_settings: "+userAgent);
        return userAgent;
    }

    public static String getWebViewUserAgent(Context context) {
        if(null == context) return "";

        String userAgent = "";

        try {
            // The WebView is created only to read its settings and is destroyed before the value
            // is checked.
            WebView webview = new WebView(context);
            userAgent = webview.getSettings().getUserAgentString();
            webview.destroy();
            if(Utils.isNullOrEmpty(userAgent)) {
                userAgent = "";
            }
        } catch(NullPointerException e) { }

        Logger.log("custom_qa_web_view: "+userAgent);
        return userAgent;
    }
}
