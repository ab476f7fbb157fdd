/*
 * Holds seven size-named views of a 1:1 level-three hybrid card: one for each size from xs to xxl,
 * plus a separate grid-listing xxl view. The fields start null and the class has no logic.
 */
package com.jalnelin.render.lib.hybrid.card.l3.r1x1;

import android.view.View;

public class VtnHybridCardL3r1x1VH {

    public View vtn_frame_hybrid_l3_1x1_xs;
    public View vtn_frame_hybrid_l3_1x1_sm;
    public View vtn_frame_hybrid_l3_1x1_md;
    public View vtn_frame_hybrid_l3_1x1_lg;
    public View vtn_frame_hybrid_l3_1x1_xl;
    public View vtn_frame_hybrid_l3_1x1_gl_xxl;
    public View vtn_frame_hybrid_l3_1x1_xxl;

    public VtnHybridCardL3r1x1VH() {}
}
