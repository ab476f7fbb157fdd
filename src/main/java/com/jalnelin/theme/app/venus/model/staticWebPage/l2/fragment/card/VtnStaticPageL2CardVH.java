/*
 * Holds the message card's child views. VtnStaticPageL2CardRender fills it once per view and keeps
 * it as that view's tag.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.card;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class VtnStaticPageL2CardVH {
    public TextView title;
    public TextView message;
    public Button btn_action_primary;
    public View hld_title, hld_message, hld_btn_action_primary, hld_image;
    public ImageView image;
}
