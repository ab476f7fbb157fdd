package com.jalnelin.base.v2.model.widget.data.movie;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/**
 * The movie page widget; its data and meta are those of a movie card.
 */
public class VtnMovieDetailsWidget extends VtnBaseWidget {

    public VtnMovieDetailsWidget(JSONObject widget) {
        super(widget);
    }

    public VtnMovieData getVtnMovieDataObj() {
        return new VtnMovieData(getWidgetJSONObject());
    }

    public VtnUpNextData getVtnUpNextData() {
        return new VtnUpNextData(getJSONObjectDataItem("up_next"));
    }
}
