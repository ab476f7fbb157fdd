/*
 * Language subtype of VtnBaseProfileObject with nothing beyond a pass-through constructor.
 */
package com.jalnelin.theme.app.venus.model.profile.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;

/**
 * Description: VtnProfileObjectLanguage class
 * 
 */
public class VtnProfileObjectLanguage extends VtnBaseProfileObject {

    /**
     * Inside this body, VtnUserData and VtnUserProfileWidget name the parameters, not the classes.
     */
    public VtnProfileObjectLanguage(VtnUserProfileWidget VtnUserProfileWidget, VtnUserData VtnUserData) {
        super(VtnUserProfileWidget, VtnUserData);
    }
}
