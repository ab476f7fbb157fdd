/*
 * A FrameLayout that keeps its height at 9/16 of its width by rewriting its own layout params
 * after each global layout. In landscape, when that height would be taller than the height in the
 * system display metrics, it takes that screen height instead, with a width of height*16/9.
 * Otherwise the width is set to match the parent. The fields mLastHt, mLastWt, dmH and dmW only
 * feed the debug log line.
 */
package com.jalnelin.base.mobile.v1.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelin.lib.VtnLog;

public class VtnVideoPlayerHld16x9 extends FrameLayout {

    private VtnVideoPlayerHld16x9 mView = null;
    private int mLastHt = 0;
    private int mLastWt = 0;
    private int dmH = 0;
    private int dmW = 0;

    private DisplayMetrics dm;
    private boolean mIsViewInLandscape = false;

    private long mPollMs =0;

    public VtnVideoPlayerHld16x9(Context context) {
        super(context);
        vtnRenderLayout(context);
    }

    public VtnVideoPlayerHld16x9(Context context, AttributeSet attrs) {
        super(context, attrs);
        vtnRenderLayout(context);
    }

    public VtnVideoPlayerHld16x9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vtnRenderLayout(context);
    }

    private void vtnRenderLayout(Context context) {
        mView = this;
        // The listener is never removed, so the sizing runs again after every global layout of the
        // tree, including the one that follows a rotation.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The view must already have layout params from its parent when the first layout
                // pass happens.
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                // Integer math truncates: a width of 1080 gives 1080*9/16 = 607.
                params.height = (mView.getWidth() * 9 / 16);
                mPollMs = System.currentTimeMillis() + 500;
                mIsViewInLandscape = false;
                if((mView.getResources() != null) &&
                   (mView.getResources().getConfiguration() != null) &&
                   (mView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
                    mIsViewInLandscape = true;
                }
                // The cap uses the metrics of the system resources, not this view's own resources.
                dm = Resources.getSystem().getDisplayMetrics();
                if((dm!=null) && (mIsViewInLandscape == true)){
                    if((dm.heightPixels > 0) && (dm.widthPixels > 0)){
                        dmH = dm.heightPixels;
                        dmW = dm.widthPixels;
                        // For example, on a 2340x1080 landscape screen with the view 2340 wide,
                        // 2340*9/16 = 1316 > 1080, so the height becomes 1080 and the width
                        // 1080*16/9 = 1920.
                        if(params.height > dm.heightPixels){
                            params.height = dm.heightPixels;
                            params.width = (dm.heightPixels * 16/9);
                        }
                    }
                }
                else {
                    // This branch runs when the view is not in landscape or the metrics are null.
                    // It resets any capped landscape width after a rotation back, while a
                    // landscape pass with zero-sized metrics changes neither width nor height cap.
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                mLastHt = params.height;
                // Read before the new params are applied, so this is the width this pass measured,
                // not the capped one.
                mLastWt = mView.getWidth();
                mView.setLayoutParams(params);
                VtnLog.d("VtnVideoPlayerHld16x9: " + params.width +"x"+ params.height + ", " + mView.getWidth() + "x" + mView.getHeight() + ", "+ mLastWt+"x"+mLastHt+", "+mIsViewInLandscape+", "+dmW+"x"+dmH);
            }
        });
    }
}
