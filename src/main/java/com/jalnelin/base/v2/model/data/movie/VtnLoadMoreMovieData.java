package com.jalnelin.base.v2.model.data.movie;

import com.jalnelin.base.v2.model.data.movie.VtnMovieData;

import org.json.JSONObject;

/**
 * A "LoadMoreMovieCard": the movie card that loads the next page.
 */
public class VtnLoadMoreMovieData extends VtnMovieData {

    public VtnLoadMoreMovieData(JSONObject obj) {
        super(obj);
    }

}
