/*
 * Purchases subtype of VtnBaseProfileObject; it adds no members of its own.
 */
package com.jalnelin.theme.app.venus.model.profile.object;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;

/**
 * Description: VtnProfileObjectPurchases class
 * 
 */
public class VtnProfileObjectPurchases extends VtnBaseProfileObject {

    /**
     * In this body the names resolve to the parameters first, since variables obscure same-named
     * types.
     */
    public VtnProfileObjectPurchases(VtnUserProfileWidget VtnUserProfileWidget, VtnUserData VtnUserData) {
        super(VtnUserProfileWidget, VtnUserData);
    }
}
