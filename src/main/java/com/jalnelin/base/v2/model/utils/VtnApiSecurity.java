/*
 * Reads client credentials and the app version from string resources and builds per-request
 * values. getToken hashes the timestamp, client id, secret and nonce, joined by "||", with the
 * timestamp at both ends. getSignedURLParams turns the default API parameters into a URL-encoded
 * query fragment.
 */
package com.jalnelin.base.v2.model.utils;

import android.content.Context;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VtnApiSecurity {

  private final Context mContext;

  public VtnApiSecurity(Context context) {
    mContext = context;
  }

  public String getClientSecret() {
    return mContext.getString(R.string.vtn_app_client_secret);
  }

  public String getClientId() {
    return mContext.getString(R.string.vtn_app_client_id);
  }

  public String getAppVersion() {
    return mContext.getString(R.string.vtn_app_version_code);
  }

  public String getTimestamp() {
    // Seconds since the epoch; the integer division drops the milliseconds.
    Long tsLong = System.currentTimeMillis() / 1000;
    return tsLong.toString();
  }

  public String getNonce() {
    return VtnUtils.getSecureRandomString(32);
  }

  public String getToken(String timestamp, String nonce) {
    String clientId = getClientId();
    String clientSecret = getClientSecret();
    // Example: timestamp "100" and nonce "n" hash the string "100||id||secret||n||100".
    return VtnUtils.md5(
        timestamp + "||" + clientId + "||" + clientSecret + "||" + nonce + "||" + timestamp);
  }

  public String getSignedURLParams() {

    HashMap<String, String> hm = new HashMap<String, String>();

    new VtnDefaultApiParams(mContext).addDefaultApiParams(hm);

    String params = "";

    // Each pair becomes "&key=value" with both parts URL-encoded, so a non-empty result starts
    // with "&" and an empty map gives "". Pair order follows HashMap iteration, which is
    // unspecified.
    Iterator hmIterator = hm.entrySet().iterator();

    while (hmIterator.hasNext()) {
      Map.Entry mapElement = (Map.Entry) hmIterator.next();
      params +=
          "&"
              + VtnUtils.URLEncode(String.valueOf(mapElement.getKey()))
              + "="
              + VtnUtils.URLEncode(String.valueOf(mapElement.getValue()));
      hmIterator.remove();
    }

    return params;
  }
}
