package com.jalnelin.theme.app.venus.model.widget.callback;

/**
 * Told by a VtnWidgetProvider when its widgets change.
 */
public interface VtnWidgetListener {
    void onWidgetsChanged();
}
