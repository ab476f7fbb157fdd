/*
 * Draws the user row at the top of the nav list. It acts only on VtnNavUser data and caches its
 * views in the row's tag. It shows the user name as formatted HTML, and it switches the button
 * icon font when a resource flag is set. A touch on the button calls fireVtnNavBarClose. The row
 * itself gets an empty click listener and a touch listener that does nothing. Subclasses decide
 * what closing means, and the adapter routes that to its own close hook.
 */
package com.jalnelin.theme.app.venus.model.navbar.l1.card.user;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.navbar.l1.object.VtnNavUser;

public abstract class VtnNavUserRender {

    private final Context mContext;

    public VtnNavUserRender(Context context) {
        mContext = context;
    }


    /**
     * Other data types return at once. convertView must be non-null, and the row must contain the
     * title, vtn_nav_btn and vtn_nav_tv_btn views.
     */
    public void renderCardView(View convertView, Object objCardData) {
        if(!(objCardData instanceof VtnNavUser)) {
            return;
        }

        VtnNavUser vtnNavUser = (VtnNavUser)objCardData;

        VtnNavUserVH vhNav_user = null;

        if(convertView.getTag() instanceof VtnNavUserVH) {
            vhNav_user = (VtnNavUserVH)convertView.getTag();
        }

        if(vhNav_user == null) {
            vhNav_user = new VtnNavUserVH();

            vhNav_user.title = (TextView)convertView.findViewById(R.id.title);
            vhNav_user.vtn_nav_btn = convertView.findViewById(R.id.vtn_nav_btn);
            vhNav_user.vtn_nav_tv_btn = (VtnFontIcon) convertView.findViewById(R.id.vtn_nav_tv_btn);

            convertView.setTag(vhNav_user);
        }

        // Expects getUserData() on the item to be non-null.
        vhNav_user.title.setText(VtnUtils.formatHTML(vtnNavUser.getUserData().getUserName()));

        // The font is changed only when the resource flag is true. Otherwise the icon keeps the
        // font from its layout.
        if(mContext.getResources().getBoolean(R.bool.vtn_is_nav_icon_font_version_v2)) {
            vhNav_user.vtn_nav_tv_btn.setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
        }

        // The empty click listener marks the button clickable, so it takes touch events.
        vhNav_user.vtn_nav_btn.setOnClickListener(VtnUtils.getDummyOnClickListener());

        // The close call is made inside the wrapped listener, which then returns false, so the
        // touch is not consumed by this listener.
        vhNav_user.vtn_nav_btn.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        fireVtnNavBarClose();
                        return false;
                    }
                })
        );

        // The row body gets no-op handlers. Only the button above does anything.
        convertView.setOnClickListener(VtnUtils.getDummyOnClickListener());

        convertView.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                })
        );
    }


    /**
     * Called from the button's touch listener. The adapter's subclass forwards it to
     * onVtnNavBarClose.
     */
    protected abstract void fireVtnNavBarClose();

}
