// Stand-in for Stripe 3DS2's AuthenticationRequestParameters (Stripe's SDK is not used, see
// com.stripe.android.Stripe); only named as a type.
package com.stripe.android.stripe3ds2.transaction;

public class AuthenticationRequestParameters {
}
