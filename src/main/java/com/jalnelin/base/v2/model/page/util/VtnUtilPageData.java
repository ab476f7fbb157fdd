/*
 * Static helpers over a page's data object: checking for and wrapping the user object, reading the
 * client token, and finding a widget by type in the widgets array.
 */
package com.jalnelin.base.v2.model.page.util;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.utils.VtnApiKey;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUtilPageData extends VtnApiKey {

  public static boolean hasValidUserObj(VtnPageData pageData) {
    return pageData.getData().has("user");
  }

  public static VtnUserData getVtnUserData(VtnPageData pageData) {
    JSONObject userObj = pageData.getJSONObjectDataItem("user");
    if (userObj == null) {
      userObj = new JSONObject();
    }
    return new VtnUserData(userObj);
  }

  public static String getClientToken(VtnPageData pageData) {
    return pageData.getData().optString("client_token", "");
  }

  /**
   * Scans widgets in order and returns the first object whose type, as read through a temporary
   * VtnBaseWidget wrapper, equals widgetType; entries that are not objects are skipped. For types
   * [A, B, B] and widgetType B, index 1 is returned. No match, or a null widgetType, gives an
   * empty object.
   */
  public static JSONObject getWidgetJsonObjOfType(VtnPageData pageData, final String widgetType) {
    JSONObject widgetObj = null;
    JSONArray widgetsArr = pageData.getWidgets();
    if (widgetsArr != null) {
      for (int i = 0; i < widgetsArr.length(); i++) {
        JSONObject tempWidgetObj = widgetsArr.optJSONObject(i);
        if (tempWidgetObj != null) {
          VtnBaseWidget tempWidget = new VtnBaseWidget(tempWidgetObj) {};

          if (widgetType != null && widgetType.equals(tempWidget.getType())) {
            widgetObj = tempWidgetObj;
            break;
          }
        }
      }
    }

    if (widgetObj == null) {
      widgetObj = new JSONObject();
    }

    return widgetObj;
  }
}
