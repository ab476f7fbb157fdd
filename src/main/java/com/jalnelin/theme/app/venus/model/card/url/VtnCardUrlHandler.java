/*
 * Resolves a card object of one of several data types to its navigation target, and runs named
 * in-app actions attached to link and node-url cards. getNavURL picks the target by testing the
 * card's runtime type in a fixed order, and isValidNavCard rejects a missing or empty target. The
 * two hasAction methods get the host's VtnActivityManager, read the card's primary or fallback
 * action name, and pass it to handleActionIntent. That method acts only on LOGOUT and
 * DOWNLOAD_HISTORY.
 */
package com.jalnelin.theme.app.venus.model.card.url;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.carousel.VtnCarouselVideoCard;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.data.show.VtnShowCardData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanPlayVideo;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowLoginButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowSubscriptionButton;
import com.jalnelin.base.v2.model.node.video.VtnNodeCanShowUpgradeButton;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.manager.callback.VtnActivityManagerProvider;

public class VtnCardUrlHandler {

    private final Context mContext;
    /**
     * Any object is accepted; getNavURL turns types it does not list, and null, into an empty
     * target.
     */
    private final Object  cardData;

    public VtnCardUrlHandler(Context context, Object card_data){
        mContext = context;
        cardData  = card_data;
    }

    /**
     * Valid only when getNavURL gives a non-null, non-empty target; for a VtnNodeUrl its inner nav
     * URL string is checked. Example: a String card "" or an unlisted card type (mapped to "")
     * returns false.
     */
    public boolean isValidNavCard() {
        Object  navURL  = getNavURL();
        if(navURL==null) return false;
        if(navURL instanceof VtnNodeUrl) {
            if("".equals(((VtnNodeUrl)navURL).getNavURL())) {
                return false;
            }
        } else {
            if("".equals(navURL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first matching type wins, so a card that is both a VtnNodeUrl and a later type is
     * returned whole rather than through its getNavURL.
     */
    public Object getNavURL() {
        if(cardData  instanceof VtnNodeUrl ) {
            return cardData ;
        } else if(cardData instanceof VtnMovieData) {
            return ((VtnMovieData)cardData ).getNavURL();
        } else if(cardData instanceof VtnCarouselVideoCard) {
            return ((VtnCarouselVideoCard)cardData ).getNavURL();
        } else if(cardData instanceof VtnVideoData) {
            return ((VtnVideoData)cardData ).getNavURL();
        } else if(cardData instanceof VtnLinkCardData) {
            return ((VtnLinkCardData)cardData ).getNavURL();
        } else if(cardData instanceof VtnNodeCanPlayVideo) {
            return ((VtnNodeCanPlayVideo)cardData ).getNavURL();
        } else if(cardData instanceof VtnNodeCanShowUpgradeButton) {
            return ((VtnNodeCanShowUpgradeButton)cardData ).getNavURL();
        } else if(cardData instanceof VtnNodeCanShowSubscriptionButton) {
            return ((VtnNodeCanShowSubscriptionButton)cardData ).getNavURL();
        } else if(cardData instanceof VtnNodeCanShowLoginButton) {
            return ((VtnNodeCanShowLoginButton)cardData ).getNavURL();
        } else if(cardData instanceof VtnShowCardData) {
            return ((VtnShowCardData)cardData ).getNavURL();
        } else if(cardData instanceof String) {
            return String.valueOf(cardData );
        }
        return "";
    }

    /**
     * Returns true for any VtnLinkCardData or VtnNodeUrl card once a non-null manager is found,
     * even if the action name is null or unknown and handleActionIntent then does nothing. Other
     * cards, or a context that is not a VtnActivityManagerProvider, return false with no side
     * effect.
     */
    public boolean hasActionToConsume(Context context) {
        if(!(context instanceof VtnActivityManagerProvider)) {
            return false;
        }
        VtnActivityManager vtnActivityManager =
                ((VtnActivityManagerProvider)context).getVtnActivityManager();
        if(vtnActivityManager==null) {
            return false;
        }
        if(cardData instanceof VtnLinkCardData) {
            String intent_name =
                    ((VtnLinkCardData)cardData ).getActionIntentName();
            handleActionIntent(intent_name, cardData, vtnActivityManager, context);
            return true;
        }
        if(cardData instanceof VtnNodeUrl) {
            String intent_name =
                    ((VtnNodeUrl)cardData ).getActionIntentName();
            handleActionIntent(intent_name, cardData, vtnActivityManager, context);
            return true;
        }
        return false;
    }

    /**
     * Same checks and return rules as hasActionToConsume, but runs the card's fallback action
     * name.
     */
    public boolean hasActionFallbackToConsume(Context context) {
        if(!(context instanceof VtnActivityManagerProvider)) {
            return false;
        }
        VtnActivityManager vtnActivityManager =
                ((VtnActivityManagerProvider)context).getVtnActivityManager();
        if(vtnActivityManager==null) {
            return false;
        }
        if(cardData instanceof VtnLinkCardData) {
            String intent_name =
                    ((VtnLinkCardData)cardData ).getActionFallbackIntentName();
            handleActionIntent(intent_name, cardData, vtnActivityManager, context);
            return true;
        }
        if(cardData instanceof VtnNodeUrl) {
            String intent_name =
                    ((VtnNodeUrl)cardData ).getActionFallbackIntentName();
            handleActionIntent(intent_name, cardData, vtnActivityManager, context);
            return true;
        }
        return false;
    }

    /**
     * Null arguments end the call silently, and the name match is exact and case-sensitive.
     */
    private void handleActionIntent(String intent, Object cardData, VtnActivityManager vtnActivityManager, Context context) {
        if(intent==null){
            return;
        }
        if(vtnActivityManager==null){
            return;
        }
        if(context==null){
            return;
        }
        if(intent.equals("LOGOUT")) {
            VtnUserProfile profile = new VtnUserProfile(context);
            profile.logout();
            // The state-change check needs an Activity, so a logout from another kind of context
            // clears the profile without that check.
            if(context instanceof Activity) {
                vtnActivityManager.checkForActivityStateChangeEvent((Activity) context);
            }
        } else if(intent.equals("DOWNLOAD_HISTORY")) {
            // If no activity handles the intent, the exception is swallowed and the action
            // silently does nothing.
            try {
                Intent dowloadHistoryIntent =
                        BaseOfflineVideoActivity.getVtnIntent(context);
                // CLEAR_TOP brings an existing instance in the task to the top and closes the
                // activities above it, instead of stacking another copy.
                dowloadHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(dowloadHistoryIntent);
            } catch(ActivityNotFoundException e){}
        }
    }

}
