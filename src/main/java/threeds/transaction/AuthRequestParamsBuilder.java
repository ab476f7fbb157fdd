/*
 * Builds 3DS2 authentication request parameters from app, device and transaction data and two
 * public keys, following the Kotlin suspend-function calling convention.
 */
package threeds.transaction;

import com.stripe.android.stripe3ds2.transaction.AuthenticationRequestParameters;
import com.stripe.android.stripe3ds2.transaction.SdkTransactionId;

import java.security.PublicKey;

import kotlin.coroutines.Continuation;

public interface AuthRequestParamsBuilder {
  Object createAuthRequestParams(String sdkAppId, PublicKey sdkPublicKey, String deviceInfo, SdkTransactionId sdkTransactionId, PublicKey acsPublicKey, Continuation<? super AuthenticationRequestParameters> continuation);
}
