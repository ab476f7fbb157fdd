/*
 * Holds one view for each of six card sizes, xs to xxl, of a 16:9 level-three hybrid card. The
 * fields start null and the class has no logic.
 */
package com.jalnelin.render.lib.hybrid.card.l3.r16x9;

import android.view.View;

public class VtnHybridCardL3r16x9VH {

    public View vtn_frame_hybrid_l3_16x9_xs;
    public View vtn_frame_hybrid_l3_16x9_sm;
    public View vtn_frame_hybrid_l3_16x9_md;
    public View vtn_frame_hybrid_l3_16x9_lg;
    public View vtn_frame_hybrid_l3_16x9_xl;
    public View vtn_frame_hybrid_l3_16x9_xxl;

    public VtnHybridCardL3r16x9VH() {}
}
