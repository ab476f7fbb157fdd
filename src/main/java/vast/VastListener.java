/*
 * Receives the result of a VAST load: either the parsed ads or an error.
 */
package vast;

import java.util.List;

import vast2.VastAd;

public interface VastListener {
    void onAdsLoaded(List<VastAd> ads);
    void onError(VastError error);
}
