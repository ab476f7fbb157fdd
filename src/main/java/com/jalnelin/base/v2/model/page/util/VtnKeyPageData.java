/*
 * Static helpers that read authentication values from a page's data object: token and refresh
 * token strings, their expiry in minutes, the next page URL node and the login page route. Each
 * token and expiry getter first checks presence with its has method and otherwise returns an empty
 * string or zero.
 */
package com.jalnelin.base.v2.model.page.util;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

public class VtnKeyPageData extends VtnApiKey {

  public static VtnNodeUrl getNextPageUrl(VtnPageData pageData) {
    JSONObject nextPageUrlObj = pageData.getJSONObjectDataItem("next_page_url");
    return new VtnNodeUrl(nextPageUrlObj);
  }

  public static boolean hasToken(VtnPageData pageData) {
    return pageData.getData().has("token");
  }

  public static String getToken(VtnPageData pageData) {
    String token = "";
    if (hasToken(pageData)) {
      token = pageData.getData().optString("token", "");
    }
    return token;
  }

  public static boolean hasRefreshToken(VtnPageData pageData) {
    return pageData.getData().has("refresh_token");
  }

  public static String getRefreshToken(VtnPageData pageData) {
    String refreshToken = "";
    if (hasRefreshToken(pageData)) {
      refreshToken = pageData.getData().optString("refresh_token", "");
    }
    return refreshToken;
  }

  public static boolean hasTokenExpiryMin(VtnPageData pageData) {
    return pageData.getData().has("token_expiry_min");
  }

  /**
   * optInt accepts numbers and numeric text and truncates decimals, so 30, "30" and 30.9 all give
   * 30; anything else, or a missing key, gives 0.
   */
  public static int getTokenExpiryMin(VtnPageData pageData) {
    int tokenExpiryMin = 0;
    if (hasTokenExpiryMin(pageData)) {
      tokenExpiryMin = pageData.getData().optInt("token_expiry_min", 0);
    }
    return tokenExpiryMin;
  }

  public static boolean hasRefreshTokenExpiryMin(VtnPageData pageData) {
    return pageData.getData().has("refresh_token_expiry_min");
  }

  public static int getRefreshTokenExpiryMin(VtnPageData pageData) {
    int refreshTokenExpiryMin = 0;
    if (hasRefreshTokenExpiryMin(pageData)) {
      refreshTokenExpiryMin = pageData.getData().optInt("refresh_token_expiry_min", 0);
    }
    return refreshTokenExpiryMin;
  }

  public static boolean hasLoginPageRoute(VtnPageData pageData) {
    return pageData.getData().has("login_page");
  }

  /**
   * Returns the login_page object as JSON text; when it is missing or not an object, the empty
   * object from getJSONObjectDataItem serializes to "{}", so hasLoginPageRoute is the way to tell
   * absence apart.
   */
  public static String getLoginPageRoute(VtnPageData pageData) {
    JSONObject loginPageObj = pageData.getJSONObjectDataItem("login_page");
    return String.valueOf(loginPageObj);
  }
}
