/*
 * Binds a user-details profile item to an already inflated card view and leaves any other item
 * type untouched. Child views are looked up once and cached in a holder kept as the view's tag, so
 * a recycled view skips the lookups. The profile image URL decides whether the image holder or its
 * fallback holder is shown, and Glide loads that URL into the image with a centre crop and rounded
 * corners. Name, email, date of birth and the edit button label each pass through
 * VtnUtils.formatHTML before display. Touches on the edit button and on the image are routed to
 * two abstract hooks that subclasses implement.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.details;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;

import java.util.Map;

public abstract class VtnUserProfileV2DetailsTupleRender extends VtnBaseTupleRender {

    public VtnUserProfileV2DetailsTupleRender(Context context) {
        super(context);
    }

    /**
     * Subclass hook for a touch on the profile image; the renderer passes the touched view, the
     * bound item and null url params.
     */
    abstract public void fireOnVtnProfileImageClicked(View view, Object item, Map<String,String> urlParam);
    /**
     * Same contract as the image hook, fired from the edit profile button instead.
     */
    abstract public void fireOnVtnEditProfileBtnClicked(View view, Object item, Map<String,String> urlParam);

    @Override
    public void renderCardView(View view, Object item) {

        if( item instanceof VtnProfileObjectUserDetails ) {

            VtnProfileObjectUserDetails vtnProfileObjectUserDetails = (VtnProfileObjectUserDetails)item;

            VtnUserProfileV2DetailsTupleVH vh = null;

            // The tag is reused only when it is this holder type; any other tag, or none, leads to
            // a fresh lookup that then replaces the tag.
            if( view.getTag() instanceof VtnUserProfileV2DetailsTupleVH ) {
                vh = (VtnUserProfileV2DetailsTupleVH)view.getTag();
            }

            if( vh == null ) {

                vh = new VtnUserProfileV2DetailsTupleVH();

                vh.name = view.findViewById(R.id.name);
                vh.email = view.findViewById(R.id.email);
                vh.dob = view.findViewById(R.id.dob);

                vh.hld_btn_edit_profile = view.findViewById(R.id.hld_btn_edit_profile);
                vh.btn_edit_profile = view.findViewById(R.id.btn_edit_profile);

                vh.hld_profile_image_fallback = view.findViewById(R.id.hld_profile_image_fallback);
                vh.hld_profile_image = view.findViewById(R.id.hld_profile_image);
                vh.profile_image = view.findViewById(R.id.profile_image);

                view.setTag(vh);
            }

            String userProfileImage = vtnProfileObjectUserDetails.getVtnUserData().getUserProfileImage();

            // Exactly one of the two holders ends up visible: an empty URL shows the fallback, any
            // other value shows the image holder.
            vh.hld_profile_image_fallback.setVisibility(VtnUtils.isEmptyStr(userProfileImage) ? View.VISIBLE : View.GONE);
            vh.hld_profile_image.setVisibility(!VtnUtils.isEmptyStr(userProfileImage) ? View.VISIBLE : View.GONE);

            // Glide is called even when the URL is empty; in that case the target image sits
            // inside a hidden holder.
            Glide.with(mContext).load(userProfileImage).apply(getImageRequestOptions()).into(vh.profile_image);

            vh.name.setText(getUserNameStr(vtnProfileObjectUserDetails));
            vh.email.setText(getUserEmailStr(vtnProfileObjectUserDetails));
            // Date of birth is hidden when its formatted text is empty, and the text is still set
            // below, replacing any value left on a recycled view.
            vh.dob.setVisibility(VtnUtils.isEmptyStr(getUserDOB(vtnProfileObjectUserDetails)) ? View.GONE : View.VISIBLE);
            vh.dob.setText(getUserDOB(vtnProfileObjectUserDetails));

            vh.btn_edit_profile.setText(getEditProfileButtonLabelStr(vtnProfileObjectUserDetails));

            // Listeners are reattached on every bind so the closures capture the current item
            // rather than one from an earlier bind of a recycled view.
            vh.btn_edit_profile.setOnClickListener(VtnUtils.getDummyOnClickListener());
            vh.btn_edit_profile.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    fireOnVtnEditProfileBtnClicked(view, item, null);
                    return false;
                }
            }));
            vh.profile_image.setOnClickListener(VtnUtils.getDummyOnClickListener());
            vh.profile_image.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    fireOnVtnProfileImageClicked(view, item, null);
                    return false;
                }
            }));
        }
    }

    /**
     * Returns an empty string for a null argument; renderCardView never reaches that branch
     * because instanceof already rejects null. The email, date-of-birth and label getters follow
     * the same pattern.
     */
    private String getUserNameStr( VtnProfileObjectUserDetails vtnProfileObjectUserDetails ) {
        if( vtnProfileObjectUserDetails == null ) {
            return "";
        }
        return VtnUtils.formatHTML( vtnProfileObjectUserDetails.getVtnUserData().getUserName() );
    }

    private String getUserEmailStr( VtnProfileObjectUserDetails vtnProfileObjectUserDetails ) {
        if( vtnProfileObjectUserDetails == null ) {
            return "";
        }
        return VtnUtils.formatHTML( vtnProfileObjectUserDetails.getVtnUserData().getUserEmail() );
    }

    private String getUserDOB( VtnProfileObjectUserDetails vtnProfileObjectUserDetails ) {
        if( vtnProfileObjectUserDetails == null ) {
            return "";
        }
        return VtnUtils.formatHTML( vtnProfileObjectUserDetails.getVtnUserData().getUserDOB() );
    }

    private String getEditProfileButtonLabelStr( VtnProfileObjectUserDetails vtnProfileObjectUserDetails ) {
        if( vtnProfileObjectUserDetails == null ) {
            return "";
        }
        // The button label comes from the profile widget's labels rather than from the user data.
        return VtnUtils.formatHTML( vtnProfileObjectUserDetails.getVtnUserProfileWidget().labels().edit_profile );
    }

    /**
     * Builds new options on each call; the centre crop runs first and the corners are then rounded
     * with a 50 pixel radius, so the rounding applies to the cropped image.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.transform(new CenterCrop(), new RoundedCorners(50));

        return requestOptions;
    }
}
