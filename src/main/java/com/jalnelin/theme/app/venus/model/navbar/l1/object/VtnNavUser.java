package com.jalnelin.theme.app.venus.model.navbar.l1.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;

/**
 * The nav drawer's user row: the signed-in user's details from the nav bar widget.
 */
public class VtnNavUser {

	private VtnUserData mVtnUserData;

	public VtnNavUser(VtnUserData ud) {
		mVtnUserData = ud;
	}

	public VtnUserData getUserData() {
		return mVtnUserData;
	}
}
