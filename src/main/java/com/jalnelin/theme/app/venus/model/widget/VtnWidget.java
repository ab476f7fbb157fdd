/*
 * Wraps a widget's JSON object, sorts widget type strings into card families, and builds typed
 * widget views over the same JSON. The four static is...CardWidget checks all go through one
 * private classifier, so a type maps to at most one family. Anything unlisted, or a null widget,
 * falls into UNKNOWN, which makes every check false. Each getVtn...Widget accessor builds a fresh
 * typed wrapper from getWidgetJSONObject() on every call, and nothing is cached here.
 */
package com.jalnelin.theme.app.venus.model.widget;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.adBanner.VtnHorizontalAdBannerWidget;
import com.jalnelin.base.v2.model.widget.data.epg.v2.VtnEpgV2Widget;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.tab.VtnHybridTabWidget;
import com.jalnelin.base.v2.model.widget.data.movie.VtnMovieDetailsWidget;
import com.jalnelin.base.v2.model.widget.data.reviewsAndComments.VtnReviewsAndCommentsWidget;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;

import org.json.JSONObject;

public class VtnWidget extends VtnBaseWidget {

    /**
     * The JSON object goes to the base class, and the accessors below read it back through
     * getWidgetJSONObject().
     */
    public VtnWidget(JSONObject object) {
        super(object);
    }

    /**
     * Internal grouping used only by the static checks; UNKNOWN is the fallback for null widgets
     * and unlisted types.
     */
    private enum CARD_FAMILY {
        UNKNOWN,
        MOVIE,
        VIDEO,
        VIDEO_DETAIL,
        MOVIE_DETAIL
    }

    /**
     * Maps the type string to a family by exact, case-sensitive match: "MovieHorizontalListing"
     * yields MOVIE, while "movieHorizontalListing" matches no case and stays UNKNOWN.
     */
    private static CARD_FAMILY getWidgetCardFamilyType( VtnWidget widget ) {
        if ( widget == null ) {
            return CARD_FAMILY.UNKNOWN;
        }

        CARD_FAMILY retCardFamily = CARD_FAMILY.UNKNOWN;
        String type = widget.getType();

        switch (type) {
            case "MovieGridListing":
            case "MovieHorizontalListing":{
                retCardFamily =  CARD_FAMILY.MOVIE;
                break;
            }

            case "VideoGridListing":
            case "VideoHorizontalListing":{
                retCardFamily =  CARD_FAMILY.VIDEO;
                break;
            }

            case "VideoDetails":{
                retCardFamily =  CARD_FAMILY.VIDEO_DETAIL;
                break;
            }

            // Hybrid detail widgets share the MOVIE_DETAIL family, so isMovieDetailCardWidget is
            // also true for them.
            case "HybridDetailWidget":
            case "MovieDetails":{
                retCardFamily =  CARD_FAMILY.MOVIE_DETAIL;
                break;
            }
        }

        return retCardFamily;
    }

    /**
     * Each of these checks returns false for a null widget, so callers need no null test first.
     */
    public static boolean isMovieCardWidget(VtnWidget widget) {
        return ( CARD_FAMILY.MOVIE == getWidgetCardFamilyType(widget) );
    }

    public static boolean isVideoCardWidget(VtnWidget widget) {
        return ( CARD_FAMILY.VIDEO == getWidgetCardFamilyType(widget) );
    }

    public static boolean isVideoDetailCardWidget(VtnWidget widget) {
        return ( CARD_FAMILY.VIDEO_DETAIL == getWidgetCardFamilyType(widget) );
    }

    public static boolean isMovieDetailCardWidget(VtnWidget widget) {
        return ( CARD_FAMILY.MOVIE_DETAIL == getWidgetCardFamilyType(widget) );
    }

    public VtnVideoDetailsWidget getVtnVideoDetailsWidget() {
        VtnVideoDetailsWidget videoDetailsWidget = new VtnVideoDetailsWidget(getWidgetJSONObject());
        return videoDetailsWidget;
    }

    public VtnMovieDetailsWidget getVtnMovieDetailsWidget() {
        VtnMovieDetailsWidget movieDetailsWidget = new VtnMovieDetailsWidget(getWidgetJSONObject());
        return movieDetailsWidget;
    }

    public VtnVideoFilterWidget getVtnVideoFilterWidget() {
        VtnVideoFilterWidget videoFilterWidget = new VtnVideoFilterWidget(getWidgetJSONObject());
        return videoFilterWidget;
    }

    public VtnHybridDetailWidget getVtnHybridCardDetailWidget() {
        VtnHybridDetailWidget hybridCardDetailWidget = new VtnHybridDetailWidget(getWidgetJSONObject());
        return hybridCardDetailWidget;
    }

    public VtnHybridTabWidget getVtnHybridTabWidget() {
        VtnHybridTabWidget hybridTabWidget = new VtnHybridTabWidget(getWidgetJSONObject());
        return hybridTabWidget;
    }

    public VtnReviewsAndCommentsWidget getVtnReviewsAndCommentsWidget() {
        VtnReviewsAndCommentsWidget reviewsAndCommentsWidget = new VtnReviewsAndCommentsWidget(getWidgetJSONObject());
        return reviewsAndCommentsWidget;
    }

    public VtnEpgV2Widget getVtnEpgV2Widget() {
        VtnEpgV2Widget epgV2Widget = new VtnEpgV2Widget(getWidgetJSONObject());
        return epgV2Widget;
    }

    public VtnHorizontalAdBannerWidget getVtnHorizontalAdBannerWidget() {
        VtnHorizontalAdBannerWidget horizontalAdBannerWidget = new VtnHorizontalAdBannerWidget(getWidgetJSONObject());
        return horizontalAdBannerWidget;
    }
}
