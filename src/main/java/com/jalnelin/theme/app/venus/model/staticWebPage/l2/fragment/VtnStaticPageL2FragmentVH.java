/*
 * Holds the views that setupVtnLayout looks up once, so later methods reach them directly; a field
 * stays null if its id is missing from the layout.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class VtnStaticPageL2FragmentVH {
    ListView listView;

    View hld_main_frame;
    View hld_success_frame;
    View hld_btn_action_primary;
    Button btn_action_primary;

    View hld_loader;

    View hld_form_title;
    TextView label_form_title;

}
