// Stand-in for the Paytm payments SDK's PaytmOrder (see TransactionManager).
package com.paytm.pgsdk;

public class PaytmOrder {
    public PaytmOrder(String orderId, String merchantId, String transactionToken, String amount,
                      String callbackUrl) {
    }
}
