/*
 * Runs one combined prefetch call and splits its JSON into the navbar, header, footer and top menu
 * caches. checkAndTriggerPreFetchCatchAPI guards the run with mIsRequestPending. It retries every
 * 4 seconds while offline, reads the base config, and either calls the prefetch URL or skips it
 * when the config turns it off. Every path that clears the flag then runs and drops the registered
 * Runnables, so callers add a listener before triggering and are told once per attempt.
 */
package com.jalnelin.theme.app.venus.api.preFetchCache;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.api.footer.VtnFooterAPI;
import com.jalnelin.theme.app.venus.api.header.VtnHeaderAPI;
import com.jalnelin.theme.app.venus.api.navBar.VtnNavBarAPI;
import com.jalnelin.theme.app.venus.api.topMenu.VtnTopMenuAPI;

import java.util.HashSet;

import org.json.JSONObject;

public class VtnPreFetchCacheController {
    private Context mContext;
    /**
     * Lazily created by getInstance; the context given on that first call is the one kept for
     * every later call.
     */
    private static VtnPreFetchCacheController mSharedInstance;
    /**
     * Set before the config lookup starts and cleared only inside the callbacks, so a second
     * trigger made while a run is in flight returns at once.
     */
    private boolean mIsRequestPending;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that built the
     * controller.
     */
    private final Handler mHandler = new Handler();
    /**
     * A set, so adding the same Runnable instance twice still runs it only once per attempt.
     */
    private HashSet<Runnable> mOnCacheReadyTriggers = new HashSet<Runnable>();

    public static VtnPreFetchCacheController getInstance(Context context) {
        if(mSharedInstance==null) {
            mSharedInstance = new VtnPreFetchCacheController(context);
        }
        return mSharedInstance;
    }

    public VtnPreFetchCacheController(Context context) {
        mContext = context;
    }

    public boolean isRequestPending() {
        return mIsRequestPending;
    }

    /**
     * Listeners added while offline wait; they fire only when an attempt actually finishes,
     * through a result, an error or the config switch being off.
     */
    public void addOnCacheReadyListener(Runnable onCacheReadyTrigger) {
        mOnCacheReadyTriggers.add(onCacheReadyTrigger);
    }

    public void checkAndTriggerPreFetchCatchAPI() {
        VtnLog.trace("API MERGING: PreFetch: checkAndTriggerPreFetchCatchAPI");
        if(isRequestPending()) {
            VtnLog.trace("API MERGING: PreFetch: Prefetch catch api already running");
            return;
        }

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            // Clears any earlier queued retry first, so repeated offline calls leave a single
            // pending check 4000 ms later instead of a growing queue.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext==null)
                        return;
                    checkAndTriggerPreFetchCatchAPI();
                }
            }, 4000);
            return;
        }

        // Raised only after the network check, so the offline branch never leaves the flag stuck
        // on.
        mIsRequestPending = true;

        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                VtnLog.trace("VTN_CACHE: isPreFetchCatchAPIYN"+VtnBaseApiConfig.isPreFetchCatchAPIYN(mContext));

                if(VtnBaseApiConfig.isPreFetchCatchAPIYN(mContext)) {
                    new VtnPreFetchCacheAPI(mContext) {
                        @Override
                        protected void onResult(JSONObject result) {
                            // The response is parsed into the caches before the flag is cleared
                            // and listeners run, so a listener reading those caches sees the new
                            // data.
                            handleOnPreFetchCacheAPIResponse(result);
                            mIsRequestPending = false;
                            fireOnCompleteTriggers();
                        }
                        @Override
                        protected void onError() {
                            mIsRequestPending = false;
                            fireOnCompleteTriggers();
                        }
                    }.fetch(VtnBaseApiConfig.getPreFetchCatchAPI(mContext));
                }else {
                    // With prefetch switched off in the config, listeners still fire at once, so
                    // callers waiting on the cache are not left hanging.
                    mIsRequestPending = false;
                    fireOnCompleteTriggers();
                }
            }
        });
    }

    /**
     * Each listener runs once per attempt. The set is replaced before they run, so listeners must
     * register again for the next attempt.
     */
    private void fireOnCompleteTriggers() {
        if(mOnCacheReadyTriggers==null)
            return;
        HashSet<Runnable> triggers = mOnCacheReadyTriggers;
        // Swapping the set before the loop also means a listener that registers again while
        // running lands in the fresh set instead of modifying the one being iterated.
        mOnCacheReadyTriggers = new HashSet<Runnable>();
        for(Runnable onCacheReadyTrigger : triggers) {
            if(onCacheReadyTrigger==null)
                continue;
            onCacheReadyTrigger.run();
        }
    }

    /**
     * Expects the sections under a "response" object. For example, {"response":{"header":{...}}}
     * updates only the header cache, and a missing or non-object "response" updates nothing.
     */
    private void handleOnPreFetchCacheAPIResponse(JSONObject result) {
        if(result==null)
            return;

        JSONObject response = result.optJSONObject("response");
        VtnLog.trace("API MERGING: PreFetch: PreFetchCacheAPI response: "+response);
        if(response==null)
            return;

        checkAndProcessCacheFor_NavBar(response);
        checkAndProcessCacheFor_Header(response);
        checkAndProcessCacheFor_Footer(response);
        checkAndProcessCacheFor_TopMenu(response);
    }
    private void checkAndProcessCacheFor_NavBar(JSONObject response) {
        if(response==null)
            return;

        if(response.has("navbar")) {
            // optJSONObject gives null when "navbar" holds a string, a number or JSON null, so
            // such a value is skipped instead of being passed to the parser.
            JSONObject navbar = response.optJSONObject("navbar");
            if(navbar==null)
                return;
            VtnNavBarAPI.parseCacheableResponse(mContext, navbar);
        }
    }

    private void checkAndProcessCacheFor_Header(JSONObject response) {
        if(response==null)
            return;

        if(response.has("header")) {
            // A "header" entry that is not a JSON object comes back null here and leaves the
            // header cache untouched.
            JSONObject header = response.optJSONObject("header");
            if(header==null)
                return;
            VtnHeaderAPI.parseCacheableResponse(mContext, header);
        }
    }

    private void checkAndProcessCacheFor_Footer(JSONObject response) {
        if(response==null)
            return;

        if(response.has("footer")) {
            // Same rule for "footer": only an object value is handed to VtnFooterAPI.
            JSONObject footer = response.optJSONObject("footer");
            if(footer==null)
                return;
            VtnFooterAPI.parseCacheableResponse(mContext, footer);
        }
    }

    private void checkAndProcessCacheFor_TopMenu(JSONObject response) {
        if(response==null)
            return;

        if(response.has("topmenu")) {
            // The key is all lowercase, "topmenu"; any other casing does not match has() and is
            // ignored.
            JSONObject topMenu = response.optJSONObject("topmenu");
            if(topMenu==null)
                return;
            VtnTopMenuAPI.parseCacheableResponse(mContext, topMenu);
        }
    }
}
