package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3FormCouponVH;

/**
 * The V2 page's coupon form views: the same holder as V3's.
 */
public class VtnPaymentV2FormCouponVH extends VtnPaymentV3FormCouponVH {
}
