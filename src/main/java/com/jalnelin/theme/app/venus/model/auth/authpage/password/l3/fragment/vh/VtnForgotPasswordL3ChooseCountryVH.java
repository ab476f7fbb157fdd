/*
 * Holds the country-picker step's root, its grid of choices and a header holder whose text the
 * view manager sets to the country-selection label.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password.l3.fragment.vh;

import android.view.View;
import android.widget.GridView;

public class VtnForgotPasswordL3ChooseCountryVH {
    public View                                     root;
    public GridView                                 gridview;

    public VtnForgotPasswordL3HeaderL1VH            mHeaderVH;

    public VtnForgotPasswordL3ChooseCountryVH() {
        mHeaderVH = new VtnForgotPasswordL3HeaderL1VH();
    }
}
