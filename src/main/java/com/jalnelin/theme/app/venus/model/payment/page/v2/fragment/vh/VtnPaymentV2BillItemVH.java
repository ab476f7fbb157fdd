package com.jalnelin.theme.app.venus.model.payment.page.v2.fragment.vh;

import com.jalnelin.theme.app.venus.model.payment.page.v3.fragment.vh.VtnPaymentV3BillItemVH;

/**
 * The V2 page's bill line item views: the same holder as V3's.
 */
public class VtnPaymentV2BillItemVH extends VtnPaymentV3BillItemVH {
}
