/*
 * Renders a carousel widget into a ViewPager with a row of indicator dots, one dot per page.
 * getCardView inflates a container chosen by the widget's layout number and ratio. renderCards
 * then reuses or creates a view holder, clears the old dots and builds a new adapter. To build it,
 * getAdapter turns each card JSON into a page through the matching fragment factory and adds a dot
 * for each page. The last holder, adapter and pager are kept in fields, so dot colouring and
 * triggerAutoSwipe act on the most recently rendered widget. The page listener delays auto swipe
 * for 4 seconds after any page movement.
 */
package com.jalnelin.theme.app.venus.model.carousel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.carousel.adapter.VtnCarouselViewPagerAdapter;
import com.jalnelin.theme.app.venus.model.carousel.fragment.VtnVideoCarouselCardFragment;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment.VtnHybridCarouselCardL1r16x9Fragment;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l1.fragment.r3x4.VtnHybridCarouselCardL1r3x4Fragment;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l2.fragment.r16x9.VtnHybridCarouselCardL2r16x9Fragment;
import com.jalnelin.theme.app.venus.model.carousel.hybrid.l2.fragment.r3x4.VtnHybridCarouselCardL2r3x4Fragment;
import com.jalnelin.theme.app.venus.model.layout.viewpager.adapter.VtnBaseViewPagerItem;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnVideoCarouselRender {

    /**
     * Holder of the most recently rendered view. updateCarouselDotState reads its dots from this
     * field, not from a parameter.
     */
    private VtnVideoCarouselViewHolder mVtnVideoCarouselViewHolder;
    private final AppCompatActivity mAppCompatActivity;
    private final Context mContext;
    private VtnCarouselViewPagerAdapter mVtnCarouselViewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Time in milliseconds before which auto swipe is skipped. It starts at 0, so the first
     * trigger after a render is allowed.
     */
    private long mLastPageChanged = 0;

    public VtnVideoCarouselRender(AppCompatActivity appCompatActivity) {
        mAppCompatActivity = appCompatActivity;
        mContext = appCompatActivity;
    }

    public ViewGroup getCardView(ViewGroup containner) {
        return (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.vtn_widget_layout_carousel_video, containner, false);
    }

    /**
     * Layout 2 always picks its own 3:4 or 16:9 container. Any other layout number uses the 3:4
     * container when the widget ratio is 3:4. Otherwise it falls back to the default, so layout 1
     * at 16:9 gets vtn_widget_layout_carousel_video.
     */
    public ViewGroup getCardView(ViewGroup containner, VtnWidget vtnWidget) {
        int layoutType = vtnWidget.getLayout();
        if (layoutType == 2) {
            if (VtnUtilWidget.isCardRatio3x4(vtnWidget)) {
                return (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.vtn_widget_layout_carousel_l2_r3x4, containner, false);
            } else {
                return (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.vtn_widget_layout_carousel_l2_r16x9, containner, false);
            }
        } else if(VtnUtilWidget.isCardRatio3x4(vtnWidget)) {
            return (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.vtn_widget_layout_carousel_r3x4, containner, false);
        } else {
            return getCardView(containner);
        }
    }

    /**
     * Does nothing unless obj is a VtnWidget. The holder is cached as the view's tag, so a view
     * rendered a second time skips the findViewById lookups.
     */
    public void renderCards(ViewGroup view, Object obj) {
        if(obj instanceof VtnWidget) {
            VtnWidget vtnWidget = (VtnWidget) obj;
            // Reset here so that a view without a holder tag never picks up the holder from a
            // previous render.
            mVtnVideoCarouselViewHolder = null;
            if (view.getTag() instanceof VtnVideoCarouselViewHolder) {
                mVtnVideoCarouselViewHolder = ((VtnVideoCarouselViewHolder) view.getTag());
            }
            if (mVtnVideoCarouselViewHolder == null) {
                mVtnVideoCarouselViewHolder = new VtnVideoCarouselViewHolder();
                mVtnVideoCarouselViewHolder.vtn_viewpager = (ViewPager) view.findViewById(R.id.vtn_viewpager);
                mVtnVideoCarouselViewHolder.vtn_carousel_dots_hld = (ViewGroup) view.findViewById(R.id.vtn_carousel_dots_hld);
                view.setTag(mVtnVideoCarouselViewHolder);
            }

            // Dots must be cleared before getAdapter runs, because getAdapter appends one new dot
            // per page to this same holder.
            clearAllCarouselDots(mVtnVideoCarouselViewHolder);
            mViewPager = mVtnVideoCarouselViewHolder.vtn_viewpager;
            mViewPager.setAdapter(getAdapter(vtnWidget, mVtnVideoCarouselViewHolder));
            // Clearing all listeners first leaves only this render's listener on the pager, even
            // when the same view is rendered again.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(getPageChangeListener());
        }
    }

    /**
     * Builds the pages in card order. With a null card array, both the page list and the dot row
     * stay empty.
     */
    private PagerAdapter getAdapter(final VtnWidget vtnWidget, final VtnVideoCarouselViewHolder vtnCarouselViewHolder) {
        final JSONArray vtnWidgetGetCards = vtnWidget.getCards();
        int layoutType = vtnWidget.getLayout();
        final List<VtnBaseViewPagerItem> viewPagerItemList = new ArrayList<VtnBaseViewPagerItem>();
        if (vtnWidgetGetCards != null) {
            for (int vwgcIndx = 0; vwgcIndx < vtnWidgetGetCards.length(); vwgcIndx++) {
                // Reset on each pass, so a card that matches no factory, or whose factory returns
                // null, adds neither a page nor a dot.
                VtnBaseViewPagerItem vtnViewPagerItem = null;
                final JSONObject vwgcJsObj = vtnWidgetGetCards.optJSONObject(vwgcIndx);
                Object vtnCardDataObj = VtnCardData.getCardDataObj(vwgcJsObj);
                if (vtnCardDataObj != null) {
                    if (vtnCardDataObj instanceof VtnCarouselVideoCard) {
                        vtnViewPagerItem = VtnVideoCarouselCardFragment.getViewPagerItemInstance(vwgcJsObj);
                    }
                    // The fragment is chosen from the widget's layout number and the card's own
                    // ratio. For example, layout 2 with a 3:4 card uses the L2 3:4 fragment, and
                    // layout 1 with a 16:9 card uses the L1 16:9 fragment.
                    if (vtnCardDataObj instanceof VtnHybridCardData) {
                        VtnHybridCardData vtnHybridCardData = (VtnHybridCardData) vtnCardDataObj;
                        if (layoutType == 2) {
                            if(vtnHybridCardData.isCardRatio3x4()) {
                                vtnViewPagerItem = VtnHybridCarouselCardL2r3x4Fragment.getViewPagerItemInstance(vwgcJsObj);
                            } else {
                                vtnViewPagerItem = VtnHybridCarouselCardL2r16x9Fragment.getViewPagerItemInstance(vwgcJsObj);
                            }
                        } else {
                            if(vtnHybridCardData.isCardRatio3x4()) {
                                vtnViewPagerItem = VtnHybridCarouselCardL1r3x4Fragment.getViewPagerItemInstance(vwgcJsObj);
                            } else {
                                vtnViewPagerItem = VtnHybridCarouselCardL1r16x9Fragment.getViewPagerItemInstance(vwgcJsObj);
                            }
                        }
                    }
                    if (vtnViewPagerItem != null) {
                        viewPagerItemList.add(vtnViewPagerItem);
                        addNewCarouselDot(vtnCarouselViewHolder);
                    }
                }
            }
            // This test counts raw array entries, not pages. One card in the array loses its dot.
            // Two cards where one is skipped still leave a single dot.
            if (vtnWidgetGetCards.length() == 1) {
                clearAllCarouselDots(vtnCarouselViewHolder);
            }
        }
        // Marks dot 0 active to match the pager's first page. After the single-card clear the list
        // is null, so this colours nothing.
        updateCarouselDotState(0);
        // Kept in a field so that triggerAutoSwipe can drive this adapter later.
        mVtnCarouselViewPagerAdapter = new VtnCarouselViewPagerAdapter(mAppCompatActivity, mAppCompatActivity.getSupportFragmentManager(), viewPagerItemList);
        return mVtnCarouselViewPagerAdapter;
    }

    /**
     * The dot is inflated without attaching to the parent, then recorded in the list and added to
     * the row. The list is created lazily because clearAllCarouselDots sets it to null.
     */
    private void addNewCarouselDot(final VtnVideoCarouselViewHolder vtnCarouselViewHolder) {
        final VtnFontIcon vtn_carousel_dot_i = (VtnFontIcon) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.vtn_carousel_dot, vtnCarouselViewHolder.vtn_carousel_dots_hld, false);
        if (vtnCarouselViewHolder.mCarouselDotList == null) {
            vtnCarouselViewHolder.mCarouselDotList = new ArrayList<VtnFontIcon>();
        }
        vtnCarouselViewHolder.mCarouselDotList.add(vtn_carousel_dot_i);
        vtnCarouselViewHolder.vtn_carousel_dots_hld.addView(vtn_carousel_dot_i);
    }

    /**
     * Sets the list to null instead of emptying it, which is why the other dot methods check for
     * null.
     */
    private void clearAllCarouselDots(final VtnVideoCarouselViewHolder vtnCarouselViewHolder) {
        if (vtnCarouselViewHolder.mCarouselDotList != null) {
            vtnCarouselViewHolder.mCarouselDotList = null;
        }
        vtnCarouselViewHolder.vtn_carousel_dots_hld.removeAllViews();
    }

    /**
     * Colours the dot at the given index active and every other dot inactive. An index past the
     * last dot leaves all dots inactive.
     */
    private void updateCarouselDotState(final int viewPagerItemEnable) {
        if (mVtnVideoCarouselViewHolder != null && mVtnVideoCarouselViewHolder.mCarouselDotList != null) {
            for (int cdlIndx = 0; cdlIndx < mVtnVideoCarouselViewHolder.mCarouselDotList.size(); cdlIndx++) {
                VtnFontIcon vtnCarouselDot = mVtnVideoCarouselViewHolder.mCarouselDotList.get(cdlIndx);
                if (cdlIndx == viewPagerItemEnable) {
                    vtnCarouselDot.setTextColor(mContext.getResources().getColor(R.color.vtn_carousel_dot_active));
                } else {
                    vtnCarouselDot.setTextColor(mContext.getResources().getColor(R.color.vtn_carousel_dot_inactive));
                }
            }
        }
    }

    /**
     * Returns without acting until something has been rendered. It also waits until the 4 second
     * hold set by the page listener has passed.
     */
    public void triggerAutoSwipe() {
        if (mViewPager == null) {
            return;
        }
        if (mVtnCarouselViewPagerAdapter == null) {
            return;
        }
        if (mLastPageChanged > System.currentTimeMillis()) {
            return;
        }
        mVtnCarouselViewPagerAdapter.triggerAutoSwipe(mViewPager);
    }

    /**
     * Every callback, including each onPageScrolled frame, moves mLastPageChanged to now plus 4000
     * ms. For example, a scroll at t=10000 blocks auto swipe until t=14000.
     */
    private ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateLastPageChangedTime();
            }

            private void updateLastPageChangedTime() {
                mLastPageChanged = System.currentTimeMillis() + 4000;
            }

            @Override
            public void onPageSelected(int position) {
                updateLastPageChangedTime();
                // Keeps the active dot in step with the selected page index.
                updateCarouselDotState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updateLastPageChangedTime();
            }
        };
    }
}
