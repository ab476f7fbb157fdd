/*
 * Builds a map of URL-encoded device, display, network and app values under short keys, some with
 * a pi_, dm_ or nw_ prefix. getParams runs collectAll, and each of its steps writes into the
 * shared params map through addParam or addPrefixedParam, which encode every value as UTF-8 form
 * data. The map is kept between calls, so a second getParams overwrites the same keys and returns
 * the same map object. When limitAdTracking is set at construction, the device identifier is sent
 * as an empty string.
 */
package ads.vast;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Collects device / app specific params
 */
public class ParamCollector {
    /**
     * Holds the application context rather than the one passed in, so the collector's lifetime is
     * not tied to an Activity.
     */
    private final Context context;
    private boolean limitAdTracking;
    private String tag = getClass().getSimpleName();
    /**
     * Shared output of every add step; it is never cleared, so keys from earlier collections and
     * any the caller added stay in it.
     */
    HashMap<String, String> params = new HashMap<>();

    public ParamCollector(Context context, boolean limitAdTracking) {
        this.context = context.getApplicationContext();
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Returns null for null input and also when UTF-8 encoding fails; URLEncoder uses form
     * encoding, so a space becomes + and a colon becomes %3A.
     */
    private String encode(String param) {
        if (param == null) return param;

        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.w(tag, e.getLocalizedMessage());
            return null;
        }
    }

    private void addPackageInfo() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w(tag, e.getLocalizedMessage());
            }
        }

        // Package fields are added only when the lookup of this app's own package succeeded; each
        // SDK check skips a field the running platform lacks.
        if (packageInfo != null) {
            // App Package
            addPrefixedParam("pi_", "packageName", packageInfo.packageName);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                addPrefixedParam("pi_", "sharedUserId", packageInfo.sharedUserId);
            }

            addPrefixedParam("pi_", "versionName", packageInfo.versionName);
            // versionCode is the int field, written out as decimal text.
            addPrefixedParam("pi_", "versionCode", String.valueOf(packageInfo.versionCode));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                addPrefixedParam("pi_", "firstInstallTime", String.valueOf(packageInfo.firstInstallTime));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addPrefixedParam("pi_", "installLocation", String.valueOf(packageInfo.installLocation));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                addPrefixedParam("pi_", "lastUpdateTime", String.valueOf(packageInfo.lastUpdateTime));
            }

            addParam("a_ver", packageInfo.versionName);

            if (packageManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                addParam("app_name", String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo())));
            }
        }

        // t_zone holds the zone id, as in the beacon params.
        addParam("t_zone", TimeZone.getDefault().getID());
        // These keys are added even when the package lookup failed.
        addParam("app_bundle", context.getPackageName());
        addParam("platform", "Android");
    }

    private void addParam(String key, Object value) {
        addPrefixedParam(null, key, value);
    }

    /**
     * The key is prefix plus key, e.g. ("dm_", "xdpi") gives dm_xdpi. String.valueOf turns a null
     * value into the text "null", which is then encoded, so a missing field such as a null
     * sharedUserId appears as "null" rather than being left out.
     */
    private void addPrefixedParam(String prefix, String key, Object value) {
        String composed = null;
        if (prefix != null) {
            composed = prefix + key;
        } else {
            composed = key;
        }
        String encoded = encode(String.valueOf(value));
        params.put(composed, encoded);
    }

    private void addDisplayMetrics() {
        Resources resources = context.getResources();

        if (resources != null) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            if (displayMetrics != null) {
                // t_density and dm_density carry the same value, e.g. "2.0" for a density of 2.
                addParam("t_density", String.valueOf(displayMetrics.density));

                addPrefixedParam("dm_", "density", String.valueOf(displayMetrics.density));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    addPrefixedParam("dm_", "densityDpi", String.valueOf(displayMetrics.densityDpi));
                }

                addPrefixedParam("dm_", "heightPixels", String.valueOf(displayMetrics.heightPixels));
                addPrefixedParam("dm_", "widthPixels", String.valueOf(displayMetrics.widthPixels));

                addPrefixedParam("dm_", "scaledDensity", String.valueOf(displayMetrics.scaledDensity));

                addPrefixedParam("dm_", "xdpi", String.valueOf(displayMetrics.xdpi));
                addPrefixedParam("dm_", "ydpi", String.valueOf(displayMetrics.ydpi));
            }
        }
    }

    private void addDeviceIds() {
        String android_id = null;

        // The identifier is read only when tracking is not limited; both that case and a null from
        // Settings end up as an empty string, sent under both nw_identifier and udid.
        if (!isLimitAdTracking()) {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if(android_id == null){
            android_id = "";
        }

        addPrefixedParam("nw_", "identifier", android_id);
        addParam("udid", android_id);

        String connectionType;
        // Wi-Fi is checked first, so a device reporting both networks is labelled wifi; when
        // neither is reported the value is unknown.
        if (ConnectionChecker.isWifiConnected(context)) {
            connectionType = "wifi";
        } else {
            if (ConnectionChecker.isMobileConnected(context)) {
                connectionType = "mobile";
            } else {
                connectionType = "unknown";
            }
        }

        addParam("c_type", connectionType);
    }

    private void addAppExtras() {

    }

    private void addSessionExtras() {

    }

    /**
     * Each step writes distinct keys, so the call order does not change the result.
     */
    private void collectAll() {
        addSessionExtras();
        addDeviceIds();
        addAppExtras();
        addDisplayMetrics();
        addPackageInfo();
    }

    private boolean isLimitAdTracking(){
        return limitAdTracking;
    }

    /**
     * Runs a fresh collection on every call and returns the internal map itself, not a copy.
     */
    public HashMap<String, String> getParams() {
        collectAll();
        return params;
    }
}
