/*
 * Base ArrayAdapter for the nav drawer rows. getView gets a row view for the item from the
 * subclass, has the subclass bind the item into it, and returns that view. Items are kept as
 * Object, so the subclass methods receive them untyped.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the nav drawer list adapter: each row's view comes from getVtnCardView and is bound by
 * renderVtnCardView; addNewItems appends rows.
 */
public abstract class VtnBaseNavBarAdapter extends ArrayAdapter<Object> {

    protected Context mContext;

    public VtnBaseNavBarAdapter(Context context, int resource, List<?> items) {
        // The items are copied into a new list so later addAll calls grow the adapter's own list.
        super(context, resource, new ArrayList<Object>(items));
        mContext = context;
    }

    protected abstract View getVtnCardView(Object item, View convertView, ViewGroup parent);

    protected abstract void renderVtnCardView(Object item, View itemView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View itemView = getVtnCardView(item, convertView, parent);
        renderVtnCardView(item, itemView);
        return itemView;
    }

    public void addNewItems(List<?> items) {
        // ArrayAdapter's addAll refreshes the list by itself unless notify-on-change was turned
        // off.
        addAll(items);
    }
}
