/*
 * Holds public View references for the 2x3 hybrid card frames, one per size plus a grid xxl frame;
 * each field stays null until assigned.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r2x3;

import android.view.View;

public class VtnHybridCardL1r2x3VH {

    public View vtn_frame_hybrid_l1_2x3_xl;
    public View vtn_frame_hybrid_l1_2x3_lg;
    public View vtn_frame_hybrid_l1_2x3_sm;
    public View vtn_frame_hybrid_l1_2x3_xs;
    public View vtn_frame_hybrid_l1_2x3_xxl;
    public View vtn_frame_hybrid_l1_2x3_md;
    public View vtn_frame_hybrid_l1_2x3_gl_xxl;

    public VtnHybridCardL1r2x3VH() {}
}
