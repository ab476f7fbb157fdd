package com.jalnelin.theme.app.venus.model.show.card.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.show.card.VtnShowCardRender;

/**
 * Lays a show listing's cards out in its grid, one titled card each (bound by VtnShowCardRender).
 */
public abstract class VtnGridShowCardRender extends VtnShowCardRender {

    public VtnGridShowCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_show, parent, false);
    }
}
