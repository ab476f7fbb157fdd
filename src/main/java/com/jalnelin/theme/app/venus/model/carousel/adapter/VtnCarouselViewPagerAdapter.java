package com.jalnelin.theme.app.venus.model.carousel.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerAdapter;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;

import java.util.List;

/**
 * The carousel's pages; triggerAutoSwipe moves the pager to the next page, from the last back to
 * the first.
 */
public class VtnCarouselViewPagerAdapter extends VtnBaseViewPagerAdapter {

    public VtnCarouselViewPagerAdapter(Context context, FragmentManager fm, List<VtnBaseViewPagerItem> items) {
        super(context, fm, items);
    }

    public void triggerAutoSwipe(ViewPager viewPager) {
        int count = getCount();
        if (count > 1) {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
        }
    }
}
