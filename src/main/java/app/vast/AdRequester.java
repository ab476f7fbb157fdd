package app.vast;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import vast.VastError;
import vast.VastListener;
import vast.VastLoader;
import vast.VastSettings;

/**
 * Requests one ad tag through VastLoader (which follows wrappers through vast2.VastParser) and
 * hands the first ad of the response to the listener.
 */
public class AdRequester implements VastListener {

    private final Context context;
    private final AdRequestListener listener;
    private final boolean childDirected;

    public AdRequester(Context context, AdRequestListener listener, boolean childDirected) {
        this.context = context;
        this.listener = listener;
        this.childDirected = childDirected;
    }

    public void requestAds(String url, VastSettings settings, HashMap<String, String> headers) {
        new VastLoader(context, url, settings, headers, this, childDirected);
    }

    @Override
    public void onAdsLoaded(List<vast2.VastAd> ads) {
        listener.onAdLoaded(new VastAd(ads.get(0)));
    }

    @Override
    public void onError(VastError error) {
        listener.onAdError(error);
    }
}
