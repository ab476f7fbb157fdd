/*
 * Wraps a route JSON object, giving its "page" name (empty when absent) and the wrapped object
 * itself as the route's data.
 */
package com.jalnelin.base.v2.model.node.url;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeRoute extends VtnBaseNode {

  public VtnNodeRoute(JSONObject routeObj) {
    super(routeObj);
  }

  public String getPage() {
    String page = getObj().optString("page", "");
    return page;
  }

  public JSONObject getRouteData() {
    return getObj();
  }
}
