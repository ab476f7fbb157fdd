/*
 * Pairs a profile widget with the user it shows and forwards URL and option-list lookups to the
 * widget, so every profile row subclass carries the same two values behind one set of getters.
 */
package com.jalnelin.theme.app.venus.model.profile.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;

/**
 * Description: VtnBaseProfileObject class
 * One row of the profile list: the profile widget and the user it shows.
 */
public class VtnBaseProfileObject {

    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData mVtnUserData;

    /**
     * Stores both references as given, with no checks, so either may be null.
     */
    public VtnBaseProfileObject(VtnUserProfileWidget VtnUserProfileWidget, VtnUserData VtnUserData) {
        mVtnUserProfileWidget = VtnUserProfileWidget;
        mVtnUserData = VtnUserData;
    }

    public VtnUserProfileWidget getVtnUserProfileWidget() {
        return mVtnUserProfileWidget;
    }

    public VtnUserData getVtnUserData() {
        return mVtnUserData;
    }

    /**
     * Each of these four lookups calls the widget directly, so a widget passed in as null makes
     * them throw NullPointerException.
     */
    public String getChangePasswordURL() {
        return mVtnUserProfileWidget.getChangePasswordURL();
    }

    public String getUpdateUserSettingsURL() {
        return mVtnUserProfileWidget.getUpdateUserSettingsURL();
    }

    public VtnNodeFilterGroup allLanguageList() {
        return mVtnUserProfileWidget.allLanguageList();
    }

    public VtnNodeFilterGroup allDownloadPreferenceList() {
        return mVtnUserProfileWidget.allDownloadPreferenceList();
    }
}
