/*
 * View holder for the language update form: a GridLayout for the language options, an action
 * button, a loader and an embedded header holder.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

/**
 * Description: VtnUserProfileV2LanguageUpdateFrameVH
 */
public class VtnUserProfileV2LanguageUpdateFrameVH {

    public View root;

    public View hld_form_item_list_language;
    public GridLayout vtn_options_grid_layout;

    public View hld_action_button;
    public Button action_button;

    public View form_loader;

    public VtnUserProfileV2HeaderVH mHeaderVH = new VtnUserProfileV2HeaderVH();
}
