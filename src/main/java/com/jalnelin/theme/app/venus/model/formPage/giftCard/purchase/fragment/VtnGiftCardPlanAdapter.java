/*
 * Adapts a string array of gift plan options for an adapter view: the count and the items come
 * straight from the array. Each row shows one option text from a freshly inflated line item.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.purchase.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;

public  class VtnGiftCardPlanAdapter extends BaseAdapter {

    /**
     * Public and not copied, so changes to the caller's array show up in getCount and getView.
     */
    public String[] mOptions;
    private Context mContext;

    public VtnGiftCardPlanAdapter(String[] options, Context mContext) {
        this.mOptions = options;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mOptions.length;
    }

    @Override
    public Object getItem(int position) {
        return mOptions[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the array order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; every call inflates a new line item.
        View view = View.inflate(mContext, R.layout.vtn_choose_gift_plan_line_item, null);
        TextView plan_spinner_text = (TextView) view.findViewById(R.id.plan_spinner_text);
        plan_spinner_text.setText(mOptions[position]);
        // The returned view is the TextView found inside the inflated item, not the item's root.
        return plan_spinner_text;
    }
}
