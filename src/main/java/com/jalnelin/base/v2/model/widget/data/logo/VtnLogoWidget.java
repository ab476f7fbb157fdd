/*
 * Gives the widget's logo image URLs, looked up in the data's "logo" object first by aspect-ratio
 * key and then by width key.
 */
package com.jalnelin.base.v2.model.widget.data.logo;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnLogoWidget extends VtnBaseWidget {
	public VtnLogoWidget(JSONObject jsonObj) {
		super(jsonObj);
	}

	private JSONObject getLogoObj() {
		return getJSONObjectDataItem("logo");
	}

	private JSONObject getLogoByDimen(String strDimen) {
		JSONObject jsonObj = getLogoObj().optJSONObject(strDimen);
		// An empty object stands in for a missing ratio block, so the optString calls below return
		// their defaults instead of failing.
		if(jsonObj == null) jsonObj = new JSONObject();
		return jsonObj;
	}

	public String getLogo_r16x9_w640() {
		return getLogoByDimen("16x9").optString("640", "");
	}

	public String getLogo_r32x9_w640() {
		// When the 32x9 entry is missing, this returns the 16x9 URL, or an empty string if that is
		// missing too.
		return getLogoByDimen("32x9").optString("640", getLogo_r16x9_w640());
	}
}
