/*
 * Holds public View references for the 1x1 hybrid card frames, one per size plus a grid xxl frame;
 * each field stays null until assigned.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r1x1;

import android.view.View;

public class VtnHybridCardL1r1x1VH {

    public View vtn_frame_hybrid_l1_1x1_xl;
    public View vtn_frame_hybrid_l1_1x1_lg;
    public View vtn_frame_hybrid_l1_1x1_sm;
    public View vtn_frame_hybrid_l1_1x1_xs;
    public View vtn_frame_hybrid_l1_1x1_xxl;
    public View vtn_frame_hybrid_l1_1x1_md;
    public View vtn_frame_hybrid_l1_1x1_gl_xxl;

    public VtnHybridCardL1r1x1VH() {}
}
