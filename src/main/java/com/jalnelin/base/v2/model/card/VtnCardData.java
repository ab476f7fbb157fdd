/*
 * Maps a raw card JSON object to its typed wrapper by reading its "type" string. getCardDataObj is
 * the single entry point: it switches on the exact, case-sensitive type name, constructs the
 * matching data class with the same JSON object and returns it as a plain Object, so callers must
 * test or cast the result. Types without a case are traced to the log and yield null, as does a
 * null input. The class itself adds only a constructor that passes the JSON through to the base
 * wrapper.
 */
package com.jalnelin.base.v2.model.card;

import com.jalnelin.base.v2.model.data.accordion.VtnAccordionCardData;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupRadioCardData;
import com.jalnelin.base.v2.model.data.catchup.VtnCatchupVideoCardData;
import com.jalnelin.base.v2.model.data.category.VtnCategoryCardData;
import com.jalnelin.base.v2.model.data.channel.VtnChannelCardData;
import com.jalnelin.base.v2.model.data.dropdown.VtnDropDownData;
import com.jalnelin.base.v2.model.data.epg.VtnChannelEpgCardData;
import com.jalnelin.base.v2.model.data.epg.VtnEpgCardData;
import com.jalnelin.base.v2.model.data.epg.VtnNoEpgCardData;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.data.hybrid.link.VtnHybridLinkCardData;
import com.jalnelin.base.v2.model.data.hybrid.tab.VtnHybridTabData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageCardData;
import com.jalnelin.base.v2.model.data.message.VtnMessageDetailsCardData;
import com.jalnelin.base.v2.model.data.misc.VtnMiscCardData;
import com.jalnelin.base.v2.model.data.movie.VtnLoadMoreMovieData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.playlist.VtnPlaylistData;
import com.jalnelin.base.v2.model.data.restrictedViewing.VtnRestrictedViewingData;
import com.jalnelin.base.v2.model.data.reviewsAndComments.VtnCommentsCardData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.show.detail.VtnShowDetailsCard;
import com.jalnelin.base.v2.model.data.ticket.VtnTicketCardData;
import com.jalnelin.base.v2.model.data.title.VtnTitleCardData;
import com.jalnelin.base.v2.model.data.video.VtnLiveVideoDetailsCardData;
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

abstract public class VtnCardData extends VtnBaseCardData {

    public VtnCardData(JSONObject obj) {
        super(obj);
    }

    /**
     * Builds a new wrapper on every call; nothing is cached or shared. Example: {"type":"EpgCard"}
     * gives a VtnEpgCardData, while {"type":"epgcard"} gives null because matching is exact.
     */
    static public Object getCardDataObj(JSONObject obj) {

        // A null input returns null without any log line, unlike an unknown type.
        if(obj == null) {
            return null;
        }

        // A missing "type" key yields "", which matches no case and so ends in the trace and a
        // null return.
        String cardType = obj.optString("type", "");
        if(cardType == null) {
           return null;
        }

        // Each case passes the whole card object, not only its data part, so the wrapper can read
        // type, layout, data and meta itself.
        switch (cardType) {
            case "MovieCard":
                return new VtnMovieData(obj);
            case "ShowCard":
                return new VtnShowCardData(obj);
            case "VideoCard":
                return new VtnVideoData(obj);
            case "ShowDetailsCard":
                return new VtnShowDetailsCard(obj);
            // Type names and class names do not always line up: "Card" gives VtnMiscCardData and
            // "PlaylistCard" gives VtnPlaylistData, so check this table rather than inferring from
            // a class name.
            case "Card":
                return new VtnMiscCardData(obj);
            case "DropDown":
                return new VtnDropDownData(obj);
            case "CategoryCard":
                return new VtnCategoryCardData(obj);
            case "ReviewAndCommentsCard":
                return new VtnCommentsCardData(obj);
            case "Title":
                return new VtnTitleCardData(obj);
            case "CarouselVideoCard":
                return new VtnCarouselVideoCard(obj);
            case "Link":
                return new VtnLinkCardData(obj);
            case "HybridLink":
                return new VtnHybridLinkCardData(obj);
            case "HybridCard":
                return new VtnHybridCardData(obj);
            case "LiveVideoDetailsCard":
                return new VtnLiveVideoDetailsCardData(obj);
            case "RestrictedViewingCard":
                return new VtnRestrictedViewingData(obj);
            case "TicketCard":
                return new VtnTicketCardData(obj);
            case "LoadMoreMovieCard":
                return new VtnLoadMoreMovieData(obj);
            case "LoadMoreVideoCard":
                return new VtnLoadMoreVideoData(obj);
            case "HybridTab":
                return new VtnHybridTabData(obj);
            case "EpgCard":
                return new VtnEpgCardData(obj);
            case "AccordionCard":
                return new VtnAccordionCardData(obj);
            case "MessageDetailsCard":
                return new VtnMessageDetailsCardData(obj);
            case "MessageCard":
                return new VtnMessageCardData(obj);
            case "CatchupRadioCard":
                return new VtnCatchupRadioCardData(obj);
            case "ChannelCard":
                return new VtnChannelCardData(obj);
            case "NoEpgCard":
                return new VtnNoEpgCardData(obj);
            case "ChannelEpgCard":
                return new VtnChannelEpgCardData(obj);
            case "PlaylistCard":
                return new VtnPlaylistData(obj);
            case "CatchupVideoCard":
                return new VtnCatchupVideoCardData(obj);
        }

        // Reached for any unmatched type; the log line includes the raw type string, and callers
        // must handle the null return.
        VtnLog.trace("UNSUPPORTED CARD: "+cardType);
        return null;
    }
}
