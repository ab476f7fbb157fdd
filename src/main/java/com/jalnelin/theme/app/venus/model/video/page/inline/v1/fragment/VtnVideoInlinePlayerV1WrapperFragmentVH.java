/*
 * Plain holder for the wrapper fragment's views: banner and player frames, the player container,
 * the banner image, countdown rows and the two action buttons. The fragment's setupVtnLayout fills
 * the fields, and the fragment reads them directly.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VtnVideoInlinePlayerV1WrapperFragmentVH {
    public View vtn_banner_frame;
    public View vtn_player_frame;
    public View vtn_target_fragment;
    public ImageView image;

    /**
     * Hidden when the countdown finishes.
     */
    public View hld_timer;
    View hld_days;
    TextView days;
    TextView days_label;
    View days_divider;
    View hld_hours;
    TextView hours;
    TextView hours_label;
    View hours_divider;
    View hld_minutes;
    TextView minutes;
    TextView minutes_label;
    View minutes_divider;
    View hld_seconds;
    TextView seconds;


    View hld_action_buttons;
    View hld_btn_action_primary;
    TextView btn_action_primary;
    View hld_btn_action_divider;
    View hld_btn_action_secondary;
    TextView btn_action_secondary;


}
