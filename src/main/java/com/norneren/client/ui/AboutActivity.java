/*
 * Shows the app's version screen and asks the server on opening whether a newer version exists.
 * onCreate sets up the layout and version labels. checkUpdate then posts the command built by
 * checkVersion through the app's Volley queue. doResult runs on the response, stores the update
 * text and download link in static LemiContext fields and hands them to UpdateManager. Network
 * failures and malformed responses are only logged, so the screen stays as it is. onResume and
 * onPause report page views to MobclickAgent in matching start and end pairs.
 */
package com.norneren.client.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LemiContext;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.autoupdate.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AboutActivity extends LemiActivity {

	private TextView version_update_time;
	private String TAG = "AboutActivity";
	private static final String URL = "http://www.app-host.example/jsonclient";
	private UpdateManager mUpdateManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setBackEvent();
		version_update_time = (TextView) findViewById(R.id.version_update_time);
		setGuestureEvent(this, R.id.parentframe);
		setVername();
		checkUpdate();
	}
	
	private void checkUpdate(){
		// The JsonRequest wrapper is unwrapped to the JSONObject that Volley sends as the request
		// body.
		JSONObject request = checkVersion().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(
				URL, 
				request, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						doResult(response);
					}
					
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d(TAG, error);
					}
				}
				);
		getApp().addToRequestQueue(req);
		
	}
	
	private void doResult(JSONObject jsonObject){
		try{
			// Only code "0" triggers the update prompt and any other code does nothing. A missing
			// key throws and is caught and logged below.
			if("0".equals(jsonObject.getString("code"))){
				LemiContext.updateContent = jsonObject.getString("mContent");
				LemiContext.newVersionURL = jsonObject.getString("dlUrl");
				mUpdateManager = new UpdateManager(this, LemiContext.updateContent, LemiContext.newVersionURL, false);
				mUpdateManager.checkUpdateInfo(this);
			}
		}catch(Exception e){
			LogUtil.d(TAG, e);
		}
	}
	
	private JsonRequest checkVersion(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "28");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", "0");
		req.put("edTime", "2016-05-20");
		// ct carries a regional flag instead of "a" when forHubei is set.
		if(LemiContext.forHubei){
			req.put("ct", LemiContext.HUBEI_FLAG);
		}else{
			req.put("ct", "a");
		}
		return req;
	}
	
	private void setVername() {
		String verName = getResources().getString(R.string.about_version);
		try {
			// If the package lookup fails, the about_version text is shown instead. The package
			// name is fixed here, so it must match the app's package.
			verName = getResources().getString(R.string.versions) + "："
					+ getPackageManager().getPackageInfo("com.norneren.client", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("mx", e);
		}
		setItemText(R.id.version_name, verName);
		String versionUpdate = "2016-05-20";
		version_update_time.setText(getResources().getString(R.string.version_update_time) +" : "+versionUpdate);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.my_more_about);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.my_more_about);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.my_more_about);
		MobclickAgent.onPause(this);
	}
}
