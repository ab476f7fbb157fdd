/*
 * Single-method callback interface that hands a VtnUserData object to whoever implements it.
 */
package com.jalnelin.theme.app.venus.model.profile.utils.callback;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;

public interface VtnUserProfileFetcherCallback {
    public void OnUserProfileData(VtnUserData vtnUserData);
}
