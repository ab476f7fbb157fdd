/*
 * Binds a horizontal ad banner widget to a card view. It loads the widget's poster into the card's
 * image with Glide, using a placeholder and rounded-corner options taken from resources, and wires
 * a touch listener that reports the widget's primary action and its URL parameters to the subclass
 * through fireOnVtnTupleCardClicked.
 */
package com.jalnelin.theme.app.venus.model.ad.horizontalAdBanner.l1;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.adBanner.VtnHorizontalAdBannerWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

import java.util.Map;

public abstract class VtnHorizontalAdBannerL1Render extends VtnBaseTupleRender {

    public VtnHorizontalAdBannerL1Render(Context context) {
        super(context);
    }

    public void renderCardView(final View mCardView, Object itemWidget) {

        // Anything that is not a VtnBaseWidget leaves the card untouched, with no image load and
        // no listener.
        if(!(itemWidget instanceof VtnBaseWidget)) {
            return;
        }

        final VtnHorizontalAdBannerWidget mVtnHorizontalAdBannerWidget = (VtnHorizontalAdBannerWidget) itemWidget;

        ImageView mImageView      = (ImageView) mCardView.findViewById(R.id.image);
        int defaultPlaceHolder = R.drawable.vtn_card_default_32x9;
        String poster = mVtnHorizontalAdBannerWidget.getPosterURL_r182x45();
        // The placeholder drawable fills the image while the poster loads; the same URL is also
        // requested as the thumbnail.
        Glide.with(mImageView)
                .load(poster)
                .placeholder(defaultPlaceHolder)
                .thumbnail(Glide.with(mImageView).load(poster))
                .apply(getImageRequestOptions())
                .into(mImageView);

        mImageView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The inner listener forwards the primary action with its URL parameters and returns
        // false, leaving the event unconsumed by itself.
        mImageView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fireOnVtnTupleCardClicked(mCardView, mVtnHorizontalAdBannerWidget.getActionPrimary(), mVtnHorizontalAdBannerWidget.getActionPrimary().getUrlParams());
                        return false;
                    }
                })
        );
    }

    /**
     * The corner radius is a dimension resource truncated to whole pixels; at 0 or less no
     * transform is added. Otherwise the image is scaled with CenterCrop or FitCenter, chosen by
     * the vtn_grid_card_center_crop flag, and then rounded, since the transforms apply in the
     * order given.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int radius = (int) mContext.getResources().getDimension(com.jalnelin.render.lib.hybrid.R.dimen.vtn_card_background_radius);

        RequestOptions requestOptions = new RequestOptions();
        if(radius > 0) {
            if(mContext.getResources().getBoolean(com.jalnelin.render.lib.hybrid.R.bool.vtn_grid_card_center_crop) == true) {
                requestOptions.transform(new CenterCrop(), new RoundedCorners(radius));
            } else {
                requestOptions.transform(new FitCenter(), new RoundedCorners(radius));
            }
        }

        return requestOptions;
    }

    /**
     * Redeclared abstract so each concrete renderer decides how a tapped banner's action and
     * parameters are handled.
     */
    @Override
    protected abstract void fireOnVtnTupleCardClicked(final View mCardView, final Object itemWidget, final Map<String, String> params);
}
