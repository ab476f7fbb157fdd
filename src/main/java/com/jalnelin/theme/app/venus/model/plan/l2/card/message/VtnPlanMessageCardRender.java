/*
 * Renders a plan message card by inflating the message layout and filling it from the
 * VtnMessageWidget carried by a VtnPlanObjectMessageCard. Child views are looked up into a
 * VtnPlanMessageCardVH that is kept as the root view's tag. Each wrapper is shown only when its
 * text is non-empty.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.card.VtnPlanL2CardVH;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectMessageCard;

public abstract class VtnPlanMessageCardRender extends VtnBaseCardRender {

    public VtnPlanMessageCardRender(Context context) {
        super(context);
    }

    @Override
    public View getCardView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing false uses the parent only for layout params, so the caller must attach the
        // returned view.
        View view = inflater.inflate(
                R.layout.vtn_plan_list_l2_tuple_layout_plan_message, parent, false);
        return view;
    }

    @Override
    public void renderCardView(View v, Object o) {
        // Items of any other type leave the view untouched.
        if (!(o instanceof VtnPlanObjectMessageCard)) {
            return;
        }
        VtnMessageWidget msgWidget = ((VtnPlanObjectMessageCard) o).getVtnMessageWidget();
        VtnPlanMessageCardVH vh = null;
        if (v.getTag() instanceof VtnPlanL2CardVH) {
            vh = (VtnPlanMessageCardVH) v.getTag();
        }
        // When no holder came from the tag, the four views are looked up and the new holder is
        // stored as the tag for later renders.
        if (null == vh) {
            vh = new VtnPlanMessageCardVH();
            vh.hld_title = v.findViewById(R.id.hld_title);
            vh.title = (TextView)v.findViewById(R.id.title);
            vh.hld_message = v.findViewById(R.id.hld_message);
            vh.message = (TextView)v.findViewById(R.id.message);
            v.setTag(vh);
        }

        // An empty title hides its wrapper, but the title text is still set while hidden.
        boolean hasMsgTitle = !(VtnUtils.isEmptyStr(msgWidget.getTitle()));
        vh.hld_title.setVisibility((hasMsgTitle) ? View.VISIBLE : View.GONE);
        vh.title.setText(VtnUtils.formatHTML(msgWidget.getTitle()));

        // The body follows the same show-or-hide rule as the title, but its text is formatted with
        // formatHTMLRaw instead of formatHTML.
        boolean hasMsgBody = !(VtnUtils.isEmptyStr(msgWidget.getMessage()));
        vh.hld_message.setVisibility((hasMsgBody) ? View.VISIBLE : View.GONE);
        vh.message.setText(VtnUtils.formatHTMLRaw(msgWidget.getMessage()));

    }
}
