/*
 * Every method here, the constructor included, has an empty body, so calls record nothing, keep no
 * state and have no side effects.
 */
package com.jalnelin.theme.app.venus.model.facebook;

import android.content.Context;

public class VtnFacebookUtils {

    public VtnFacebookUtils(Context aContext) {
    }

    public void logCompleteRegistrationEvent(String signupMethod) {
    }

    public void logViewContentEvent(String contentId, String contentType, String currency) {
    }

    /**
     * The parameter-name arguments and success are ignored, like all the others.
     */
    public void logSearchEvent(String searchText,
            String searchStringsParamName,
            String contentIdParamName,
            String contentTypeParameterName,
            boolean success
    ) {
    }
}
