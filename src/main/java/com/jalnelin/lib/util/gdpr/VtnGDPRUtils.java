package com.jalnelin.lib.util.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the IAB TCF v2 values a consent tool leaves in the default shared preferences. Nothing
 * here writes them. The Google Info consent is only kept in memory for this process.
 */
public class VtnGDPRUtils {

    private static final String IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies";
    private static final String IABTCF_TC_STRING = "IABTCF_TCString";
    private static final String IABTCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    private static final String IABTCF_VENDOR_CONSENTS = "IABTCF_VendorConsents";

    private static boolean mGoogleInfoConsent = false;

    private VtnGDPRUtils() { }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 1 when GDPR applies, 0 when it does not or no consent tool has said.
     */
    public static int get_IABTCF_gdprApplies(Context context) {
        try {
            return getPrefs(context).getInt(IABTCF_GDPR_APPLIES, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public static boolean isGDPRApplies(Context context) {
        return get_IABTCF_gdprApplies(context) == 1;
    }

    /**
     * "" when no consent string is stored.
     */
    public static String get_IABTCF_TCString(Context context) {
        return getPrefs(context).getString(IABTCF_TC_STRING, "");
    }

    /**
     * Purpose 1 (store and/or access information on a device): the first character of the purpose
     * consents is '1'.
     */
    public static boolean canStoreAndAccessInformation(Context context) {
        return getPrefs(context).getString(IABTCF_PURPOSE_CONSENTS, "").startsWith("1");
    }

    /**
     * Purpose 1 is consented and at least one third-party vendor has consent.
     */
    public static boolean canStoreAndAccessInformationForThirdParty(Context context) {
        return canStoreAndAccessInformation(context)
                && getPrefs(context).getString(IABTCF_VENDOR_CONSENTS, "").contains("1");
    }

    public static boolean getGoogleInfoConsent() {
        return mGoogleInfoConsent;
    }

    public static void setGoogleInfoConsent(boolean googleInfoConsent) {
        mGoogleInfoConsent = googleInfoConsent;
    }
}
