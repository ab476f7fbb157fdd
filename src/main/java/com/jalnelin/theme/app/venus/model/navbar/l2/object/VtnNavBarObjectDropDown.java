/*
 * Wraps one dropdown data object for a navbar entry; isVtnDropDownData is true only when the
 * stored reference is non-null, and the getter returns it.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;

public class VtnNavBarObjectDropDown {
	
	private VtnDropDownData mVtnDropDownData;
	
	public VtnNavBarObjectDropDown(VtnDropDownData dd) {
		mVtnDropDownData = dd;
	}
	
	public boolean isVtnDropDownData() {
		return (mVtnDropDownData instanceof VtnDropDownData);
	}
	
	public VtnDropDownData getVtnDropDownData() {
		return (isVtnDropDownData()) ? mVtnDropDownData : null;
	}
}
