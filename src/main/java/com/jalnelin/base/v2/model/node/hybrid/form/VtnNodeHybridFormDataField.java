/*
 * Reads the data half of a form field from its JSON: text such as title, label, placeholder,
 * messages and date-part placeholders, a link, an OTP length, and lists of countries, months and
 * options. List getters build a fresh list on each call by wrapping every array element in its
 * node type, and nested fields such as changeLink reuse this same class on a sub-object. Missing
 * keys give empty strings, zero or empty lists rather than null.
 */
package com.jalnelin.base.v2.model.node.hybrid.form;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.node.month.VtnNodeMonth;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnNodeHybridFormDataField extends VtnBaseNode {

  public VtnNodeHybridFormDataField(JSONObject obj) {
    super(obj);
  }

  public String getTitle() {
    return getObj().optString("title", "");
  }

  public String getDescription() {
    return getObj().optString("description", "");
  }

  public String getSubLine() {
    return getObj().optString("subline", "");
  }

  public String getLabel() {
    return getObj().optString("label", "");
  }

  public String getMessage() {
    return getObj().optString("message", "");
  }

  public String getPlaceHolder() {
    return getObj().optString("placeHolder", "");
  }

  public String getValue() {
    return getObj().optString("value", "");
  }

  public String getRequiredMessage() {
    return getObj().optString("requiredMessage", "");
  }

  public String getOthersFeedbackMessage() {
    return getObj().optString("othersFeedbackMessage", "");
  }

  public VtnNodeUrl getUrl() {
    return new VtnNodeUrl(getJSONObject(getObj(), "url"));
  }

  public List<VtnNodeCountry> getCountryList() {
    List<VtnNodeCountry> list = new ArrayList<VtnNodeCountry>();
    JSONArray arr = getObj().optJSONArray("countryList");
    if (arr != null) {
      for (int idx = 0; idx < arr.length(); idx++) {
        // optJSONObject yields null for an element that is not an object, and that null is still
        // wrapped and added, so one entry is added per array element; a missing or non-array
        // "countryList" gives an empty list.
        list.add(new VtnNodeCountry(arr.optJSONObject(idx)));
      }
    }
    return list;
  }

  public List<VtnNodeMonth> getMonthList() {
    List<VtnNodeMonth> list = new ArrayList<VtnNodeMonth>();
    JSONArray arr = getObj().optJSONArray("monthArray");
    if (arr != null) {
      for (int idx = 0; idx < arr.length(); idx++) {
        list.add(new VtnNodeMonth(arr.optJSONObject(idx)));
      }
    }
    return list;
  }

  public Integer getOtpLength() {
    // optInt also parses numeric strings, so "6" gives 6; an absent or non-numeric value gives 0,
    // boxed to Integer.
    return getObj().optInt("otpLength", 0);
  }

  public List<VtnNodeOption> getOptions() {
    List<VtnNodeOption> list = new ArrayList<VtnNodeOption>();
    JSONArray arr = getObj().optJSONArray("options");
    if (arr != null) {
      for (int idx = 0; idx < arr.length(); idx++) {
        list.add(new VtnNodeOption(arr.optJSONObject(idx)));
      }
    }
    return list;
  }

  public VtnNodeHybridFormDataField field_changeLink() {
    // The sub-object is read through this class's own getters, for example its title or url.
    JSONObject obj = getObj().optJSONObject("changeLink");
    return new VtnNodeHybridFormDataField(obj);
  }

  public VtnNodeHybridFormDataField field_SelectionPlaceHolders() {
    JSONObject obj = getObj().optJSONObject("selectionPlaceHolders");
    return new VtnNodeHybridFormDataField(obj);
  }

  public String getYearPlaceholder() {
    return getObj().optString("year", "");
  }

  public String getMonthPlaceholder() {
    return getObj().optString("month", "");
  }

  public String getDayPlaceholder() {
    return getObj().optString("day", "");
  }

  public String getHelpText() {
    return getObj().optString("helpText", "");
  }
}
