/*
 * Sends a JSON request through the app's shared Volley queue, first cancelling queued requests
 * with the same tag so only the latest one per tag stays pending.
 */
package com.norneren.client.ui;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class MyRequest {
    public static JsonObjectRequest mRequest;
    public static void requestPost(String url, JSONObject jsonRequest,String tag,final VolleyInterface mListener){
        LemiApp.getRequestQueue().cancelAll(tag);
        mRequest = new JsonObjectRequest(url,jsonRequest,mListener.onSuccessListener(),mListener.onErrorListener());
        mRequest.setTag(tag);
        // First timeout of 20 s, at most three retries, backoff multiplier 2.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20000,3,2.0f));
        LemiApp.getRequestQueue().add(mRequest);
        LemiApp.getRequestQueue().start();
    }
}
