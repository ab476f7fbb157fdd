package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3UserCardVH;

/**
 * The V2 page's saved card views: the same holder as V3's.
 */
public class VtnPaymentV2UserCardVH extends VtnPaymentV3UserCardVH {
}
