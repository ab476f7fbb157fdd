/*
 * Fills a message card view from a VtnMessageWidget; any other object is ignored. It looks up the
 * card's child views once, keeps them in a holder stored as the view's tag, and reuses that holder
 * on later renders of the same view. Title, message, image and primary button are each shown or
 * hidden from the widget's flags. Text size and gravity come from VtnStaticPageProperty. Touching
 * the button calls the abstract fireOnVtnCardClicked with a null object and null map.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.staticWebPage.property.VtnStaticPageProperty;

public abstract class VtnStaticPageL2CardRender extends VtnBaseCardRender {

    public VtnStaticPageL2CardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup container, VtnBaseWidget widget) {
        // Inflates the message content layout without attaching it to the container.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_static_page_l2_content, container, false);
    }

    @Override
    public void renderCardView(View view, Object vtnEntityModel) {
        if (vtnEntityModel instanceof VtnMessageWidget) {
            VtnStaticPageL2CardVH vtnStaticPageL2CardVH = null;
            VtnMessageWidget vtnMessageWidget = (VtnMessageWidget) vtnEntityModel;
            // The tag is reused only if it is this holder type. Any other tag, or none, leads to
            // fresh lookups that then overwrite the tag.
            if (view.getTag() instanceof VtnStaticPageL2CardVH) {
                vtnStaticPageL2CardVH = (VtnStaticPageL2CardVH) view.getTag();
            }
            if (vtnStaticPageL2CardVH == null) {
                vtnStaticPageL2CardVH = new VtnStaticPageL2CardVH();
                vtnStaticPageL2CardVH.hld_image = view.findViewById(R.id.hld_image);
                vtnStaticPageL2CardVH.image = (ImageView) view.findViewById(R.id.image);

                vtnStaticPageL2CardVH.hld_title = view.findViewById(R.id.hld_title);
                vtnStaticPageL2CardVH.title = (TextView) view.findViewById(R.id.title);

                vtnStaticPageL2CardVH.hld_message = view.findViewById(R.id.hld_message);
                vtnStaticPageL2CardVH.message = (TextView) view.findViewById(R.id.message);

                vtnStaticPageL2CardVH.hld_btn_action_primary = view.findViewById(R.id.hld_btn_action_primary);
                vtnStaticPageL2CardVH.btn_action_primary = (Button) view.findViewById(R.id.btn_action_primary);

                view.setTag(vtnStaticPageL2CardVH);
            }

            // The title text is set even when its holder is hidden.
            vtnStaticPageL2CardVH.hld_title.setVisibility(getTitleVisibility(vtnMessageWidget));
            vtnStaticPageL2CardVH.title.setText(VtnUtils.formatHTML(vtnMessageWidget.getTitle()));
            vtnStaticPageL2CardVH.title.setTextSize(VtnStaticPageProperty.getStaticWebPage_L1_Title_TextSize(vtnMessageWidget));
            vtnStaticPageL2CardVH.title.setGravity(VtnStaticPageProperty.getStaticWebPage_L1_TitleAlignment(vtnMessageWidget));

            // The message block is hidden when the message is empty by VtnUtils.isEmptyStr. Its
            // text is still formatted and set.
            vtnStaticPageL2CardVH.hld_message.setVisibility((VtnUtils.isEmptyStr(vtnMessageWidget.getMessage())) ? View.GONE : View.VISIBLE);
            vtnStaticPageL2CardVH.message.setText(VtnUtils.formatHTMLRaw(vtnMessageWidget.getMessage()));
            vtnStaticPageL2CardVH.message.setTextSize(VtnStaticPageProperty.getStaticWebPage_L1_Message_TextSize(vtnMessageWidget));
            vtnStaticPageL2CardVH.message.setGravity(VtnStaticPageProperty.getStaticWebPage_L1_MessageAlignment(vtnMessageWidget));

            vtnStaticPageL2CardVH.btn_action_primary.setText(VtnUtils.formatHTML(vtnMessageWidget.labels().button_text));

            int defaultBGResId = R.drawable.vtn_card_default_16x9;
            // The path stays empty unless the widget reports a 16x9 card ratio. Only that case
            // supplies a real thumbnail path. The default 16x9 drawable is the placeholder while
            // loading.
            String thumbPath = "";
            if (vtnMessageWidget.isCardRatio16x9()) {
                thumbPath = vtnMessageWidget.getThumb_r16x9_w640();
            }
            // Corner rounding and crop or fit come from getImageRequestOptions.
            Glide.with(mContext).load(thumbPath).placeholder(defaultBGResId).thumbnail(Glide.with(vtnStaticPageL2CardVH.image).load("")).apply(getImageRequestOptions()).into(vtnStaticPageL2CardVH.image);
            // The image block's visibility depends only on the thumbnail meta flag, not on whether
            // a path was found.
            vtnStaticPageL2CardVH.hld_image.setVisibility(vtnMessageWidget.meta_thumbnails().canShow()?View.VISIBLE:View.GONE);

            // The button block is shown only when canShowConsentYN is true.
            vtnStaticPageL2CardVH.hld_btn_action_primary.setVisibility(vtnMessageWidget.canShowConsentYN()?View.VISIBLE:View.GONE);
            // Clicks get a dummy listener. The real action runs from the touch listener below,
            // which is wrapped by VtnUtils.getTouchUpListener. Both listeners are replaced on
            // every render, so they never stack.
            vtnStaticPageL2CardVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
            vtnStaticPageL2CardVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Passes nulls for the object and map, so the handler learns only which view
                    // was touched. The inner listener returns false and does not consume the event
                    // itself.
                    fireOnVtnCardClicked(view, null, null);
                    return false;
                }
            }));
        }
    }

    /**
     * Returns GONE for a null widget. It returns VISIBLE only when the title meta flag allows it
     * and the title is not empty, and GONE otherwise.
     */
    private int getTitleVisibility(VtnMessageWidget w) {
        if (w == null) {
            return View.GONE;
        }
        if ((w.metaTitle().canShow() && !VtnUtils.isEmptyStr(w.getTitle()))) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

    private BaseRequestOptions<?> getImageRequestOptions() {
        // The dimension is cut to an int, so 7.5px becomes 7. A value below 1px becomes 0, which
        // skips all transforms below.
        int radius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        BaseRequestOptions<?> requestOptions = new RequestOptions();
        if (radius > 0) {
            // A boolean resource picks center crop or fit center. Either one is followed by
            // rounded corners, so the corners are cut on the already scaled image.
            if (mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                requestOptions.transform(new CenterCrop(), new RoundedCorners(radius));
            } else {
                requestOptions.transform(new FitCenter(), new RoundedCorners(radius));
            }
        }
        return requestOptions;
    }
}
