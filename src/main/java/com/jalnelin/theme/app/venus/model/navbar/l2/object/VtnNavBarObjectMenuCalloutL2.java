package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;

/**
 * A row of the nav bar list: a nav bar menu link shown as a callout (second level).
 */
public class VtnNavBarObjectMenuCalloutL2 {

	private VtnLinkCardData mVtnLinkCardData;

	public VtnNavBarObjectMenuCalloutL2(VtnLinkCardData vlc) {
		mVtnLinkCardData = vlc;
	}

	public VtnLinkCardData getVtnLinkCardData() {
		return mVtnLinkCardData;
	}
}
