/*
 * Feeds a spinner from a string array, one text row per entry, inflating a new layout for every
 * row rather than reusing convertView. Drop-down rows are shaded by comparing each row's position
 * with a static selected index held on VtnCompositeListHybridTabL1Render, so the selected row gets
 * one surface colour and every other row gets the second colour.
 */
package com.jalnelin.theme.app.venus.model.hybrid.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.hybrid.tab.VtnCompositeListHybridTabL1Render;

public class VtnHybridTabAdapter extends BaseAdapter {

    /**
     * Public and read directly by getCount, getItem and both view methods, so the array must be
     * non-null and every position passed in must be within its length.
     */
    public String mMenuItems[];
    private Context mContext;

    public VtnHybridTabAdapter(String menuItems[], Context context) {
        mMenuItems = menuItems;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mMenuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change if the array order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = View.inflate(mContext, R.layout.vtn_hybrid_tab_spinner_text, null);

        TextView text = (TextView) rootView.findViewById(R.id.tab_spinner_text);
        text.setText(mMenuItems[position]);
        // Only the inner TextView is returned here, whereas getDropDownView returns the inflated
        // root.
        return text;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View rootView = View.inflate(mContext, R.layout.vtn_hybrid_tab_spinner_text, null);
        TextView text = (TextView) rootView.findViewById(R.id.tab_spinner_text);
        text.setText(mMenuItems[position]);

        // The static index is read each time a drop-down row is built, so the highlight follows
        // whatever value the renderer last stored.
        if(VtnCompositeListHybridTabL1Render.posOfItemSpinnerSelected == position){
            text.setBackgroundColor(mContext.getResources().getColor(R.color.vtss_surface_secondary));
        } else {
            text.setBackgroundColor(mContext.getResources().getColor(R.color.vtss_surface_secondary_op50));
        }
        return rootView;
    }
}
