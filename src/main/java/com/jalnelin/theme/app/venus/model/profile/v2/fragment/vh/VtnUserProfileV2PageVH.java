/*
 * View holder for the outer profile page: a masked background, a content area and an overlay
 * profile image; unlike the frame holders it has no header.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.ImageView;

/**
 * Description: VtnUserProfileV2PageVH
 */
public class VtnUserProfileV2PageVH {

    public View hld_page_background;
    public View mask_page_background;

    public View hld_page_content;

    public View hld_overlay_profile_image;
    public ImageView overlay_profile_image;
}
