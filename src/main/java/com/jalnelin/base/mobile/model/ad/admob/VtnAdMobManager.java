/*
 * Wraps the Google Mobile Ads SDK: it initializes the SDK, loads banner and Ad Manager banner ads,
 * and loads and shows one interstitial, each gated by resource booleans. The interstitial, its
 * expiry time and its close callback are static, so all instances share them; the one-time flag
 * and the activity are per instance. Show, dismiss and failure events clear the ad, push the
 * expiry 60 s ahead and run the pending close callback once. Each request rebuilds the SDK-wide
 * request configuration.
 */
package com.jalnelin.base.mobile.model.ad.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalnelin.base.mobile.v1.R;

import java.util.ArrayList;
import java.util.List;

public class VtnAdMobManager {
    private final Context mContext;
    /**
     * Null when no ad is loaded or the last one was consumed; set only by the load callback.
     */
    private static InterstitialAd mInterstitialAd = null;
    /**
     * Epoch milliseconds. A show is allowed only when this is strictly before now, and the
     * starting value of 0 allows the first show at once.
     */
    private static long mInterstitialAdExpiryMs = 0;
    /**
     * Pending action for after the ad closes; it is cleared before it runs, so it runs at most
     * once.
     */
    private static Runnable mOnInterstitialAdClose = null;
    /**
     * Set true on show; nothing in this class sets it back to false.
     */
    private boolean mIsOneTimeInterstitialAdShown = false;
    /**
     * Set only by checkAndShowOneTimeInterstitialAd; until then checkAndShowInterstitialAd returns
     * false.
     */
    private Activity mActivity = null;

    public VtnAdMobManager(Context context) {
        mContext = context;
        initialize();
    }

    /**
     * The completion listener is empty, so nothing here waits for initialization to finish.
     */
    public void initialize() {
        if(!isAdEnabled()) {
            return;
        }

        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public boolean isAdEnabled() {
        return mContext.getResources().getBoolean(R.bool.vtn_ad_enabled);
    }

    /**
     * A separate flag; loadGoogleMobileAds checks this instead of isAdEnabled.
     */
    public boolean isGoogleMobileAdEnabled() {
        return mContext.getResources().getBoolean(R.bool.vtn_google_mobile_ads);
    }

    public void loadBannerAd(AdView adView) {
        if(!isAdEnabled()) {
            return;
        }
        if(adView == null) {
            return;
        }
        adView.loadAd(getAdRequest());
    }

    public void loadGoogleMobileAds(AdManagerAdView adView) {
        if(!isGoogleMobileAdEnabled()) {
            return;
        }
        if(adView == null) {
            return;
        }
        adView.loadAd(getAdManagerAdRequest());
    }

    /**
     * Skips the request while an ad is held and does not check isAdEnabled. Returns this so calls
     * can be chained.
     */
    public VtnAdMobManager loadInterstitialAd() {
        if(mInterstitialAd == null) {
            InterstitialAd.load(
                    mContext,
                    mContext.getString(R.string.interstitial_ad_unit_id),
                    getAdRequest(),
                    getInterstitialAdLoadCallback()
            );
        }
        return VtnAdMobManager.this;
    }

    public InterstitialAdLoadCallback getInterstitialAdLoadCallback() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // Attaches the full-screen callback now, so events from a later show reach the
                // handlers below.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(
                        getFullScreenContentCallback()
                );
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On a failed load, the pending close callback still runs, so the caller's flow
                // continues without an ad.
                mInterstitialAd = null;
                updateInterstitialAdExpiry();
                triggerInterstitialAdCloseEvent();
            }
        };
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                mInterstitialAd = null;
                updateInterstitialAdExpiry();
                triggerInterstitialAdCloseEvent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                mInterstitialAd = null;
                updateInterstitialAdExpiry();
                triggerInterstitialAdCloseEvent();
            }
        };
    }

    /**
     * Copies and clears the callback before running it, so a callback that registers a new one
     * through checkAndShowOneTimeInterstitialAd keeps it.
     */
    private static void triggerInterstitialAdCloseEvent() {
        Runnable onClose = mOnInterstitialAdClose;
        mOnInterstitialAdClose = null;
        if(onClose != null) {
            onClose.run();
        }
    }

    /**
     * Sets the SDK-wide configuration as a side effect, then returns a request with no extra
     * options.
     */
    private AdRequest getAdRequest() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("CFC6D85560F21A791E71E98C28A23CBA");
        testDeviceIds.add("226DB01BD7BB4640760074C51A405C70");
        testDeviceIds.add("D0FCF171879E7F7B988EB9A095C248B3");
        testDeviceIds.add("09533488A7E4A90C51D804BB400D4EE6");
        testDeviceIds.add("A56D8C0AAC180A572C2FF328894FB908");
        testDeviceIds.add("A400D1AFB3CC66B0D10DBDFE493329E8");

        RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
        configuration.setTestDeviceIds(testDeviceIds);

        // The tag is set only to TRUE; otherwise this fresh builder leaves it unset.
        if(isChildDirectedTreatment()) {
            configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }

        MobileAds.setRequestConfiguration(configuration.build());
        return new AdRequest.Builder().build();
    }

    private AdManagerAdRequest getAdManagerAdRequest() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("CFC6D85560F21A791E71E98C28A23CBA");
        testDeviceIds.add("226DB01BD7BB4640760074C51A405C70");
        testDeviceIds.add("D0FCF171879E7F7B988EB9A095C248B3");
        testDeviceIds.add("09533488A7E4A90C51D804BB400D4EE6");
        testDeviceIds.add("A56D8C0AAC180A572C2FF328894FB908");
        testDeviceIds.add("A400D1AFB3CC66B0D10DBDFE493329E8");

        RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
        configuration.setTestDeviceIds(testDeviceIds);

        if(isChildDirectedTreatment()) {
            configuration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }

        MobileAds.setRequestConfiguration(configuration.build());
        return new AdManagerAdRequest.Builder().build();
    }

    /**
     * Either resource flag being true is enough.
     */
    private boolean isChildDirectedTreatment() {
        return (
                mContext.getResources().getBoolean(R.bool.vtn_ad_child_directed_treatment)
                        || mContext.getResources().getBoolean(R.bool.vtn_child_directed_treatment_app)
        );
    }

    /**
     * Uses the same condition as the show path, but without the activity check.
     */
    public boolean canShowInterstitialAd() {
        if(!isAdEnabled()) {
            return false;
        }
        return (
                ( (mInterstitialAd != null) && (mInterstitialAdExpiryMs < System.currentTimeMillis()) )
        );
    }

    public boolean checkAndShowInterstitialAd() {
        if(!isAdEnabled()) {
            return false;
        }

        if(mActivity == null) {
            return false;
        }

        // Example: after an ad is dismissed at time T, the expiry is T+60000, so a call at T+30000
        // returns false and one after T+60000 can show.
        if(
                (mInterstitialAd != null)
                        && (mInterstitialAdExpiryMs < System.currentTimeMillis())
        ) {
            mIsOneTimeInterstitialAdShown = true;
            // The expiry moves before the show, while mInterstitialAd is still set, so repeat
            // calls during display return false.
            updateInterstitialAdExpiry();
            mInterstitialAd.show(mActivity);
            return true;
        }
        return false;
    }

    private void updateInterstitialAdExpiry() {
        // 60 * 1000 = 60000 ms, a one-minute gap between shows.
        mInterstitialAdExpiryMs = System.currentTimeMillis() + (60 * 1000);
    }

    public boolean isInterstitialAdLoaded() {
        return (mInterstitialAd != null);
    }

    /**
     * Stores the callback and activity even when it returns false. In that case the callback does
     * not run here; it waits for the next close event or failed load, so the caller must act on a
     * false result itself. A null activity returns false before anything is stored.
     */
    public boolean checkAndShowOneTimeInterstitialAd(Runnable afterAdClose, Activity activity) {
        if(activity == null) {
            return false;
        }

        mOnInterstitialAdClose = afterAdClose;
        mActivity = activity;

        // Once this instance has shown an ad, every later call returns false.
        if(mIsOneTimeInterstitialAdShown) {
            return false;
        }

        return checkAndShowInterstitialAd();
    }
}
