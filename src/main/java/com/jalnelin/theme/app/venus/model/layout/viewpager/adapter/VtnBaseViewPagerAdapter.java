/*
 * Serves a list of VtnBaseViewPagerItem pages to a FragmentStatePagerAdapter. Each position gives
 * that item's fragment and its HTML-formatted title, and the page count is the list size.
 */
package com.jalnelin.theme.app.venus.model.layout.viewpager.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnelin.lib.VtnUtils;

import java.util.ArrayList;
import java.util.List;

public class VtnBaseViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<VtnBaseViewPagerItem> mItems = new ArrayList<>();
    private final Context mContext;

    public VtnBaseViewPagerAdapter(Context context, FragmentManager fm, List<VtnBaseViewPagerItem> tab_items) {
        super(fm);
        mContext = context;
        // A null list leaves the empty default, so the pager shows zero pages. A non-null list is
        // kept by reference, not copied.
        if(tab_items != null) {
            mItems = tab_items;
        }
    }


    @Override
    public Fragment getItem(int position) {
        return mItems.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return VtnUtils.formatHTML(mItems.get(position).getTitle());
    }

    /**
     * POSITION_NONE makes the pager treat every existing fragment as removed on
     * notifyDataSetChanged, so all pages are rebuilt.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
