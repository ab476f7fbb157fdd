// Stand-in for Stripe 3DS2's SDKRuntimeException (Stripe's SDK is not used, see com.stripe.android.Stripe).
package com.stripe.android.stripe3ds2.exceptions;

public class SDKRuntimeException extends RuntimeException {
}
