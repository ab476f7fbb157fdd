/*
 * View holder for a profile page frame that shows its content in a ListView under an embedded
 * header.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh;

import android.view.View;
import android.widget.ListView;

/**
 * Description: VtnUserProfileV2PageFrameVH
 */
public class VtnUserProfileV2PageFrameVH {

    public View root;
    public ListView listview;

    public VtnUserProfileV2HeaderVH mHeaderVH = new VtnUserProfileV2HeaderVH();

}
