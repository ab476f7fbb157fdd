/*
 * Profile object for gift cards that adds no fields or behaviour; it only passes its inputs to
 * VtnBaseProfileObject.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;

/**
 * Description: VtnProfileObjectGiftCard class
 * 
 */
public class VtnProfileObjectGiftCard extends VtnBaseProfileObject {

    /**
     * Parameter names equal their type names, so inside the body they refer to the arguments, not
     * the classes.
     */
    public VtnProfileObjectGiftCard(VtnUserProfileWidget VtnUserProfileWidget, VtnUserData VtnUserData) {
        super(VtnUserProfileWidget, VtnUserData);
    }
}
