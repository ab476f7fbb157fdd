/*
 * Holds the support page views that VtnSupportInfoFragment looks up once in setupVtnLayout.
 */
package com.jalnelin.theme.app.venus.model.support.fragment.info;

import android.view.ViewGroup;
import android.widget.TextView;

public class VtnSupportInfoFragmentVH {

    public TextView btn_send_feedback;
    public ViewGroup vtn_support_info_hld;
    public TextView title;

}
