/*
 * Package-private holder of three public view references, each null until assigned.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.inline.v1;

import android.view.View;

class VtnVideoInlinePipPageVH {

    public View vtn_comment_box_hld;
    public View vtn_page_comment_hld;
    public View vtn_comment_fab;
}
