/*
 * Holds one frame view per horizontal 1:1 card size from xs to xxl, plus an xxl grid frame; all
 * fields start null.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r1x1;

import android.view.View;

public  class VtnHybridCardL2r1x1VH  {

    public View vtn_frame_hybrid_l2_1x1_sm;
    public View vtn_frame_hybrid_l2_1x1_xs;
    public View vtn_frame_hybrid_l2_1x1_md;
    public View vtn_frame_hybrid_l2_1x1_lg;
    public View vtn_frame_hybrid_l2_1x1_xl;
    public View vtn_frame_hybrid_l2_1x1_xxl;
    public View vtn_frame_hybrid_l2_1x1_gl_xxl;
}
