/*
 * Shows the pre-loader layout for 1.5 seconds and then finishes itself.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.authtoken;

import android.os.Bundle;
import android.os.Handler;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

public class BaseAuthTokenRefreshActivityImpl extends VtnBaseAppCompatActivity {
    /**
     * The handler is created while the activity is constructed, so its tasks run on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtn_activity_pre_loader_page);

        // Earlier tasks are cleared first, so only the single 1500 ms finish is pending.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseAuthTokenRefreshActivityImpl.this.finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing tasks on destroy stops the delayed finish from running after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
