/*
 * Base activity that gives each screen its own activity manager, forwards resume and pause to it,
 * and can close itself on resume when the user is not signed in. The manager is created in
 * onCreate and reached by subclasses through getVtnActivityManager() or
 * reqVtnInvalidateActivityState().
 */
package com.jalnelin.theme.app.venus.topnode.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.manager.callback.VtnActivityManagerProvider;

public abstract class VtnBaseAppCompatActivity extends AppCompatActivity
        implements VtnActivityManagerProvider {

    protected VtnActivityManager mVtnActivityManager = null;

    /**
     * Subclasses return true to require a signed-in user; the check runs on every onResume, not
     * only the first.
     */
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVtnActivityManager = new VtnActivityManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ( setThisVtnActivityOnlyForAuthUser() ) {
            VtnUserProfile userProfile = new VtnUserProfile(this);
            // Returning right after finish() skips the manager's resume and state-change check for
            // a screen that is closing.
            if ( !userProfile.isAuth() ) {
                finish();
                VtnAppAnimation.overridePendingTransition(this);
                return;
            }
        }

        if (mVtnActivityManager != null) {
            mVtnActivityManager.onResume();
            mVtnActivityManager.checkForActivityStateChangeEvent(this);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (mVtnActivityManager != null) {
            mVtnActivityManager.onPause();
        }

        // The transition override runs on every pause as well as on the signed-out finish.
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    public VtnActivityManager getVtnActivityManager() {
        return mVtnActivityManager;
    }

    public void reqVtnInvalidateActivityState() {

        if (mVtnActivityManager != null) {
            mVtnActivityManager.reqVtnInvalidateActivityState();
        }
    }
}
