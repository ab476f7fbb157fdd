/*
 * Holds one frame view per horizontal 16:9 card size from xs to xxl, plus an xxl grid frame; all
 * fields start null.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r16x9;

import android.view.View;

public class VtnHybridCardL2r16x9VH {

    public View vtn_frame_hybrid_l2_16x9_xxl;
    public View vtn_frame_hybrid_l2_16x9_xl;
    public View vtn_frame_hybrid_l2_16x9_lg;
    public View vtn_frame_hybrid_l2_16x9_sm;
    public View vtn_frame_hybrid_l2_16x9_md;
    public View vtn_frame_hybrid_l2_16x9_xs;
    public View vtn_frame_hybrid_l2_16x9_gl_xxl;

}
