/*
 * Renders the footer row of the plan list by inflating the footer layout and showing the listing
 * widget's plans consent text in a TextView whose links can be tapped. The row has its own touch
 * listener and no card click route.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.footer;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

import java.util.Map;

public class VtnPlanListL2FooterTupleRender extends VtnBaseTupleRender {

    public VtnPlanListL2FooterTupleRender(Context context) {
        super(context);
    }

    @Override
    public View getCardView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The list is passed only for layout params, because the caller adds the view as a footer
        // itself.
        View v = inflater.inflate(R.layout.vtn_plan_list_l2_tuple_layout_footer,
                parent, false);
        return v;
    }

    @Override
    public void renderCardView(View v, Object o) {
        // Only a VtnPlanListingWidget is rendered; any other object is ignored.
        if (!(o instanceof VtnPlanListingWidget)) {
            return;
        }

        VtnPlanListingWidget widget = (VtnPlanListingWidget) o;

        VtnPlanListL2FooterTupleVH vh = null;
        if (v.getTag() instanceof VtnPlanListL2FooterTupleVH) {
            vh = (VtnPlanListL2FooterTupleVH) v.getTag();
        }
        if (null == vh) {
            vh = new VtnPlanListL2FooterTupleVH();
            vh.message = (TextView) v.findViewById(R.id.message);
            v.setTag(vh);
        }

        // LinkMovementMethod lets link spans in the message text respond to taps.
        vh.message.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(vh.message, Linkify.ALL);
        vh.message.setText(VtnUtils.formatHTMLRaw(widget.getPlansConsentText()));

        // The root row gets a dummy click listener and a touch listener whose inner handler always
        // returns false.
        v.setOnClickListener(VtnUtils.getDummyOnClickListener());
        v.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        }));

    }

    @Override
    protected void fireOnVtnTupleCardClicked(View v, Object o, Map<String, String> params) {
        throw new AbstractMethodError();
    }
}
