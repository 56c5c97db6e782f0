/*
 * Runnable that reports a location to the server. run builds a command payload holding the client
 * id, a target id, the coordinates and the location text. It posts that payload through the
 * application's Volley request queue and only logs the reply or the error. Enqueuing is
 * asynchronous: run returns before any response, and nothing is retried on failure.
 */
package com.norneren.client.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

import org.json.JSONObject;

public class RefreshLocationHandle implements Runnable{
	private String loc;
	private double lat;
	private double lng;

	private final String TAG = RefreshLocationHandle.class.getSimpleName();
	
	/**
	 * Latitude comes first here but is sent as bdy, after longitude as bdx.
	 */
	public RefreshLocationHandle(double lat,double lng,String loc){
		this.lat = lat;
		this.lng = lng;
		this.loc = loc;
	}
	
	@Override
	public void run() {
		
		JSONObject req = doUpload().getJsonObject();
		LogUtil.d(TAG, req.toString());
		// With a non-null body and no explicit method, Volley sends this as a POST.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                "http://www.service.example/jsonclient", req,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, error);
            }
        });

		LemiApp.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Every value is a string; the coordinates go through String.valueOf, so 121.5 is sent as
	 * "121.5".
	 */
	private JsonRequest doUpload(){
		JsonRequest jr = new JsonRequest();
		jr.put("cmd", "85");
		jr.put("action", "2");
		jr.put("cid",LemiApp.getInstance().getCid());
		// With no current child selected, the client's own id doubles as the target id.
		if(LemiApp.getInstance().getCurChild() == null)
			jr.put("tid", LemiApp.getInstance().getCid());
		else
			jr.put("tid", LemiApp.getInstance().getCurChild().getTid());
		jr.put("bdx", String.valueOf(lng));
		jr.put("bdy", String.valueOf(lat));
		jr.put("loc",loc);
		jr.put("oper", "1");
		return jr;
	}
	
}
