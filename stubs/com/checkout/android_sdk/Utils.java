// Stand-in for Checkout.com's Frames Utils (see PaymentForm).
package com.checkout.android_sdk;

public class Utils {
    public enum Environment { LIVE }
}
