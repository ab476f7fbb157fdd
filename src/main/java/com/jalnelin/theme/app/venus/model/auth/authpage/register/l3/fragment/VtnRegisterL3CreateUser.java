/*
 * Handles the server reply to a create-user request on the shared account form. It hides the
 * loader, shows an error page's message in the alert banner, and then hands the parsed page to the
 * subclass through processOnUserCreateResponse.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

public abstract class VtnRegisterL3CreateUser {
    private final Context mContext;
    private final VtnRegisterL3FragmentVH mVH;   
    public VtnRegisterL3CreateUser(Context ctx, VtnRegisterL3FragmentVH vh) {
        mContext = ctx;
        mVH = vh;
    }

    /**
     * A null context, a null payload or a missing response object returns early and leaves the
     * loader as it is.
     */
    public void handleOnUserCreateResponse(JSONObject jsonObject) {
        if(mContext == null) {return;}
        if (jsonObject == null) {return;}

        com.jalnelin.lib.VtnLog.trace(String.valueOf(jsonObject));

        JSONObject jsonViewResp = jsonObject.optJSONObject("response");
        if (jsonViewResp == null) {return;}

        com.jalnelin.base.v2.model.page.VtnPageData pageData = new com.jalnelin.base.v2.model.page.VtnPageData(jsonViewResp);

        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

        if (pageData.isErrorResponse()) {

            mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mFormAccountVH.form_alert_message.setText(pageData.getMessage());

        } else if (pageData.isSuccessResponse()) {
             
        }

        // Reached for error, success and any other parsed state alike, so the subclass also sees
        // error pages that were already shown in the banner.
        processOnUserCreateResponse(pageData);

    }

    protected abstract void processOnUserCreateResponse(VtnPageData pageData);

}
