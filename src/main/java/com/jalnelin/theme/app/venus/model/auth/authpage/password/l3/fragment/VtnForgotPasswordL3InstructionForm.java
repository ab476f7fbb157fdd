/*
 * Drives the instruction step of the password-reset flow, which has no input to validate.
 * triggerConfirmInstructionAction shows the loader, disables the button and calls the subclass's
 * executeConfirmInstructionAction. The subclass then passes the reply JSON to
 * handleOnConfirmInstructionResponse.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

abstract class VtnForgotPasswordL3InstructionForm {

    private final Context mContext;
    private final VtnForgotPasswordL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    public VtnForgotPasswordL3InstructionForm(Context context,
                                              VtnForgotPasswordL3FragmentVH vh,
                                              VtnHybridFormWidget hybridFormWidget) {
        mContext            = context;
        mVH                 = vh;
        mVtnHybridFormWidget       = hybridFormWidget;
    }

    /**
     * Unlike the other forms, this step does no validation before starting the request.
     */
    public void triggerConfirmInstructionAction(){
        mVH.mFormForgotInstructionVH.form_loader.setVisibility(View.VISIBLE);
        mVH.mFormForgotInstructionVH.btn_action_primary.setEnabled(false);
        executeConfirmInstructionAction();
    }

    public abstract void executeConfirmInstructionAction();

    /**
     * Button and loader are reset first, so a null root or a missing "response" also leaves the
     * button enabled.
     */
    public void handleOnConfirmInstructionResponse(JSONObject root) {
        if(mContext == null) {
            return;
        }

        mVH.mFormForgotInstructionVH.form_loader.setVisibility(View.GONE);
        mVH.mFormForgotInstructionVH.btn_action_primary.setEnabled(true);

        if (root == null) {
            return;
        }

        VtnLog.trace(String.valueOf(root));

        JSONObject response = root.optJSONObject("response");

        if (response == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(response);

        // Errors appear only as a short toast, not in the form's alert area. A success is handed
        // on at once, with no delay. Page data that is neither an error nor a success does nothing
        // beyond the reset already done.
        if (mVtnPageData.isErrorResponse()) {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (mVtnPageData.isSuccessResponse()) {
            processOnConfirmInstructionResponse(mVtnPageData);
        }
    }

    protected abstract void processOnConfirmInstructionResponse(VtnPageData forgotInstructionPageData);

}
