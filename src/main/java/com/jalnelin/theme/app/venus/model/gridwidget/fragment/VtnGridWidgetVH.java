/*
 * Plain holder of two TextView fields, with no logic of its own.
 */
package com.jalnelin.theme.app.venus.model.gridwidget.fragment;

import android.widget.TextView;

class VtnGridWidgetVH {
    public TextView vtn_no_data_title;
    public TextView vtn_no_data_message;
}
