/*
 * Bundles the view holders for the profile screen's frames: page, profile content, profile update,
 * language update, billing details, payment mode and subscription cancel, plus a loader view. The
 * language update and subscription cancel helpers reach their widgets through these sub-holders.
 * The constructor creates all seven sub-holders up front, so callers can assign views into them
 * without null checks.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.view.View;

import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2CancelSubscriptionFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2LanguageUpdateFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2PageFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2PageVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdateFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdatePaymentDetailsVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdatePaymentModeVH;

class VtnUserProfileV2FragmentVH {
    public View hld_loader;
    public VtnUserProfileV2PageVH mPageVH;
    public VtnUserProfileV2PageFrameVH mProfileContentVH;
    public VtnUserProfileV2UpdateFrameVH mProfileUpdateFrameVH;
    public VtnUserProfileV2LanguageUpdateFrameVH mLanguageUpdateFrameVH;
    public VtnUserProfileV2UpdatePaymentDetailsVH mBillingModeUpdateFrameVH;
    public VtnUserProfileV2UpdatePaymentModeVH mPaymentModeUpdateFrameVH;
    public VtnUserProfileV2CancelSubscriptionFrameVH mCancelSubscriptionFrameVH;

    /**
     * This constructor is package-private, so only code in this package builds the holder.
     * hld_loader is not set here and stays null until assigned.
     */
    VtnUserProfileV2FragmentVH() {
        mPageVH=new VtnUserProfileV2PageVH();
        mProfileContentVH=new VtnUserProfileV2PageFrameVH();
        mProfileUpdateFrameVH=new VtnUserProfileV2UpdateFrameVH();
        mLanguageUpdateFrameVH=new VtnUserProfileV2LanguageUpdateFrameVH();
        mBillingModeUpdateFrameVH=new VtnUserProfileV2UpdatePaymentDetailsVH();
        mPaymentModeUpdateFrameVH=new VtnUserProfileV2UpdatePaymentModeVH();
        mCancelSubscriptionFrameVH=new VtnUserProfileV2CancelSubscriptionFrameVH();
    }
}
