/*
 * Renders a footer card from a VtnMessageWidget. getCardView inflates the footer layout, and
 * renderCardView fills it, caching the message TextView in a holder stored as the view's tag so a
 * recycled view skips the lookup. The footer text is parsed as HTML, made tappable, and sized from
 * the widget's message text-size setting.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.footer;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.staticWebPage.property.VtnStaticPageProperty;

import java.util.Map;

public class VtnStaticPageL2FooterTupleRender extends VtnBaseTupleRender {

    public VtnStaticPageL2FooterTupleRender(Context context) {
        super(context);
    }

    @Override
    public View getCardView(ViewGroup parentViewGroup) {
        return (LayoutInflater.from(mContext)
                .inflate(R.layout.vtn_static_page_tuple_layout_footer, parentViewGroup, false));
    }

    @Override
    public void renderCardView(View view, Object tuple) {
        // Any other tuple type leaves the view untouched.
        if (!(tuple instanceof VtnMessageWidget)) {
            return;
        }
        VtnMessageWidget vtnMessageWidget = ((VtnMessageWidget) tuple);
        VtnStaticPageL2FooterTupleVH vh = null;

        // A recycled view already carries its holder; a fresh view gets a holder built and tagged
        // once below.
        if (view.getTag() instanceof VtnStaticPageL2FooterTupleVH) {
            vh = ((VtnStaticPageL2FooterTupleVH) view.getTag());
        }

        if (vh == null) {
            vh = new VtnStaticPageL2FooterTupleVH();
            vh.message = view.findViewById(R.id.message);
            view.setTag(vh);
        }

        // Without LinkMovementMethod, the URL spans in the text would not respond to taps.
        vh.message.setMovementMethod(LinkMovementMethod.getInstance());
        vh.message.setText(VtnUtils.formatHTMLRaw(vtnMessageWidget.getFooterText()));
        // Links are added to the shown text; one with HTML anchors keeps them, as Linkify would drop them.
        if (vh.message.getUrls().length == 0) {
            Linkify.addLinks(vh.message, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES);
        }
        // Uses the message size, not the title size: lg gives 16, sm gives 12, anything else 14.
        vh.message.setTextSize(VtnStaticPageProperty.getStaticWebPage_L1_Message_TextSize(vtnMessageWidget));

        // A click listener is set alongside a touch listener whose inner handler does nothing and
        // returns false.
        view.setOnClickListener(VtnUtils.getDummyOnClickListener());

        view.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        }
                )
        );
    }

    @Override
    protected void fireOnVtnTupleCardClicked(View view, Object tuple, Map extra) {
        throw new AbstractMethodError();
    }
}
