package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.freshChat.BaseFreshChatPageActivityImpl;

public class BaseFreshChatPageActivity
        extends BaseFreshChatPageActivityImpl {

    /**
     * The class name is the package name, a dot, and the vtn_fresh_chat_page_activity_name string. The activity is launched
     * without animation.
     */
    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_fresh_chat_page_activity_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }
}
