package com.jalnelin.theme.app.venus.model.layout.viewpager.adapter;

import androidx.fragment.app.Fragment;

/**
 * One page of a view pager: its title and its fragment.
 */
public class VtnBaseViewPagerItem {

    private String mTitle;
    private Fragment mFragment;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
}
