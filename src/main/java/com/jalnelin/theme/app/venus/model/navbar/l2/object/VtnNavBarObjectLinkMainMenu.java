package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;

/**
 * A row of the nav bar list: the nav bar's main menu link.
 */
public class VtnNavBarObjectLinkMainMenu {

	private VtnLinkCardData mVtnLinkCardData;

	public VtnNavBarObjectLinkMainMenu(VtnLinkCardData vlc) {
		mVtnLinkCardData = vlc;
	}

	public VtnLinkCardData getVtnLinkCardData() {
		return mVtnLinkCardData;
	}
}
