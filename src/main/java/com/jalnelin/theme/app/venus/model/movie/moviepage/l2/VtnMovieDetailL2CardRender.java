package com.jalnelin.theme.app.venus.model.movie.moviepage.l2;

import android.content.Context;

import com.jalnelin.theme.app.venus.model.movie.moviepage.VtnMovieDetailCardRender;

/**
 * The movie detail header of layout 2: drawn like the layout-1 movie detail card (same views,
 * buttons and actions).
 */
public abstract class VtnMovieDetailL2CardRender extends VtnMovieDetailCardRender {

    public VtnMovieDetailL2CardRender(Context context) {
        super(context);
    }
}
