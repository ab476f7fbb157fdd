/*
 * Holds a plain View reference for each of the six 3:4 frame size variants, xs through xxl.
 */
package com.jalnelin.render.lib.hybrid.card.l3.r3x4;

import android.view.View;

public class VtnHybridCardL3r3x4VH {

  public View vtn_frame_hybrid_l3_3x4_xl;

  public View vtn_frame_hybrid_l3_3x4_lg;

  public View vtn_frame_hybrid_l3_3x4_md;

  public View vtn_frame_hybrid_l3_3x4_sm;

  public View vtn_frame_hybrid_l3_3x4_xs;

  public View vtn_frame_hybrid_l3_3x4_xxl;
}
