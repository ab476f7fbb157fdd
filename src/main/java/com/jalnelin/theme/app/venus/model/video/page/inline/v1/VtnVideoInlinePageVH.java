/*
 * Holds the three comment-related views that the activity looks up once and then toggles.
 */
package com.jalnelin.theme.app.venus.model.video.page.inline.v1;

import android.view.View;

public class VtnVideoInlinePageVH {
  public View vtn_page_comment_hld;
  public View vtn_comment_fab;
  public View vtn_comment_box_hld;
}
