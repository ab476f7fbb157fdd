/*
 * Wraps one link-card data object as a navbar submenu entry; the getter returns the constructor's
 * reference unchanged.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;

public class VtnNavBarObjectSubMenu {
	
	private VtnLinkCardData mVtnLinkCardData;
	
	public VtnNavBarObjectSubMenu(VtnLinkCardData vlc) {
		mVtnLinkCardData = vlc;
	}
	
	public VtnLinkCardData getVtnLinkCardData() {
		return mVtnLinkCardData;
	}
}
