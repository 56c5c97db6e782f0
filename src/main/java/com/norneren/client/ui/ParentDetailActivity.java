/*
 * Shows the web page named by the "url" extra, together with praise, collect, share and reply
 * controls for the item named by the "id" extra. When checkNetState passes, onCreate loads the
 * page, requests counts and states through fetchData, and wires the controls; otherwise none of
 * this happens. Each server call builds a JsonRequest carrying cmd and action codes and the user's
 * cid, and sends it to one endpoint through the app's request queue. The response callbacks then
 * update the shared fields mPraiseCount, isPraise, mPraiseList and collectState. The reply screen
 * sends back a new count through onActivityResult.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.ParentdetailReplyActivity;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentDetailActivity extends LemiActivity {
	
	private String TAG = "ParentDetailActivity";
	private WebView browser = null;
	private ProgressBar pb;
	private RelativeLayout mLayoutPraise;
	private TextView mPraise;
	private TextView mPraiseAdd;
	private ImageView mPraiseIcon;
	private String[] mPraiseUsers;
	/**
	 * This holds the user ids parsed from "praiseusers". It stays null until a query response
	 * contains that field.
	 */
	private List<String> mPraiseList;
	private int mPraiseCount = 0;
	private String title;
	private String image;
	private String url;
	/**
	 * This becomes true after a successful praise or when the server lists this user, and from
	 * then on it blocks further praise requests.
	 */
	private boolean isPraise;
	private ImageView collect;
	/**
	 * 0 shows the plain icon and 1 the highlighted one. The value comes from "collectionstate" and
	 * is changed only by the collect success callbacks.
	 */
	private int collectState = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parentdetail);
		pb = (ProgressBar) findViewById(R.id.pbs);
		pb.setMax(100);
		mPraise = (TextView) findViewById(R.id.tv_praise);
		mPraiseIcon = (ImageView) findViewById(R.id.iv_praise);
		mPraiseAdd = (TextView) findViewById(R.id.tv_praiseAnim);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The back image and the back key both finish with result code 1 and the launching
				// Intent.
				setResult(1, getIntent());
				finish();
			}});
		setGuestureEvent(this,R.id.parentframe);
		// If the check fails, url, title and image stay null and no control gets a listener.
		if(checkNetState(R.id.webview,R.id.net_disconnect)){
			url = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
			image = getIntent().getStringExtra("image");
			loadBussiness();
			// Volley delivers responses on the main thread after onCreate returns, so the collect
			// view assigned in setCollectEvent below is already set when showData uses it.
			fetchData();
			setPraiseEvent();
			setShareEvent();
			setCollectEvent();
			setReplyEvent();
		}
	}
	/**
	 * This holds the tv_feedback view, assigned in setReplyEvent; onActivityResult writes the
	 * returned reply count into it.
	 */
	private View back;
	private void setShareEvent(){
		ImageView share = (ImageView) findViewById(R.id.iv_share);
		share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ShareSDK.initSDK(ParentDetailActivity.this);
				OnekeyShare oks = new OnekeyShare();
				// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
				oks.setTitle(title);
				// text是分享文本，所有平台都需要这个字段
				oks.setText("内容@米信");
				//titleUrl是标题的网络链接，仅在人人网和QQ空间使用
				oks.setTitleUrl(url);
				// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
				if (null != image) {
					// The share works without an image when the "image" extra is absent.
					oks.setImageUrl(image);
				}
				// url仅在微信（包括好友和朋友圈）中使用
				oks.setUrl(url);
				oks.setSite(getResources().getString(R.string.app_name));
				oks.setSiteUrl("http://www.share-site.example/");
				//静默分享，若图文都有则不弹出编辑界面
				oks.setSilent(true);
				oks.setShareFromQQAuthSupport(false);
				//自定义主题
				oks.setTheme(OnekeyShareTheme.CLASSIC);
				oks.setDialogMode();
				//关闭sso授权
				oks.disableSSOWhenAuthorize();
				oks.show(ParentDetailActivity.this);
			}});
	}
	
	private void setReplyEvent(){
		back = findViewById(R.id.tv_feedback);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { 
			    Intent i = new Intent(ParentDetailActivity.this,cc.leme.jf.client.ui.ParentdetailReplyActivity.class);
			    i.putExtra("id", getIntent().getStringExtra("id"));
				// Request code 1 is sent, but onActivityResult checks only the result code.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				
			}});
	}
	
	private void setCollectEvent(){
		collect = (ImageView) findViewById(R.id.iv_collect);
		collect.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// collectState changes only in success callbacks, so a second tap before the first
				// response arrives sends the same request again.
				if(collectState == 0){
					addCollect();
				}else{
					cancelCollect();
				}
			}
			
		});
		
	}
	
	private void setPraiseEvent(){
		mLayoutPraise = (RelativeLayout) findViewById(R.id.layout_praise);
		mLayoutPraise.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, getApp().getCid());
				// Praise is sent only when this cid is not among the praisers and isPraise is
				// false. Until the query response arrives mPraiseList is null, so isPraise alone
				// decides.
				if((mPraiseList == null || !mPraiseList.contains(getApp().getCid())) && !isPraise)
					addPraise();
				else{
					Toast.makeText(ParentDetailActivity.this, "已经顶过了！", Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	
	private void addCollect(){
		JSONObject request = doCollect().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.service-host.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       LogUtil.d(TAG, response.toString());
                       collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_h));
                       showToast(ParentDetailActivity.this,"收藏成功");
                       // The state flips only after the server answers, so a failed request keeps
                       // both the icon and the next tap's action unchanged.
                       collectState =1;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       LogUtil.d(TAG, error);
                       showToast(ParentDetailActivity.this,"收藏失败");
                    }
                });
		getApp().addToRequestQueue(req);
	}
	
	private void cancelCollect(){
		JSONObject request = doCancelCollect().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.service-host.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       LogUtil.d(TAG, response.toString());
                       collect.setImageDrawable(getResources().getDrawable(R.drawable.collect));
                       showToast(ParentDetailActivity.this,"已取消收藏");
                       // Setting 0 makes the next tap send the add request again.
                       collectState =0;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       LogUtil.d(TAG, error);
                       showToast(ParentDetailActivity.this,"取消收藏失败");
                    }
                });
		getApp().addToRequestQueue(req);
	}
	
	private JsonRequest doCancelCollect(){
		JsonRequest req = new JsonRequest();
		// This differs from doCollect only in action "4" and in leaving out title, url and
		// photourl.
		req.put("cmd", "107");
		req.put("action", "4");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("detailid", getIntent().getStringExtra("id"));
		req.put("typeid", "1");
		return req;
	}
	
	private void addPraise(){
		JSONObject request = doPraise().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.service-host.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       LogUtil.d(TAG, response.toString());
                       mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
                       // The shown count is raised locally instead of being fetched again.
                       mPraiseCount++;
                       //点赞数字加一动画
                       mPraiseAdd.setVisibility(View.VISIBLE);
                       mPraiseAdd.startAnimation(AnimationUtils.loadAnimation(ParentDetailActivity.this, R.anim.praise_txt_add));
                       // The "+1" text is hidden again after 1000 ms.
                       new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							mPraiseAdd.setVisibility(View.GONE);
						}}, 1000);
                       isPraise = true;
                       mPraise.setTextColor(Color.rgb(240, 112, 2));
                       setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       LogUtil.d(TAG, error);
                       Toast.makeText(ParentDetailActivity.this, "点赞失败", 0).show();
                    }
                });
		getApp().addToRequestQueue(req);
	}
	
	private void fetchData(){
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.service-host.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                       LogUtil.d(TAG, response.toString());
                       showData(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                       LogUtil.d(TAG, error);
                    }
                });
		getApp().addToRequestQueue(req);
	}
	
	
	private void showData(JSONObject response){
		try{
			// Only code "0" is handled. A missing key or a JSON error throws, is logged, and
			// leaves whatever fields were already assigned.
			if("0".equals(response.getString("code"))){
				if(response.has("body") && response.getJSONArray("body").length()>=1){
					JSONArray ja = response.getJSONArray("body");
					// Only the first element of "body" is read, even if there are several.
					mPraiseCount = ja.getJSONObject(0).getInt("praisecount");
					if(ja.getJSONObject(0).has("praiseusers")){
						String praiseUser = ja.getJSONObject(0).getString("praiseusers");
						if(praiseUser != null){
							// For example, "12,null,34" splits into three parts, and the literal
							// "null" entry is skipped, leaving [12, 34].
							mPraiseUsers = praiseUser.split(",");
							mPraiseList = new ArrayList<String>();
							for(String s : mPraiseUsers){
								if(!s.equals("null"))
									mPraiseList.add(s);
							}
						}
					}
					// This also keeps the highlight when a praise succeeded before this response
					// came in, since isPraise is already true.
					if((mPraiseList != null && mPraiseList.contains(getApp().getCid())) || isPraise){
						mPraise.setTextColor(Color.rgb(240, 112, 2));
						mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
						isPraise = true;
					}
					setItemText(R.id.tv_people, ja.getJSONObject(0).getString("viewtotal"));
					setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
					setItemText(R.id.tv_feedback, ja.getJSONObject(0).getString("replytotal"));
					// Only the value 1 changes the icon here; 0 leaves the icon from the layout.
					collectState = ja.getJSONObject(0).getInt("collectionstate");
					if(collectState==1){
						collect.setImageDrawable(getResources().getDrawable(R.drawable.collect_h));
					}
				}
			}
		}catch(Exception ex){
			LogUtil.d(TAG, ex);
		}
	}
	
	/**
	 * This matches doPraise except for the action code, "2" here and "5" there.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		return req;
	}
	
	private JsonRequest doPraise() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "5");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		return req;
	}
	
	private JsonRequest doCollect() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "107");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("detailid", getIntent().getStringExtra("id"));
		req.put("typeid", "1");
		req.put("title", getIntent().getStringExtra("title"));
		req.put("url", getIntent().getStringExtra("url"));
		req.put("photourl", getIntent().getStringExtra("image"));
		return req;
	}
	
	
	private void loadBussiness(){
		try{
			browser = (WebView) findViewById(R.id.webview);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.getSettings().setBuiltInZoomControls(false);
			browser.getSettings().setSupportZoom(true);
			// Cached content is used even if it has expired, and the network only when nothing is
			// cached.
			browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			browser.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true after loading keeps followed links inside this WebView.
					browser.loadUrl(url);
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
	
				@Override
				public void onPageFinished(WebView view, String url) {
					hideProgress();
					super.onPageFinished(view, url);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
					String data = "很抱歉，加载失败，请检测网络连接。";   
					// The page body is replaced with the message through a javascript: URL. The
					// message contains no double quotes, so the script's string literal stays
					// intact.
					view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");    
				}
			});
			browser.setWebChromeClient(new WebChromeClient(){
					//设置进度动画
					@Override  
					public void onProgressChanged(WebView view, int newProgress) {
						pb.setProgress(newProgress);
						// The bar disappears only at 100; smaller values just move it.
						if(newProgress == 100){
							pb.setVisibility(View.GONE);
						}
						super.onProgressChanged(view, newProgress);
					}
			});
			browser.loadUrl(getIntent().getStringExtra("url"));
		}catch(Exception ex){
			
			LogUtil.d("mx", ex);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// count falls back to 0 when the extra is missing. back is non-null here because the reply
    	// screen can only be opened after setReplyEvent has run.
    	if(resultCode == 1){
    		if(data != null){
    			int count = data.getIntExtra("count", 0);
    			((TextView) back).setText(String.valueOf(count));
    		}
    	}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean mResult = false;
		// This mirrors the back image: result code 1 and finish, and consuming the key stops the
		// default back handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(1, getIntent());
			finish();
			mResult = true;
		} else {
			mResult = super.onKeyUp(keyCode, event);
		}
		
		return mResult;
	}
	@Override
	protected void onResume() {
		super.onResume();
		//友盟 统计
		MobclickAgent.onPageStart( UmengEventKey.mxVersion + TAG ); //统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,  UmengEventKey.mxVersion + TAG);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( UmengEventKey.mxVersion + TAG );
		MobclickAgent.onPause(this);
	}



}
