/*
 * Holds one frame view for each 16:9 card size from xs to xxl, plus a gl_xxl frame. It has plain
 * fields and no logic.
 */
package com.jalnelin.render.lib.hybrid.card.l1.r16x9;

import android.view.View;

public class VtnHybridCardL1r16x9VH {
    public View vtn_frame_hybrid_l1_16x9_xxl;
    public View vtn_frame_hybrid_l1_16x9_xl;
    public View vtn_frame_hybrid_l1_16x9_lg;
    public View vtn_frame_hybrid_l1_16x9_md;
    public View vtn_frame_hybrid_l1_16x9_sm;
    public View vtn_frame_hybrid_l1_16x9_xs;
    public View vtn_frame_hybrid_l1_16x9_gl_xxl;
}
