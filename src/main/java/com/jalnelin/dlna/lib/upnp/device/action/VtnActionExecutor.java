/*
 * Runs UPnP actions as SOAP POST requests, one in flight at a time. addActionInQueue drops queued
 * cancelable actions that the new callback names, appends the callback and calls dispatchQueue.
 * dispatchQueue calls execute, which polls the queue while no request is outstanding and builds
 * the Volley request in executeAction. The response and error listeners notify the callback, clear
 * mIsWaiting and dispatch again. A repeating 2-second handler post keeps dispatching while the
 * queue is non-empty. mLock guards changes to the queue.
 */
package com.jalnelin.dlna.lib.upnp.device.action;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.dlna.lib.soap.SOAP;
import com.jalnelin.dlna.lib.upnp.device.parse.VtnAbstractUpnpService;

import logging.Logger;
import network.RequestQueueHolder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class VtnActionExecutor {

    /**
     * FIFO of pending callbacks. Entries are added and polled under mLock and are removed by
     * execute() before they are sent.
     */
    Queue<ActionCallback> actionQueue = new LinkedList<ActionCallback>();
    private final Context mContext;
    /**
     * Counts queued actions that were dropped because a newer callback listed them as cancelable.
     */
    private long noActionSkipped = 0;
    private Object mLock = new Object();
    private String TAG = this.getClass().getSimpleName();
    /**
     * True from hand-off until the Volley listener or the catch block in execute() clears it.
     * While it is set, execute() sends nothing.
     */
    private boolean mIsWaiting = false;
    /**
     * A Handler made with the no-argument constructor posts to the looper of the thread that built
     * this executor, which is the thread the delayed re-dispatch runs on.
     */
    Handler mHandler = new Handler();

    public VtnActionExecutor(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Each callback becomes one SOAP POST. The body is built from the action name, service type
     * and arguments, and the control URL is resolved against the device description URL. Volley
     * then delivers the outcome to the callback's actionResponse/success or errorResponse/failure.
     */
    private void executeAction(final ActionCallback... actionCallback) {
        for (final ActionCallback callback : actionCallback) {
            final String action = callback.getActionName();
            final VtnAbstractUpnpService vtnUpnpService = callback.getService();
            Logger.debug(TAG, "executeAction: " + action);

            SOAP soap = new SOAP();
            final String body = soap.getActionInvocationSOAPRequestXML(callback.getActionName(),
                                                                       callback.getService().getServiceType(),
                                                                       callback.getAruguments());
            // The SOAPACTION value is the service type and the action joined by '#', for example
            // urn:schemas-upnp-org:service:AVTransport:1#Play.
            final String soapAction = vtnUpnpService.getServiceType() + "#" + action;
            String address = String.valueOf(URI.create(callback.getDevice().getUrl())
                                               .resolve(URI.create(callback.getService().getControlURL())));
            mIsWaiting = true;
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                                            address,
                                                            new Response.Listener<String>() {
                                                                @Override
                                                                public void onResponse(String response) {
                                                                    if (callback.showDumpLogs()) {
                                                                        Logger.debug(TAG, "executeAction: " + action + ", onResponse");
                                                                    }
                                                                    // The callback handles the response before the flag
                                                                    // is cleared and the next action is sent, so a
                                                                    // parsed result is available before any later action
                                                                    // starts.
                                                                    callback.actionResponse(response);
                                                                    callback.success();
                                                                    mIsWaiting = false;
                                                                    dispatchQueue();
                                                                }
                                                            },
                                                            new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {
                                                                    if (callback.showDumpLogs()) {
                                                                        Logger.debug(TAG, "executeAction: " + action + ", onErrorResponse: " + error);
                                                                    }
                                                                    // On error the callback gets an empty string, which
                                                                    // the getter actions treat as "nothing to parse".
                                                                    callback.errorResponse("");
                                                                    callback.failure();
                                                                    mIsWaiting = false;
                                                                    dispatchQueue();
                                                                }
                                                            }) {
                @Override
                public byte[] getBody() {
                    // The body is encoded with the platform's default charset.
                    return body.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "text/xml";
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = super.getHeaders();
                    if (headers != null) {
                        headers = new HashMap<String, String>();
                    }
                    headers.put("Content-Type", "text/xml");
                    // The action value is sent in double quotes, as UPnP control requests expect.
                    headers.put("SOAPACTION", "" + "\"" + soapAction + "\"");
                    return headers;
                }

                @Override
                public Priority getPriority() {
                    // Low priority lets other requests in the shared Volley queue go ahead of
                    // these SOAP calls.
                    return Priority.LOW;
                }
            };

            // 30 s timeout, one retry and a backoff multiplier of 1.0, so a request can take up to
            // two attempts of about 30 s each before onErrorResponse runs.
            RetryPolicy retryPolicy = new DefaultRetryPolicy(30000, 1, 1.0f);
            stringRequest.setRetryPolicy(retryPolicy);
            // Add the request to the RequestQueue.
            RequestQueueHolder.getInstance(mContext).add(stringRequest);
        }
    }

    /**
     * For each new callback, queued entries that report isCancelableInstance() and whose action
     * name is in the new callback's cancelable list are removed first. Example: adding a
     * GetTransportInfo that lists "GetTransportInfo" replaces a waiting one and adds 1 to
     * noActionSkipped. Callbacks with a null list never remove anything.
     */
    public void addActionInQueue(final ActionCallback... actionCallback) {
        synchronized (mLock) {
            for (final ActionCallback callback : actionCallback) {
                String cAction[] = callback.getCancelableActions();
                if (cAction != null) {
                    List<String> cancelableActions = Arrays.asList(cAction);
                    // Matches are collected first and removed afterwards, because removing from
                    // the LinkedList while iterating over it would throw
                    // ConcurrentModificationException.
                    List<ActionCallback> toBeRemoved = new ArrayList<ActionCallback>();
                    for (ActionCallback ac : actionQueue) {
                        if ((ac.isCancelableInstance()) && (cancelableActions.contains(ac.getActionName()))) {
                            toBeRemoved.add(ac);
                        }
                    }
                    for (ActionCallback ac: toBeRemoved){
                        actionQueue.remove(ac);
                        noActionSkipped += 1;
                    }
                }
                actionQueue.add(callback);
            }
        }
        // Dispatch happens after the lock is released, and it also runs when the queue was left
        // unchanged.
        dispatchQueue();
    }

    /**
     * Sends what it can now, then re-arms a single 2-second retry that calls itself again until it
     * finds the queue empty. This restarts sending when a request finishes without a listener
     * dispatching.
     */
    public void dispatchQueue() {
        if (actionQueue.size() > 0) {
            execute();

            // Clearing every pending post first means only one delayed re-dispatch is ever queued,
            // however often this method is called.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchQueue();
                }
            }, 2000);
        }
    }

    /**
     * Loops until a request is in flight or the queue is empty. Once executeAction has handed a
     * request to Volley, mIsWaiting stays true and the loop ends after that single action.
     */
    public void execute() {
        while (!mIsWaiting) {
            ActionCallback ac;
            synchronized (mLock) {
                String act = "";
                for(ActionCallback a: actionQueue){
                    if (!act.equals("")) {
                        act += ", ";
                    }
                    act += a.getActionName();
                }
                // poll() returns null on an empty queue, which ends the loop below.
                ac = actionQueue.poll();
            }
            if (ac == null) {
                break;
            }

            // Catches a NullPointerException from building the request, such as one from a
            // callback whose service is null, so it does not reach the caller; the next action
            // then goes ahead.
            try {
                // The flag is set before the request is built, so the loop stops after this
                // action. The catch block clears it again only when building fails.
                mIsWaiting = true;
                executeAction(ac);
            } catch (NullPointerException e) {
                Logger.debug(TAG, "execute: " + ac.getActionName() + ", failed to build request: " + e);
                ac.errorResponse("");
                ac.failure();
                mIsWaiting = false;
            }
        }
    }

}
