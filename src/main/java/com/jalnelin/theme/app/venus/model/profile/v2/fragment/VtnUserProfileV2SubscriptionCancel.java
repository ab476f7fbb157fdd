/*
 * Drives a cancel-subscription form. renderReasonList fills a radio group with one button per
 * reason from the profile widget and wires the submit button. It tracks the checked reason code
 * and whether that reason takes free text. On submit, isValidForm checks the choice and the text,
 * then the subclass's executeCancelSubscription receives the code and message.
 * handleOnCancelSubscriptionResponse parses the reply and hands success to
 * processOnCancelSubscription. cancelReasonCode and canInputBoxActive are shared by the radio
 * listeners, validation and submit.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalnelin.base.v2.model.node.subscription.VtnNodeCancelSubscriptionReasons;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.List;

import org.json.JSONObject;

abstract class VtnUserProfileV2SubscriptionCancel {

    private final Context mContext;
    private final VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    /**
     * Code of the checked reason, empty while none is picked; an empty value fails validation.
     */
    private String cancelReasonCode;
    /**
     * True when the checked reason takes input. It sets the text box's visibility and whether its
     * text is validated and sent.
     */
    private boolean canInputBoxActive;

    public VtnUserProfileV2SubscriptionCancel(Context context,
                                          VtnUserProfileV2FragmentVH vh,
                                          VtnUserProfileWidget vtnUserProfileWidget) {
        cancelReasonCode="";
        canInputBoxActive=false;
        mContext = context;
        mVH =vh;
        mVtnUserProfileWidget=vtnUserProfileWidget;
    }

    /**
     * Returns without changes when the view holder, context, widget or its reason list is missing.
     */
    public void renderReasonList() {

        if(mVH==null) {
            return;
        }

        if(mContext==null) {
            return;
        }

        if(mVtnUserProfileWidget==null) {
            return;
        }

        if(mVtnUserProfileWidget.getCancelSubscriptionReasonsList()==null) {
            return;
        }

        if(mVtnUserProfileWidget.getCancelSubscriptionReasonsList().size()<0) return;

        // The hint uses the same label that validation shows when required text is missing.
        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setHint(mVtnUserProfileWidget.labels().cancel_others_message);
        // When the list is rebuilt, no reason is checked, so the picked state is cleared.
        cancelReasonCode="";
        canInputBoxActive=false;
        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setVisibility(canInputBoxActive? View.VISIBLE:View.GONE);

        // Old buttons are removed so that repeated calls do not stack reason lists.
        mVH.mCancelSubscriptionFrameVH.cancel_reason_radio_group.removeAllViews();

        List<VtnNodeCancelSubscriptionReasons> mReasonList = mVtnUserProfileWidget.getCancelSubscriptionReasonsList();

        for (int i = 0; i < mReasonList.size(); i++) {
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setId(View.generateViewId()); // Generate a unique ID for each RadioButton
            radioButton.setText(mReasonList.get(i).getLabel());
            radioButton.setTextSize(14);
            radioButton.setTextColor(mContext.getResources().getColor(R.color.vtss_on_brand_emphasis_low));
            // The listener reads the reason from the list by this captured index when its button
            // is checked.
            final int finalI = i;
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the checked transition updates state; unchecking is ignored.
                    if(isChecked){
                        cancelReasonCode = mReasonList.get(finalI).getCode();
                        // A reason without input hides the box and makes it non-focusable. Any
                        // text already typed stays but is not sent on submit.
                        canInputBoxActive = mReasonList.get(finalI).getInput();
                        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setFocusable(canInputBoxActive);
                        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setFocusableInTouchMode(canInputBoxActive);
                        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setClickable(canInputBoxActive);
                        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setVisibility(canInputBoxActive? View.VISIBLE:View.GONE);
                    }
                }
            });
            mVH.mCancelSubscriptionFrameVH.cancel_reason_radio_group.addView(radioButton);
        }

        mVH.mCancelSubscriptionFrameVH.action_button.setText(mVtnUserProfileWidget.labels().submit);
        mVH.mCancelSubscriptionFrameVH.action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mCancelSubscriptionFrameVH.action_button.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Submits only when validation passes; on failure, isValidForm has already shown
                // the error banner.
                if( isValidForm() ) {
                    String mMessage = canInputBoxActive ? VtnUtils.normalizeText(mVH.mCancelSubscriptionFrameVH.input_cancel_reason.getText().toString()) : "";
                    executeCancelSubscription(cancelReasonCode, mMessage);
                }
                return false;
            }
        }));
    }

    private boolean isValidForm() {

        if(mVH==null) {
            return false;
        }

        if(mContext==null) {
            return false;
        }

        if(mVtnUserProfileWidget==null) {
            return false;
        }

        // Any earlier field error is cleared before rechecking, so a corrected form loses its old
        // marker.
        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setError(null);

        String mMessage = VtnUtils.normalizeText(mVH.mCancelSubscriptionFrameVH.input_cancel_reason.getText().toString());

        // A missing reason wins. With nothing checked and empty text, only cancel_error_message is
        // shown. With a checked input reason and blank text, cancel_others_message is shown both
        // as the field error and in the banner.
        String mErrorMessage = null;
        if(VtnUtils.isEmptyStr(cancelReasonCode)) {
            mErrorMessage = mVtnUserProfileWidget.labels().cancel_error_message;
        } else if(canInputBoxActive && VtnUtils.isEmptyStr(mMessage)) {
            mErrorMessage = mVtnUserProfileWidget.labels().cancel_others_message;
            mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setError(mErrorMessage);
        }

        if(mErrorMessage != null) {
            mVH.mCancelSubscriptionFrameVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mCancelSubscriptionFrameVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mCancelSubscriptionFrameVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mCancelSubscriptionFrameVH.form_alert_message.setText(mErrorMessage);
            return false;
        }
        // On success only the banner holder is hidden; form_alert_message keeps its last text
        // inside it.
        mVH.mCancelSubscriptionFrameVH.hld_form_alert_message.setVisibility(View.GONE);
        return true;
    }

    /**
     * The loader and button are restored first; missing response data then returns. An error response
     * shows a toast with the message, and a success response goes to processOnCancelSubscription.
     */
    public void handleOnCancelSubscriptionResponse(JSONObject response) {

        if(mContext==null) {
            return;
        }

        mVH.mCancelSubscriptionFrameVH.form_loader.setVisibility(View.GONE);
        mVH.mCancelSubscriptionFrameVH.hld_action_button.setVisibility(View.VISIBLE);

        if(response==null) {
            return;
        }

        VtnLog.trace(String.valueOf(response));

        JSONObject resObj=response.optJSONObject("response");
        if(resObj==null) {
            return;
        }

        VtnPageData vtnPageData=new VtnPageData(resObj);

        if(vtnPageData.isErrorResponse()) {
            Toast toast=Toast.makeText(mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } else if(vtnPageData.isSuccessResponse()) {
            processOnCancelSubscription(vtnPageData);
        }
    }

    /**
     * Unlike the language form, nothing here shows the loader or hides the button before this
     * call. The response handler still restores both.
     */
    public abstract void executeCancelSubscription(String reason_id, String message);
    /**
     * Called by handleOnCancelSubscriptionResponse for success replies.
     */
    protected abstract void processOnCancelSubscription(VtnPageData vtnPageData);
}
