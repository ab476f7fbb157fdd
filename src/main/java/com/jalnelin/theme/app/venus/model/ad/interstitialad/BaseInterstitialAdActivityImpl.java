/*
 * Shows a one-time interstitial ad over a blank page and then closes itself. On create it inflates
 * its layout and binds two views into a holder. It then asks the inherited AdMob manager to show
 * the ad, and finishes at once if no ad was shown. A touch on the content area, or the ad closing,
 * also ends the activity. Every composite-view hook returns null and restricted viewing is
 * refused.
 */
package com.jalnelin.theme.app.venus.model.ad.interstitialad;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.layout.list.activity.VtnAbstractBaseCompositeListActivity;

public class BaseInterstitialAdActivityImpl extends VtnAbstractBaseCompositeListActivity {

    private BaseInterstitialAdVH mVH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtn_activity_interstitial_ad_page);
        setupVtnLayout();
    }

    private void setupVtnLayout() {
        // The holder must be filled before the ad check, since that check returns false while mVH
        // is null and hides the message through it.
        mVH = new BaseInterstitialAdVH();
        mVH.hld_content = findViewById(R.id.hld_content);
        mVH.message = findViewById(R.id.message);
        // A false result here covers both a missing manager, activity or holder and the manager
        // declining to show the ad.
        if(checkAndShowOneTimeInterstitialAd() == false) {
            super.finish();
        }
        setupVtnListeners();
    }

    private void setupVtnListeners() {
        if (mVH == null) {
            return;
        }
        mVH.hld_content.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Tapping the content area ends the activity; the inner handler returns false, so it does
        // not report the touch as consumed to its wrapper.
        mVH.hld_content.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                BaseInterstitialAdActivityImpl.this.finish();
                return false;
            }
        }));
    }

    /**
     * Returns true only when the manager, mActivity and mVH are all set and the manager reports
     * that it showed the ad; on success the message view is hidden.
     */
    private boolean checkAndShowOneTimeInterstitialAd() {
        if (mVtnAdMobManager == null) {
            return false;
        }
        if (mActivity == null) {
            return false;
        }
        if (mVH == null) {
            return false;
        }
        if(mVtnAdMobManager.checkAndShowOneTimeInterstitialAd(getOnInterstitialAdCloseHandler(), mActivity)) {
            mVH.message.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Runs when the ad closes: it drops any queued handler work so only one finish is pending,
     * then finishes 100 ms later with the transition animation turned off.
     */
    public Runnable getOnInterstitialAdCloseHandler() {
        return new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseInterstitialAdActivityImpl.this.finish();
                        VtnAppAnimation.overridePendingTransition(mActivity);
                    }
                }, 100);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Transitions are suppressed on both resume and pause, so the ad page appears and leaves
        // without animation.
        VtnAppAnimation.overridePendingTransition(mActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VtnAppAnimation.overridePendingTransition(mActivity);
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View getVtnTopMenuView(ViewGroup parent) {
        return null;
    }

    @Override
    protected boolean canAllowRestrictedViewing() {
        return false;
    }
}
