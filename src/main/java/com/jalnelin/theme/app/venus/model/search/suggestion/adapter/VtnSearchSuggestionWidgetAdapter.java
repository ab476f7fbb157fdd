/*
 * Shows search suggestion strings, one simple_list_item_1 row each, rendered as formatted HTML. A
 * tap sends the row's string to the subclass's onVtnCardClicked as the data item, with a null map.
 */
package com.jalnelin.theme.app.venus.model.search.suggestion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalnelin.lib.VtnUtils;

import java.util.List;
import java.util.Map;

/**
 * Search suggestion list: one text row per suggestion; a tap hands the suggestion to onVtnCardClicked.
 */
public abstract class VtnSearchSuggestionWidgetAdapter extends ArrayAdapter<String> {

    public VtnSearchSuggestionWidgetAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    public void reloadWidgetItems(List<String> items) {
        // Notification is turned off so clear and addAll do not each redraw the list. The single
        // notifyDataSetChanged afterwards refreshes once and, in ArrayAdapter, turns automatic
        // notification back on.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast below relies on simple_list_item_1 giving a TextView. The listener is set again
        // on every bind so a recycled row reports its current item.
        View view = super.getView(position, convertView, parent);
        final String item = getItem(position);
        ((android.widget.TextView) view).setText(VtnUtils.formatHTML(item));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVtnCardClicked(v, item, null);
            }
        });
        return view;
    }

    protected abstract void onVtnCardClicked(View v, Object dataItem, Map<String, String> item);
}
