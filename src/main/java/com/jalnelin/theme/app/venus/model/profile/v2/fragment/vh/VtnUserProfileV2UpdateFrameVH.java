/*
 * View holder for the profile update form. It holds a profile image with a fallback and a change
 * action; nickname, username and last name fields; old, new and confirm password fields; an alert
 * message, an action button and a loader. Each field keeps four views: a holder, the EditText, a
 * label and help text. A binder can therefore show, hide or annotate one field without touching
 * the others.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description: VtnUserProfileV2UpdateFrameVH
 */
public class VtnUserProfileV2UpdateFrameVH {

    public View root;

    public View hld_overlay_profile_image;
    /**
     * This ImageView is separate from profile_image; VtnUserProfileV2PageVH has an overlay image
     * with the same name.
     */
    public ImageView overlay_profile_image;

    public View hld_profile_image;
    public ImageView profile_image;
    public View hld_profile_image_fallback;
    public View hld_action_change_profile_img;
    public TextView label_change_profile_img;

    public View hld_section_title;
    public TextView label_section_title;

    public View hld_input_nickname;
    public EditText input_nickname;
    public TextView label_nickname;
    public TextView help_text_nickname;

    public View hld_input_username;
    public EditText input_username;
    public TextView label_username;
    public TextView help_text_username;

    public View hld_input_last_name;
    public EditText input_last_name;
    public TextView label_last_name;
    public TextView help_text_last_name;

    /**
     * The three password fields follow the same four-view pattern as the name fields above.
     */
    public View hld_input_old_password;
    public EditText input_old_password;
    public TextView label_old_password;
    public TextView help_text_old_password;

    public View hld_input_new_password;
    public EditText input_new_password;
    public TextView label_new_password;
    public TextView help_text_new_password;

    public View hld_input_confirm_password;
    public EditText input_confirm_password;
    public TextView label_confirm_password;
    public TextView help_text_confirm_password;

    public View hld_form_alert_message;
    public TextView form_alert_message;

    public View hld_action_button;
    public Button action_button;

    public View form_loader;

    public VtnUserProfileV2HeaderVH mHeaderVH = new VtnUserProfileV2HeaderVH();
}
