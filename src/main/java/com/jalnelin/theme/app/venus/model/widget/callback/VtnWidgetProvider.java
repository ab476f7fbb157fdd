package com.jalnelin.theme.app.venus.model.widget.callback;

import org.json.JSONArray;

/**
 * Implemented by the page activities: gives the fragments the widgets of the page and tells the
 * registered listeners when they change (a new page appended, a refresh).
 */
public interface VtnWidgetProvider {
    JSONArray getWidgets();

    void addVtnWidgetListener(VtnWidgetListener listener);

    void removeVtnWidgetListener(VtnWidgetListener listener);
}
