/*
 * Holds the views of one user-details card, looked up once by the details renderer and kept in the
 * card view's tag for reuse.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.details;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class VtnUserProfileV2DetailsTupleVH {
     public TextView name;
     public TextView email;
     public TextView dob;
     public View hld_btn_edit_profile;
     public Button btn_edit_profile;
     public View hld_profile_image_fallback;
     public View hld_profile_image;
     public ImageView profile_image;
}
