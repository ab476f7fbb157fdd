/*
 * Renders a plan bundle card from the VtnHybridBaseWidget in a
 * VtnPlanObjectHybridHorizontalListing: a header title, a primary action button and a nested
 * hybrid card list. renderCardView fills the header and the button, then hands the inner frame to
 * renderHybridCard, which delegates the drawing to a VtnCompositeListHybridCardL1TupleRender. The
 * button's touch handler and the nested cards' clicks both end in this render's
 * fireOnVtnCardClicked, so one click path serves the whole card.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card.planBundle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.card.l1.tuple.VtnCompositeListHybridCardL1TupleRender;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.card.VtnPlanL2CardVH;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectHybridHorizontalListing;

import java.util.Map;

public abstract class VtnPlanBundleCardRender extends VtnBaseCardRender {

    public VtnPlanBundleCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(
                R.layout.vtn_plan_list_l2_tuple_layout_plan_bundle, parent, false);
        return view;
    }

    @Override
    public void renderCardView(final View v, Object o) {
        // Anything but a horizontal listing object is ignored.
        if (!(o instanceof VtnPlanObjectHybridHorizontalListing)) {
            return;
        }
        final VtnHybridBaseWidget mVtnHybridBaseWidget =
                ((VtnPlanObjectHybridHorizontalListing) o).getVtnHybridBaseWidget();

        VtnPlanBundleCardVH vh = null;
        if (v.getTag() instanceof VtnPlanL2CardVH) {
            vh = (VtnPlanBundleCardVH) v.getTag();
        }
        // Without a holder from the tag, the five views are looked up once and the holder is
        // stored as the tag.
        if (null == vh) {
            vh = new VtnPlanBundleCardVH();
            vh.hld_header_title = v.findViewById(R.id.hld_header_title);
            vh.header_title = (TextView) v.findViewById(R.id.header_title);
            vh.hld_frame_layout_hybrid_card = v.findViewById(R.id.hld_frame_layout_hybrid_card);
            vh.hld_btn_action_primary = v.findViewById(R.id.hld_btn_action_primary);
            vh.btn_action_primary = (Button) v.findViewById(R.id.btn_action_primary);
            v.setTag(vh);
        }

        boolean hasHeaderTitle = !(VtnUtils.isEmptyStr(mVtnHybridBaseWidget.getTitle()));
        vh.hld_header_title.setVisibility((hasHeaderTitle) ? View.VISIBLE : View.GONE);
        vh.header_title.setText(VtnUtils.formatHTML(mVtnHybridBaseWidget.getTitle()));

        // The widget's primary-button metadata decides whether the button shows, but its label and
        // listeners are set either way.
        vh.hld_btn_action_primary.setVisibility((mVtnHybridBaseWidget.metaPrimaryActionButton().canShow()) ? View.VISIBLE : View.GONE);
        vh.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridBaseWidget.getPrimaryActionButton().getLabel()));
        // The click listener from getDummyOnClickListener sits beside the touch listener, and the
        // navigation itself is done in the touch listener.
        vh.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        vh.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View viewClicked, MotionEvent motionEvent) {

                if (null == mVtnHybridBaseWidget) {
                    return false;
                }

                VtnNodeUrl mVtnNodeUrl = mVtnHybridBaseWidget.getPrimaryActionButton().getNavURL();

                // Navigation needs a non-null URL that has a route; without one the touch does
                // nothing.
                boolean canNav = ((null != mVtnNodeUrl)
                        && (mVtnNodeUrl.hasRoute()));

                if (!canNav) {
                    return false;
                }

                // The click is reported against the card root v, not the button, and carries the
                // URL's own params. The inner handler returns false on every path.
                fireOnVtnCardClicked(v, mVtnNodeUrl, mVtnNodeUrl.getUrlParams());

                return false;
            }
        }));

        // The frame is hidden when the widget has no cards, but renderHybridCard still runs on it.
        vh.hld_frame_layout_hybrid_card.setVisibility(
                (mVtnHybridBaseWidget.hasCards()) ? View.VISIBLE : View.GONE
        );
        renderHybridCard(vh.hld_frame_layout_hybrid_card, mVtnHybridBaseWidget);

    }

    /**
     * Builds a new nested render on every call. Tuple clicks are forwarded to the outer render's
     * fireOnVtnCardClicked, and watch-list change and removal events are ignored.
     */
    private void renderHybridCard(final View parentView,
                                  final VtnHybridBaseWidget hybridCardHeaderVM) {
        if (null == hybridCardHeaderVM) {
            return;
        }

        VtnCompositeListHybridCardL1TupleRender cardRender = new VtnCompositeListHybridCardL1TupleRender(mContext) {
            @Override
            protected void fireOnVtnTupleCardClicked(View v, Object o, Map<String, String> params) {
                VtnPlanBundleCardRender.this.fireOnVtnCardClicked(v, o, params);
            }

            @Override
            protected void fireOnVtnWatchListCardChanged(View v, long nb_watch_list) {

            }

            @Override
            protected void fireOnVtnWatchListCardRemoved(View v, long nb_watch_list) {

            }
        };

        cardRender.renderCardView(parentView, hybridCardHeaderVM);
    }


}
