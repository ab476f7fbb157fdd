package com.jalnelin.theme.app.venus.model.video.live.comment.callback;

/**
 * The page hosting a live comment box: shows, hides and enables the box.
 */
public interface VtnCommentBoxCallback {
    void updateVtnCommentBoxUI();

    void setEnabledVtnCommentBox(boolean enable);

    void toggleVtnCommentBoxVisibility(boolean isShowComment);

    void toggleVtnMinimalUIForCommentBox(boolean showMinimalUI);
}
