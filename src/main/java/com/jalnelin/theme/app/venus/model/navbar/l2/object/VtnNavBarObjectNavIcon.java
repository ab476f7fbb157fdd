/*
 * Holds the navbar widget given at construction as the nav-icon entry of a navbar.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;

public class VtnNavBarObjectNavIcon {
	
	private VtnNavBarWidget mVtnNavBarWidget;
	
	public VtnNavBarObjectNavIcon(VtnNavBarWidget nb) {
		mVtnNavBarWidget = nb;
	}
}
