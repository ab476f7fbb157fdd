/*
 * Runs a repeating five-second poll and binds a restricted-viewing panel whose buttons call back
 * into the subclass. start() posts the first poll, and each poll runs onVtnPollRequest() and then
 * reposts itself until destroy() empties the Handler queue. setupView() marks the manager active
 * and destroy() clears that flag, so isActive() does not tell whether polling is running.
 */
package com.jalnelin.theme.app.venus.model.video.player.restrictedViewing;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.base.v2.model.node.restrictedViewing.VtnNodeRestrictedViewing;
import com.jalnelin.lib.VtnUtils;

public abstract class VtnRestrictedViewingManager {

    private boolean mIsActive;
    /**
     * Bound to the Looper of the thread that constructs the manager, so every poll runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    public void destroy(){
        mIsActive = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isActive(){
       return mIsActive;
    }

    public void start() {
        reqPlayerPoll();
    }

    /**
     * Clearing the queue first leaves at most one poll pending, even when start() is called
     * repeatedly.
     */
    private void reqPlayerPoll() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            onVtnPollRequest();
            mHandler.removeCallbacksAndMessages(null);
            reqPlayerPoll();
        }, 5000);
    }

    public abstract void onVtnPollRequest();
    protected abstract void onVtnPrimaryButtonClicked();
    protected abstract void onVtnSecondaryButtonClicked();

    /**
     * Returns without changes if either argument is null; both action-button objects must be
     * non-null, because their labels are read directly.
     */
    public void setupView(VtnVideoPlayerRestrictedViewingVH vh, VtnNodeRestrictedViewing nodeRestrictedViewing){
        if(vh == null){
            return;
        }

        if(nodeRestrictedViewing == null){
            return;
        }

        mIsActive = true;

        vh.message.setText(VtnUtils.formatHTML(nodeRestrictedViewing.getMessage()));

        vh.btn_primary.setText(VtnUtils.formatHTML(nodeRestrictedViewing.getPrimaryActionButton().getLabel()));
        vh.btn_secondary.setText(VtnUtils.formatHTML(nodeRestrictedViewing.getSecondaryActionButton().getLabel()));
        // The secondary label is set even when its holder is hidden.
        vh.hld_btn_secondary.setVisibility((nodeRestrictedViewing.canShowSecondaryButtonYN())?View.VISIBLE:View.GONE);


        vh.btn_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        vh.btn_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onVtnPrimaryButtonClicked();
                return false;
            }
        }));

        vh.btn_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        vh.btn_secondary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onVtnSecondaryButtonClicked();
                return false;
            }
        }));

    }
}
