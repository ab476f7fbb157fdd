/*
 * Fragment that shows one banner ad slot. onAttach keeps the context and initializes a
 * VtnAdMobManager; onCreateView inflates a layout holding both an AdView and an AdManagerAdView,
 * and setupVtnLayout loads at most one of them and hides the other, or hides the whole root when
 * no ad source applies.
 */
package com.jalnelin.theme.app.venus.model.ad.admob.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.jalnelin.base.mobile.model.ad.admob.VtnAdMobManager;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.theme.app.venus.R;

public class VtnAdMobBannerFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected final Handler mHandler = new Handler();

    private Context   mContext  = null;
    private View      mRootView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // setupVtnLayout needs this; onAttach runs before onCreateView in the fragment lifecycle,
        // so it is set by then.
        mContext = context;

        VtnAdMobManager vtnAdMobManager = new VtnAdMobManager(mContext);
        vtnAdMobManager.initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no context after detaching.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending callback and message posted to mHandler once the view is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int vtnResourceId = R.layout.vtn_ad_content_admob_banner;
        mRootView = inflater.inflate(vtnResourceId, container, false);

        setupVtnLayout();

        return mRootView;
    }

    private void setupVtnLayout() {

        if(mRootView == null) {
            return;
        }

        // With no context no ad is loaded and both ad views stay as inflated.
        if(mContext == null) {
            return;
        }

        AdView adView = (AdView) mRootView.findViewById(R.id.adView);
        AdManagerAdView adManagerView  = (AdManagerAdView) mRootView.findViewById(R.id.adManagerView);

        VtnAdMobManager vtnAdMobManager = new VtnAdMobManager(mContext);

        // The ad manager path needs both the server config flag and the vtn_google_mobile_ads
        // resource; otherwise the plain banner is used when the manager reports ads enabled.
        if( (VtnBaseApiConfig.canShowGoogleMobileAdsYN(mContext) == true)
                && (mContext.getResources().getBoolean(R.bool.vtn_google_mobile_ads) == true) ) {
            vtnAdMobManager.loadGoogleMobileAds(adManagerView);
            adView.setVisibility((View.GONE));
        } else if(vtnAdMobManager.isAdEnabled() == true) {
            vtnAdMobManager.loadBannerAd(adView);
            adManagerView.setVisibility(View.GONE);
        } else {
            //Do not show AD Place Holder when no AD is available
            mRootView.setVisibility(View.GONE);
        }
    }
}
