/*
 * Holds public View references, one per 3x4 frame size plus a separate grid xxl frame; the class
 * has no behaviour of its own.
 */
package com.jalnelin.render.lib.hybrid.card.l2.r3x4;

import android.view.View;

public class VtnHybridCardL2r3x4VH {

  public View vtn_frame_hybrid_l2_3x4_xxl;
  public View vtn_frame_hybrid_l2_3x4_gl_xxl;
  public View vtn_frame_hybrid_l2_3x4_xl;
  public View vtn_frame_hybrid_l2_3x4_lg;
  public View vtn_frame_hybrid_l2_3x4_md;
  public View vtn_frame_hybrid_l2_3x4_sm;
  public View vtn_frame_hybrid_l2_3x4_xs;
}
