package app.vast;

import vast.VastError;

/**
 * Receives the result of an AdRequester: the first playable ad of the VAST response, or an error.
 */
public interface AdRequestListener {
    void onAdLoaded(VastAd vastAd);

    void onAdError(VastError error);
}
