package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.widget.data.navbar.VtnNavBarWidget;

/**
 * The nav bar list's app logo row: the logo comes from the nav bar widget.
 */
public class VtnNavBarObjectAppLogo {

	private VtnNavBarWidget mVtnNavBarWidget;

	public VtnNavBarObjectAppLogo(VtnNavBarWidget widget) {
		mVtnNavBarWidget = widget;
	}

	public VtnNavBarWidget getVtnNavBarWidget() {
		return mVtnNavBarWidget;
	}
}
