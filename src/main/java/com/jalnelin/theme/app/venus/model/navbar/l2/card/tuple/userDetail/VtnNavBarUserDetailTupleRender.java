/*
 * Binds the signed-in user's summary onto a navigation-bar card. Child views are found once and
 * cached in the view's tag, then Glide loads the profile picture with cropping and rounding, and
 * the user name is shown as formatted HTML. Unlike the other navigation tuples, it attaches no
 * touch handling.
 */
package com.jalnelin.theme.app.venus.model.navbar.l2.card.tuple.userDetail;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.navbar.l2.object.VtnNavBarObjectUserDetail;

public abstract class VtnNavBarUserDetailTupleRender extends VtnBaseTupleRender {

    public VtnNavBarUserDetailTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(final View cardView, Object cardData) {
        if(cardData instanceof VtnNavBarObjectUserDetail) {

            final VtnUserData userData = ((VtnNavBarObjectUserDetail)cardData).getUserData();
            VtnNavBarUserDetailTupleVH holder = null;

            if (cardView.getTag() instanceof VtnNavBarUserDetailTupleVH) {
                holder = (VtnNavBarUserDetailTupleVH) cardView.getTag();
            }

            if (holder == null) {
                holder = new VtnNavBarUserDetailTupleVH();
                holder.hld_content = cardView.findViewById(R.id.hld_content);
                holder.hld_frame_icon = cardView.findViewById(R.id.hld_frame_icon);
                holder.image = cardView.findViewById(R.id.image);

                holder.hld_frame_title = cardView.findViewById(R.id.hld_frame_title);
                holder.title = cardView.findViewById(R.id.title);

                cardView.setTag(holder);
            }

            // The icon frame shows only when the user allows a profile picture and the image URL
            // is non-empty; if either check fails, the frame is hidden.
            holder.hld_frame_icon.setVisibility(
                    (userData.canShowProfilePictureYN()
                            && !VtnUtils.isEmptyStr(userData.getUserProfileImage()))
                                ? View.VISIBLE : View.GONE);

            // The load runs even when the frame is hidden, so the image view still receives the
            // request.
            Glide.with(mContext)
                    .load(userData.getUserProfileImage())
                    .apply(getImageRequestOptions())
                    .into(holder.image);

            holder.title.setText(VtnUtils.formatHTML(userData.getUserName()));
        }
    }

    /**
     * Builds new options on each call: center-crop fills the view first, then the corners are
     * rounded with a 50-pixel radius, so the rounding applies to the cropped image.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {

        RequestOptions requestOptions =  new RequestOptions();
        final int roundedCornerRadius = 50;
        requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(roundedCornerRadius));
        return requestOptions;
    }
}
