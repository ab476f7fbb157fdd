/*
 * Decodes the multipart response bytes into a String and passes it to the caller's listener.
 */
package com.jalnelin.lib.volley.multiPart;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class VtnSimpleMultiPartRequest extends VtnMultiPartRequest<String> {

    /**
     * Own copy of the listener, because the superclass field is private.
     */
    private Response.Listener<String> mListener;
	
	public VtnSimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		mListener = listener;
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener silently drops the response.
		if(mListener != null){
            mListener.onResponse(response);
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
        try {
            // Uses the charset from Content-Type, which Volley's parser defaults to ISO-8859-1; an
            // unsupported charset name falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
		// The cache entry comes from the response headers; whether Volley stores it depends on the
		// request's shouldCache flag.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
