/*
 * Sends an add-comment request: the chained setters store the video id, comment text, user name
 * and profile image in the shared params, and fetch passes the url to the base class's token-aware
 * fetch, whose outcome arrives at the subclass's onResult or onError.
 */
package com.jalnelin.base.v2.api.comment;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiAddComment extends VtnBaseDataAPI {

    public VtnApiAddComment(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /*********************** PARAMS ***********************/

    public VtnApiAddComment setVideoId(String videoId) {
        mParams.put("video_id", videoId);
        return this;
    }

    public VtnApiAddComment setComment(String comment) {
        mParams.put("comments", comment);
        return this;
    }

    public VtnApiAddComment setUserName(String userName) {
        mParams.put("user_name", userName);
        return this;
    }
    public VtnApiAddComment setUserProfileImage(String profileImage) {
        mParams.put("user_profile_image", profileImage);
        return this;
    }
    /*********************** PARAMS ***********************/
}
