/*
 * Holds the support page's views; hiding the form uses GONE, and a missing form view is ignored.
 */
package com.jalnelin.theme.app.venus.model.support;

import android.view.View;

public class BaseSupportActivityImplVH {
    public View vtn_support_info;
    public View vtn_support_form;

    public void toggleVtnSupportFormVisibility(boolean visibility) {
        if(vtn_support_form!=null) {
            vtn_support_form.setVisibility((visibility)?View.VISIBLE:View.GONE);
        }
    }
}
