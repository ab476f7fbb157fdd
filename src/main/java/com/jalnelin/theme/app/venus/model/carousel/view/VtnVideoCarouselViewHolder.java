package com.jalnelin.theme.app.venus.model.carousel.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.jalnelin.app.view.VtnFontIcon;

import java.util.List;

/**
 * Views of one carousel row: its pager, the holder of its page dots and the dots themselves.
 */
public class VtnVideoCarouselViewHolder {
    public ViewPager vtn_viewpager;
    public ViewGroup vtn_carousel_dots_hld;
    public List<VtnFontIcon> mCarouselDotList;
}
