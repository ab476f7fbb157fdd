/*
 * Wraps the user data for a navbar user-detail entry; the getter returns the reference passed to
 * the constructor.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;

public class VtnNavBarObjectUserDetail {

	private VtnUserData mVtnUserData;

	public VtnNavBarObjectUserDetail(VtnUserData ud) {
		mVtnUserData = ud;
	}

	public VtnUserData getUserData() {
		return mVtnUserData;
	}
}
