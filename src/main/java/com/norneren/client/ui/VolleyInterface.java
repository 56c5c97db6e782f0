/*
 * Adapts a JSON request's success and error callbacks to two abstract methods. A subclass
 * implements onMySuccess and onMyError and passes the listeners from onSuccessListener and
 * onErrorListener to a request. Each call builds a new listener and stores it in the matching
 * public field, replacing the previous one.
 */
package com.norneren.client.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class VolleyInterface {
	public Response.ErrorListener mErrorListener;
	public Response.Listener<JSONObject> mSuccessListener;

	public Response.Listener<JSONObject> onSuccessListener() {
		mSuccessListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				onMySuccess(response);
			}
		};
		return mSuccessListener;
	}
	
	public Response.ErrorListener onErrorListener() {
		mErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onMyError(error);
			}
		};
		return mErrorListener;
	}
	
	public abstract void onMySuccess(JSONObject result);
	public abstract void onMyError(VolleyError error);
	
}
