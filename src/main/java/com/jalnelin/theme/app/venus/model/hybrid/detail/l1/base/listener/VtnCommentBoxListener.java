/*
 * Declares the two callbacks for rendering and refreshing a comment box UI.
 */
package com.jalnelin.theme.app.venus.model.hybrid.detail.l1.base.listener;

public interface VtnCommentBoxListener {

    void renderCommentBoxUI();
    void refreshCommentBoxUI();

}
