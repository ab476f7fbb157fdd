/*
 * Renders a footer card for the profile screen. getCardView inflates the footer layout without
 * attaching it to the parent, and renderCardView fills its one message view from a
 * VtnUserProfileWidget. The view holder is cached in the view's tag, so later renders skip the
 * findViewById lookup.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.footer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;

import java.util.Map;

public class VtnUserProfileV2FooterTupleRender extends VtnBaseTupleRender {

    public VtnUserProfileV2FooterTupleRender(Context context) {
        super(context);
    }

    @Override
    protected void fireOnVtnTupleCardClicked(View view, Object o, Map clickEvent) {
        throw new java.lang.AbstractMethodError();
    }

    @Override
    public View getCardView(ViewGroup viewGroup) {
        LayoutInflater inflater= LayoutInflater.from(mContext);
        return inflater.inflate(R.layout.vtn_user_profile_l2_tuple_layout_footer, viewGroup, false);
    }

    @Override
    public void renderCardView(View view, Object o) {
        // Any object that is not a VtnUserProfileWidget, null included, leaves the view untouched.
        if( o instanceof VtnUserProfileWidget == false ) {
            return;
        }
        final VtnUserProfileWidget uiObj=(VtnUserProfileWidget)o;
        VtnUserProfileV2FooterTupleVH holder=null;
        // The holder stored by an earlier render is reused; a tag of any other type is replaced by
        // a new holder.
        if(view.getTag() instanceof VtnUserProfileV2FooterTupleVH) {
            holder=(VtnUserProfileV2FooterTupleVH)view.getTag();
        }
        if(holder==null) {
            holder=new VtnUserProfileV2FooterTupleVH();
            holder.message = (TextView) view.findViewById(R.id.message);
            view.setTag(holder);
        }

        String version = mContext.getResources().getString(R.string.vtn_app_version);
        if(!VtnUtils.isEmptyStr(uiObj.labels().copyright)) {
            holder.message.setText(VtnUtils.formatHTML(uiObj.labels().copyright));
        } else {
            holder.message.setText(VtnUtils.formatHTML(version));
        }
    }

}
