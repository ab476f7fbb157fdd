/*
 * Fetches configuration for a directory server by ID and certificate as a Kotlin suspend function.
 */
package threeds.transaction;

import com.stripe.android.stripe3ds2.exceptions.SDKRuntimeException;

import kotlin.coroutines.Continuation;

public interface ConfigFetcher {
  Object fetchConfig(String directoryServerId,
                     String directoryServerCertificate,
                     Continuation<? super StreamInfo> continuation) throws SDKRuntimeException;
}
