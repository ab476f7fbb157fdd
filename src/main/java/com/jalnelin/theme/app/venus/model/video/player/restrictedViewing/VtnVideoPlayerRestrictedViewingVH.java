/*
 * Plain holder of the restricted-viewing panel's views; the manager's setupView sets the message,
 * both button labels and the secondary holder's visibility.
 */
package com.jalnelin.theme.app.venus.model.video.player.restrictedViewing;

import android.view.View;
import android.widget.TextView;

public class VtnVideoPlayerRestrictedViewingVH {
    public View  rootView;
    public View hld_message;
    public View hld_btn_primary;
    public View hld_btn_secondary;

    public TextView message;
    public TextView btn_primary;
    public TextView btn_secondary;

}
