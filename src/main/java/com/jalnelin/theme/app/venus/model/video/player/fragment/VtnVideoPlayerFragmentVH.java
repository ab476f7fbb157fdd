/*
 * Holds the player screen's header views and creates the restricted-viewing and controls
 * sub-holders at construction, so those two fields are never null even before any view is bound to
 * them.
 */
package com.jalnelin.theme.app.venus.model.video.player.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.video.player.fragment.vh.VtnVideoPlayerControlsVH;
import com.jalnelin.theme.app.venus.model.video.player.restrictedViewing.VtnVideoPlayerRestrictedViewingVH;

class VtnVideoPlayerFragmentVH {
    View mBackBtn, mHeadNav;
    TextView mPlayerTitleView;
    View mPlayerHeaderContentView;

    public VtnVideoPlayerRestrictedViewingVH mRestrictedViewing = new VtnVideoPlayerRestrictedViewingVH();
    VtnVideoPlayerControlsVH mControl = new VtnVideoPlayerControlsVH();

}
