package com.jalnelin.theme.app.venus.model.ad.admob.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.theme.app.venus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.InterstitialAdActivity;

/** The banner and interstitial places ask the ad service (a stand-in that fills nothing) and show no ad. */
@RunWith(RobolectricTestRunner.class)
public class VtnAdMobBannerFragmentTest {

    @Test
    public void bannerAsksForAnAdAndStaysEmpty() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VtnAdMobBannerFragment fragment = new VtnAdMobBannerFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();

        View root = fragment.getView();
        // The base config does not turn Ad Manager on, so the AdMob banner place is used.
        assertEquals(View.GONE, root.findViewById(R.id.adManagerView).getVisibility());
        ViewGroup banner = root.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());

        // The interstitial place has no ad to show, so its page closes at once.
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class).create().get().isFinishing());
    }
}
