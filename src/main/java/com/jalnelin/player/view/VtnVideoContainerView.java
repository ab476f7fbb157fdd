/*
 * Forces a 16:9 box when the boolean resource vtn_player_wrap_in_16x9 is true. On each global
 * layout it sets its layout height to width*9/16, and it applies the params only when that height
 * or the layout width differs from the last applied pair. When the resource is false, no listener
 * is added and the view sizes like a plain FrameLayout.
 */
package com.jalnelin.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jalnelin.player.R;

import logging.Logger;

public final class VtnVideoContainerView extends FrameLayout {

    private VtnVideoContainerView selfView;

    /**
     * Last applied layout-param height and width, starting at 0, so the first pass that computes a
     * non-zero height always applies the params.
     */
    private int lastHeight = 0;
    private int lastWidth = 0;

    public VtnVideoContainerView(Context context) {
        super(context);
        this.setupAspectRatio(context);
    }

    public VtnVideoContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupAspectRatio(context);
    }

    public VtnVideoContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupAspectRatio(context);
    }

    private void setupAspectRatio(Context context) {

        boolean b = getResources().getBoolean(R.bool.vtn_player_wrap_in_16x9);
        if(b == false) {
            return;
        }

        VtnVideoContainerView _this = this;
        _this.selfView = this;

        final ViewTreeObserver observer = _this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        ViewGroup.LayoutParams params = _this.selfView.getLayoutParams();

                        // The multiply comes before the integer divide: a 1080px-wide view gives
                        // 1080*9/16 = 607.
                        params.height = _this.selfView.getWidth()*9/16;

                        // setLayoutParams triggers another layout and so another call here; this
                        // comparison stops that repeating once the values settle.
                        if((_this.lastHeight != params.height) ||
                                (_this.lastWidth != params.width)) {

                            _this.lastHeight = params.height;
                            _this.lastWidth = params.width;

                            _this.selfView.setLayoutParams(params);
                            Logger.error("VtnVideoContainerView: "+params.width+"x"+params.height+", "+ _this.selfView.getWidth()+"x"+ _this.selfView.getHeight() );
                        }

                    }
                }
        );

    }



}
