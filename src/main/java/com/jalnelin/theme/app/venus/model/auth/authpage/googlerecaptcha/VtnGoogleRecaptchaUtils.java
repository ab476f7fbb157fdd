/*
 * Fetches a reCAPTCHA token through the SafetyNet client and reports the outcome to the subclass
 * hooks: Success with a non-empty token, or Error when the request fails. While the network is
 * down, or when the service answers with an empty token, it calls itself again after 4000 ms
 * through mHandler instead of reporting, so the caller may hear nothing for a long time. Only one
 * retry is ever pending, because each scheduling first clears the handler's queue. A subclass
 * supplies the three hooks, and hideLoaderView runs once from the constructor.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;

public abstract class VtnGoogleRecaptchaUtils {

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; the object must be constructed on a thread that has a looper, such as the main
     * thread.
     */
    protected final Handler mHandler = new Handler();
    private Activity mContext;

    public VtnGoogleRecaptchaUtils(Activity context){
        this.mContext = context;
        // This runs the subclass override before the subclass's own field initializers have run,
        // so the override sees those fields unset.
        hideLoaderView();
    }

    /**
     * Uses its Activity parameter, not the field, both for the network check and as the scope of
     * the task listeners.
     */
    public void getRecaptchaToken( final String SITE_KEY, final Activity mContext ){
        // An empty key ends the call with neither Success nor Error.
        if(VtnUtils.isEmptyStr(SITE_KEY)){
            return;
        }
        if( !VtnUtils.isNetworkAvailable(mContext) ){
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if(mContext == null){
                        return;
                    }
                    getRecaptchaToken( SITE_KEY, mContext);
                }
            }, 4000);
            return;
        }
        // Passing the Activity when adding each listener ties that listener to the activity, so it
        // is removed when the activity stops and a result arriving later is not delivered.
        SafetyNet.getClient(mContext).verifyWithRecaptcha(SITE_KEY)
                .addOnSuccessListener(mContext,
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                String userResponseToken = response.getTokenResult();
                                if (!userResponseToken.isEmpty()) {
                                    VtnLog.trace("Recaptcha Token received.");
                                    Success(userResponseToken);
                                }else{
                                    VtnLog.trace("Recaptcha Token is empty.");
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            getRecaptchaToken( SITE_KEY, mContext);
                                        }
                                    }, 4000);
                                }
                            }
                        })
                .addOnFailureListener(mContext, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e instanceof ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service. Refer to the status code to
                            // handle the error appropriately.
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            VtnLog.trace("Recaptcha Token: " + "Error message: " +
                                    CommonStatusCodes.getStatusCodeString(statusCode));
                        } else {
                            // A different, unknown type of error occurred.
                            VtnLog.trace("Recaptcha Token: " + "Unknown type of error: " +
                                    e.getMessage());
                        }
                        // A failure is reported once and not retried; only the no-network and
                        // empty-token paths reschedule.
                        Error();
                    }
                });
    }

    public abstract void hideLoaderView();
    public abstract void Error();
    public abstract void Success(String token);
}
