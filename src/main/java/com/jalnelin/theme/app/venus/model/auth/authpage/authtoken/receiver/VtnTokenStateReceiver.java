/*
 * Listens through the local broadcast manager for a token-state broadcast whose action is the
 * package name plus a fixed suffix. The "user_logout" extra chooses the path. When it is true or
 * missing, the user is logged out and sent to the stored login route. When it is false, only the
 * activity stack is invalidated. Both handled paths unregister and then re-register this receiver,
 * so it keeps listening after each message. Call registerTokenStateExpiryReceiver before any
 * broadcast is expected.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.authtoken.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class VtnTokenStateReceiver extends BroadcastReceiver {

    /**
     * Format template whose %s is the package name; for package "a.b" the action is
     * "a.b.CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION".
     */
    private static String CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION = "%s.CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String broadCastAction = String.format(
                CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION,
                context.getPackageName());
        VtnLog.trace("JWT: Intent Action:" + broadCastAction);
        intent.setAction(broadCastAction);
        String action = intent.getAction();
        if (VtnUtils.isEmptyStr(action)) {
            return;
        }
        if (!action.equals(broadCastAction)) {
            return;
        }
        // A missing extra defaults to true, so a bare broadcast logs the user out.
        boolean isUserLogout = intent.getBooleanExtra("user_logout", true);
        if (isUserLogout) {
            VtnLog.trace("JWT: Register token state expired");
            userLogout(context);
        }
        else {
            VtnLog.trace("JWT: Register token state refreshed");
            VtnActivityManager.reqInvalidateActivityStack();
            unRegisterTokenExpiryReceiver(context);
        }
    }

    /**
     * Does nothing when the stored login route is empty or has no route. A JSON parse failure is
     * only logged, and in that case the user stays logged in.
     */
    private void userLogout(Context context) {
        if(context == null) {
            return;
        }
        VtnUserProfile user_profile = new VtnUserProfile(context);
        String login_page_route = null;
        try {
            if (VtnUtils.isEmptyStr(user_profile.getLoginPageRoute()) == true) {
                return;
            } else {
                login_page_route = user_profile.getLoginPageRoute();
            }
            JSONObject page_route = new JSONObject(login_page_route);
            VtnNodeUrl mVtnNodeUrl = new VtnNodeUrl(page_route);

            if (mVtnNodeUrl.hasRoute() == true) {
                // Logout happens before navigation, so the login page starts with the profile
                // already cleared.
                user_profile.logout();
                Intent intent = VtnRouter.getActivityIntentForRouteNavUrl(context, mVtnNodeUrl, null);
                // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP drops
                // activities above an existing login instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                VtnActivityManager.reqInvalidateActivityStack();
                unRegisterTokenExpiryReceiver(context);
            }
        } catch (JSONException e) {
            if(e.getMessage() != null) {
                VtnLog.trace(e.getMessage());
            }
        }
    }

    /**
     * Builds a filter for the package-specific action and registers this instance with the local
     * broadcast manager.
     */
    public void registerTokenStateExpiryReceiver(Context context) {
        if(context == null) {
            return;
        }
        CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION = "%s.CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION";
        String broadCastAction = String.format(
                CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION,
                context.getPackageName());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(broadCastAction);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
        VtnLog.trace("JWT: Register token state broadcast receiver");
    }

    public void unRegisterTokenExpiryReceiver(Context context) {
        if(context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        VtnLog.trace("JWT: UnRegister token state broadcast receiver");
        // Unregistering and re-registering leaves the receiver registered once more with a fresh
        // filter.
        registerTokenStateExpiryReceiver(context);
    }
}
