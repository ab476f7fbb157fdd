/*
 * Inflates and fills a header row for a plan list. The row layout is inflated once, and its two
 * text views are cached in a holder stored as the view's tag. Each render then reads the plan
 * header of a listing widget into those views. A view whose tag is not that holder gets a fresh
 * lookup and a new holder, so a recycled row skips findViewById. A blank header string hides its
 * text view instead of leaving an empty gap.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.plan.header.VtnNodePlanHeader;
import com.jalnelin.base.v2.model.widget.data.plan.VtnPlanListingWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

import java.util.Map;

public class VtnPlanListL2HeaderTupleRender extends VtnBaseTupleRender {

    public VtnPlanListL2HeaderTupleRender(Context context) {
        super(context);
    }

    @Override
    public View getCardView(ViewGroup cardListView) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Passing false keeps the inflated row detached, so the list attaches it later, while the
        // parent still supplies layout params.
        return layoutInflater.inflate(R.layout.vtn_plan_list_l2_tuple_layout_header, cardListView, false);
    }

    @Override
    public void renderCardView(View cardView, Object object) {
        // Any other model type returns early and leaves the view untouched, including whatever it
        // showed before.
        if (!(object instanceof VtnPlanListingWidget)) {
            return;
        }

        VtnPlanListingWidget objVtnPlanListingWidget = (VtnPlanListingWidget) object;
        VtnPlanListL2HeaderTupleVH objVtnCardVH = null;
        if(cardView.getTag() instanceof VtnPlanListL2HeaderTupleVH) {
            objVtnCardVH = (VtnPlanListL2HeaderTupleVH)cardView.getTag();
        }
        // A missing or foreign tag means the row is new, so the views are looked up once and
        // cached on the view.
        if(objVtnCardVH == null) {
            objVtnCardVH = new VtnPlanListL2HeaderTupleVH();
            objVtnCardVH.title = (TextView) cardView.findViewById(R.id.title);
            objVtnCardVH.tag_line = (TextView) cardView.findViewById(R.id.tag_line);
            cardView.setTag(objVtnCardVH);
        }

        VtnNodePlanHeader objVtnNodePlanHeader = objVtnPlanListingWidget.getPlanHeaderDetails();

        // The header's title fills tag_line and its subtitle fills title. Each view is GONE when
        // its string is empty and VISIBLE otherwise, so the text is still set either way.
        objVtnCardVH.tag_line.setVisibility(VtnUtils.isEmptyStr(objVtnNodePlanHeader.getTitle()) ? View.GONE : View.VISIBLE);
        objVtnCardVH.tag_line.setText(VtnUtils.formatHTML(objVtnNodePlanHeader.getTitle()));
        objVtnCardVH.title.setVisibility(VtnUtils.isEmptyStr(objVtnNodePlanHeader.getSubtitle()) ? View.GONE : View.VISIBLE);
        objVtnCardVH.title.setText(VtnUtils.formatHTML(objVtnNodePlanHeader.getSubtitle()));

        View.OnClickListener eventClick = VtnUtils.getDummyOnClickListener();
        View.OnTouchListener eventTouch = VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        cardView.setOnClickListener(eventClick);
        cardView.setOnTouchListener(eventTouch);
    }

    protected void fireOnVtnTupleCardClicked(View tupleView, Object object, Map map) {
        throw new AbstractMethodError();
    }
}
