/*
 * Lets a fragment ask its host to show or hide the support form.
 */
package com.jalnelin.theme.app.venus.model.support.callback;

public interface VtnSupportFormCallback {
    public void toggleVtnSupportFormVisibility(boolean visibility);
}
