package com.jalnelin.theme.app.venus.model.layout.list.adapter.base;

import android.view.View;

/**
 * Holder of one list row's views; the adapter shows its root view.
 */
public abstract class VtnBaseWidgetViewHolder {
    public abstract View getRootView();
}
