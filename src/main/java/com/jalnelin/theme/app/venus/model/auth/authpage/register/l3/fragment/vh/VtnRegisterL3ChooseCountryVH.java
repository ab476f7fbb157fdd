/*
 * Holds the root, an eagerly created header holder and a GridView; only mHeaderVH starts non-null.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment.vh;

import android.view.View;
import android.widget.GridView;

public class VtnRegisterL3ChooseCountryVH {
    public View root;
    public VtnRegisterL3HeaderL1VH mHeaderVH = new VtnRegisterL3HeaderL1VH();
    public GridView gridview;
}
