/*
 * Gathers app, display, network and profile facts into a string map and passes each pair to a
 * subclass callback. buildBeacons first fills mParams through collectBeaconParams, then walks the
 * map, calling onBeaconParam for each entry and removing it. The map is therefore empty
 * afterwards, and each build collects everything again. Keys are plain names or a prefix such as
 * "pi_", "dm_" or "nw_" joined to a field name, and a repeated key overwrites the earlier value.
 */
package com.jalnelin.base.v2.model.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.R;
import com.jalnelin.lib.VtnConnectivity;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public abstract class VtnBeaconParams {

  /**
   * Filled by addField and drained by buildBeacons; package-private, so classes in this package
   * can also reach it.
   */
  HashMap<String, String> mParams = new HashMap<String, String>();

  private final Context mContext;

  /**
   * Called once per collected entry with the key and value already converted to strings, in
   * HashMap order rather than insertion order.
   */
  protected abstract void onBeaconParam(String key, String value);

  public VtnBeaconParams(Context context) {
    mContext = context;
  }

  public void buildBeacons() {
    collectBeaconParams();

    Iterator<Map.Entry<String, String>> hmIterator = mParams.entrySet().iterator();

    while (hmIterator.hasNext()) {
      Map.Entry<String, String> mapElement = hmIterator.next();
      onBeaconParam(String.valueOf(mapElement.getKey()), String.valueOf(mapElement.getValue()));
      // Removing each delivered entry leaves mParams empty, so a later build does not resend
      // values unless they are collected again.
      hmIterator.remove();
    }
  }

  protected void addField(String key, Object value) {
    addField(null, key, value);
  }

  /**
   * Example: prefix "pi_" and key "versionName" store under "pi_versionName". The value goes
   * through String.valueOf, so null is stored as the text "null".
   */
  private void addField(String prefix, String key, Object value) {
    String fullKey = key;
    if (prefix != null) {
      fullKey = prefix + key;
    }

    String valueStr = String.valueOf(value);

    mParams.put(fullKey, valueStr);
  }

  private void collectBeaconParams() {

    // The helpers shown here write disjoint keys, so their order does not change the result unless
    // a subclass override writes one of the same keys.
    addAppSignatureDetails();
    addAppNetworkDetails();
    addAppOSDetail();
    addAppDeviceDetails();
    addAppBasicDetails();
    getAdvertisingIdClient();
  }

  private void addAppBasicDetails() {

    PackageInfo pInfo = null;
    PackageManager pm = mContext.getPackageManager();
    try {
      if (pm != null) {
        // If the lookup throws, the error is logged and every pi_ field, a_ver and app_name are
        // skipped. t_zone, app_bundle and platform are still added.
        pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
      }
    } catch (PackageManager.NameNotFoundException e) {
      VtnLog.e("BeaconParams", e.getLocalizedMessage());
    }

    if (pInfo != null) {

      addField("pi_", "packageName", pInfo.packageName);
      addField("pi_", "sharedUserId", pInfo.sharedUserId);
      addField("pi_", "versionName", pInfo.versionName);
      addField("pi_", "versionCode", String.valueOf(pInfo.versionCode));
      addField("pi_", "firstInstallTime", String.valueOf(pInfo.firstInstallTime));
      // installLocation is recorded only on API level 21 (Lollipop) and above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        addField("pi_", "installLocation", String.valueOf(pInfo.installLocation));
      }
      addField("pi_", "lastUpdateTime", String.valueOf(pInfo.lastUpdateTime));

      // Same value as pi_versionName, stored under a plain key.
      addField("a_ver", pInfo.versionName);
      if (pm != null) {
        addField("app_name", String.valueOf(pm.getApplicationLabel(mContext.getApplicationInfo())));
      }
    }

    addField("t_zone", TimeZone.getDefault().getID());
    addField("app_bundle", mContext.getPackageName());
    addField("platform", "Android");
  }

  private void addAppDeviceDetails() {

    Resources res = mContext.getResources();
    if (res != null) {
      DisplayMetrics dm = res.getDisplayMetrics();
      if (dm != null) {
        // Same value as dm_density, stored under a plain key.
        addField("t_density", String.valueOf(dm.density));
        addField("dm_", "density", String.valueOf(dm.density));
        addField("dm_", "densityDpi", String.valueOf(dm.densityDpi));
        addField("dm_", "heightPixels", String.valueOf(dm.heightPixels));
        addField("dm_", "widthPixels", String.valueOf(dm.widthPixels));
        addField("dm_", "scaledDensity", String.valueOf(dm.scaledDensity));
        addField("dm_", "xdpi", String.valueOf(dm.xdpi));
        addField("dm_", "ydpi", String.valueOf(dm.ydpi));
      }
    }
  }

  private void addAppOSDetail() {}

  private void addAppSignatureDetails() {}

  private void addAppNetworkDetails() {

    String android_id = null;

    // When the child-directed resource flag is true, ANDROID_ID is not read. A null lookup result
    // is also replaced, so udid, imei and nw_identifier all hold "".
    if (!isChildDirectedTreatmentApp()) {
      android_id =
          Settings.Secure.getString(
              mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    android_id = (android_id != null) ? android_id : "";

    addField("nw_", "identifier", android_id);
    addField("udid", android_id);
    addField("imei", android_id);

    // Wi-Fi is checked first, so a device that reports both connections is labelled "wifi".
    // Neither connection gives "unknown".
    String connectionType =
        VtnConnectivity.isConnectedWifi(mContext)
            ? "wifi"
            : (VtnConnectivity.isConnectedMobile(mContext) ? "mobile" : "unknown");

    addField("c_type", connectionType);
  }

  /**
   * Protected so that subclasses can change how the advertising ID and push token are gathered. It
   * runs last in collectBeaconParams.
   */
  protected void getAdvertisingIdClient() {
    VtnUserProfile userProfile = new VtnUserProfile(mContext);
    addField("aid", userProfile.getAdvertisingId());
    addField("push_notification_token", userProfile.getPushNotificationToken());
  }

  protected boolean isChildDirectedTreatmentApp() {
    // Read on every build from the boolean resource in the library's R class. Android throws
    // Resources.NotFoundException if that resource cannot be resolved.
    return mContext.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app);
  }
}
