/*
 * View holder for the profile header, with a text label and a back view; each profile frame holder
 * here embeds one.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.TextView;

/**
 * Description: VtnUserProfileV2HeaderVH class
 */
public class VtnUserProfileV2HeaderVH {

    public View hld_label_header_text;
    public TextView label_header_text;

    public View hld_btn_back;
}
