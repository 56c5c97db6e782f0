/*
 * Shows the user's own invite code and photo, accepts someone else's six-character code, and lists
 * the users they have invited with pull-to-refresh paging. onCreate finds the views, wires the
 * clicks, fills the header and adapter, then fetchData2 loads the first page. The paging state
 * (mPageNum, rows, mRowsTotal, pos and the isFresh, isUpFresh and isDownFresh flags) is inherited
 * from LemiActivity. It is shared by doQuery, which picks the page, and showData, which merges the
 * result. Submitting a code goes onClick → doInvite → doInviteQuest → showInviteData → doSuccess.
 */
package com.norneren.client.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.SearchFriendActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.more.adapter.InviteCodeAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请码界面
 */
public class InviteCodeActivity extends LemiActivity implements View.OnClickListener {

	private static final String TAG = InviteCodeActivity.class.getSimpleName();
	private TextView mTitle;
	private TextView mMyInviteCode;
	private ImageView mInviteBg;
	private EditText mEditText;
	private Button mInviteBtn;
	private PullToRefreshListView mListView;
	private InviteCodeAdapter adapter;
	
	private ImageView mPhoto;
	
	//邀请成功后提示
	private TextView mInviteDes;
	//分割线
	private View mDivide;
	
	private RedPacketDialog mRedPacketDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_code);
		initView();
		initClick();
		initData();
		// Runs last because showData needs the adapter made in initData and the views found in
		// initView.
		fetchData2();
	}

	private void initData() {
		mTitle.setText("邀请码");
		mMyInviteCode.setText(getApp().getInviteCode());
		
		// A stored flag of "1" means a code was already accepted, so the input and button are
		// hidden to block a second submission.
		if(getApp().getHaveInvite().equals("1")){
			mEditText.setVisibility(View.GONE);
			mInviteBtn.setVisibility(View.GONE);
		}
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(Util.getSmallPath(LemiApp.getInstance().getMy().getCphotourl(), null), mPhoto, ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.my_default_photo));
		// The adapter is built over mRowsTotal, which showData clears on page 1 and appends to on
		// later pages.
		adapter = new InviteCodeAdapter(this, mRowsTotal, R.layout.adviceitem);
		initIndicator(mListView);
		initRefreshListener(mListView);
	}

	private void initClick() {
		setBackEvent();
		mInviteBg.setOnClickListener(this);
		mInviteBtn.setOnClickListener(this);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.tv_common_title);
		mMyInviteCode = (TextView) findViewById(R.id.tv_my_invite_code);
		mInviteBg = (ImageView) findViewById(R.id.iv_invite_bg);
		mEditText = (EditText) findViewById(R.id.et_invite_code);
		mInviteBtn = (Button) findViewById(R.id.btn_invite);
		mPhoto = (ImageView) findViewById(R.id.iv_invite_photo);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mLoadingView = findViewById(R.id.ly_loading);
		
		mInviteDes = (TextView) findViewById(R.id.tv_invite_success);
		mDivide = findViewById(R.id.view_divide);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_invite:
			// The trimmed text is checked: blank gives one toast, exactly 6 characters submits,
			// and any other length gives another toast and refocuses the field. For example, "
			// 12345 " trims to 5 characters and is rejected. Any 6 characters pass, not only
			// digits.
			if(!Util.isBlank(mEditText.getText().toString().trim())){
				if(mEditText.getText().toString().trim().length() == 6){
					doInviteQuest();
				}else{
					Util.toast("邀请码必须为6位数！");
					mEditText.requestFocus();
				}
			}else{
				Util.toast("邀请码不能为空！");
			}
			
			break;
		case R.id.iv_invite_bg://邀请好友
			intent = new Intent(InviteCodeActivity.this, SearchFriendActivity.class);
			intent.putExtra("hide", true);
			intent.putExtra("title", "推荐给好友");
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		}
	}

	private void doInviteQuest(){
		// The progress dialog is non-cancelable and is hidden in both the success and the error
		// callback.
		Util.showProgress(this, "正请发送请求", false);
		JSONObject jsonObject = doInvite().getJsonObject();
		LogUtil.d(TAG,maskToken(jsonObject));
		MyRequest.requestPost("http://server.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject response) {
				Util.hideProgress();
				LogUtil.d(TAG,response.toString());
				showInviteData(response.toString());
			}
			
			@Override
			public void onMyError(VolleyError error) {
				Util.hideProgress();
				LogUtil.d(TAG,error);
				Util.toast("网络错误！");
			}
		});
	}
	
	/* 日志用的请求内容，token已隐去 */
	private static String maskToken(JSONObject request) {
		// With no token, the request is logged as-is. Otherwise every occurrence of the token text
		// in the JSON string becomes "***". With token "abc", both "token":"abc" and a cid "abc1"
		// would be changed in the log line.
		String token = request.optString("token");
		if (TextUtils.isEmpty(token))
			return request.toString();
		return request.toString().replace(token, "***");
	}
	
	private JsonRequest doInvite(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "84");
		req.put("action", "5");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("invitecode", mEditText.getText().toString().trim());
		req.put("username", getApp().getMy().getUserName());

		MyBean myBean = LemiApp.getInstance().getMy();
		if (myBean != null) {
			// The token is added only when present and non-empty, so the request is sent without
			// one otherwise.
			String token = myBean.getToken();
			if (!TextUtils.isEmpty(token))
				req.put("token", token);
			
		}
		return req;
	}
	
	
	/**
	 * 请求成功后弹出提示
	 * @param response
	 */
	protected void showInviteData(String response) {
		try{
			JSONObject jo = new JSONObject(response);
			// Codes are compared as strings. Any other code gives no feedback, and a reply without
			// "code" throws and is only logged.
			if("0".equals(jo.getString("code"))){
				doSuccess(jo);
			}else if("1051".equals(jo.getString("code"))){
				Util.toast("邀请码不存在！");
			}else if("1052".equals(jo.getString("code"))){
				Util.toast("不能填写自己的邀请码！");
			}else if("1056".equals(jo.getString("code"))){
				Util.toast("该用户已经接受过我的邀请！");
			}
			
		}catch(Exception ex){
			LogUtil.d("showData", ex);
		}
	}

	/**
	 * 邀请成功后，按需弹出红包
	 * @param jo 
	 */
	private void doSuccess(JSONObject jo) {
		// The flag is set before the red-packet check, so the input is hidden on the next visit
		// even when no dialog appears. On this screen it is hidden only when the dialog is
		// dismissed.
		LemiApp.getInstance().setHaveInvite("1");//标记已填写过邀请码
		if(jo.has("lmflag")){
			try {
				if(jo.getString("lmflag").equals("1")){
					mRedPacketDialog = new RedPacketDialog(this, "5");
					mRedPacketDialog.setCanceledOnTouchOutside(false);
					mRedPacketDialog.setData(jo.getString("lm"));
					mRedPacketDialog.show();
					
					// The listener is attached after show() and fires on any dismissal, hiding the
					// input and button.
					mRedPacketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							mEditText.setVisibility(View.GONE);
							mInviteBtn.setVisibility(View.GONE);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * 请求邀请码列表
	 */
	@Override
	public void fetchData2() {
		JSONObject jsonObject = doQuery().getJsonObject();
		LogUtil.d(TAG,maskToken(jsonObject));
		MyRequest.requestPost("http://server.example/jsonclient", jsonObject, "84", new VolleyInterface() {
			
			@Override
			public void onMySuccess(JSONObject response) {
				LogUtil.d(TAG,response.toString());
				mLoadingView.setVisibility(View.GONE);
				showData(response.toString());
			}
			
			@Override
			public void onMyError(VolleyError error) {
				mLoadingView.setVisibility(View.GONE);
				LogUtil.d(TAG,error);
				// On failure, an ongoing refresh is ended and all refresh flags are cleared. The
				// page number that doQuery already advanced is kept.
				if (isFresh) {
					mListView.onRefreshComplete();
					isDownFresh = false;
					isUpFresh = false;
					isFresh = false;
				}
			}
		});
	}
	
	/*显示邀请列表*/
	@Override
	protected void showData(String response) {
		try{
			JSONObject jo = new JSONObject(response);
			if("0".equals(jo.getString("code"))){
				// An empty or missing body still yields a non-null empty list from parseRows, so
				// page 1 is cleared. The success text and divider are shown only when rows arrive.
				if(!jo.has("body") || jo.getJSONArray("body").length() < 1){
					rows = parseRows(null);
				}else{
					mInviteDes.setVisibility(View.VISIBLE);
					mDivide.setVisibility(View.VISIBLE);
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				}
				if (rows!= null) {
					// Page 1 replaces the accumulated rows and later pages append. pos holds the
					// old size, so it is the index of the first new row.
					if(mPageNum==1){
						mRowsTotal.clear();
					}
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// The adapter is attached to the list only on page 1. Later pages rely on bindData
				// and notifyDataSetChanged.
				if(mPageNum ==1){
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				if (isFresh) {
					mListView.onRefreshComplete();
					if (isDownFresh) {
						mListView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						// After loading more, the list scrolls so the first new row sits 40 px
						// from the top, and an empty page shows a toast saying nothing more can be
						// loaded.
						mListView.getRefreshableView().setSelectionFromTop(pos, 40);
						if (rows.size() == 0)
							Toast.makeText(InviteCodeActivity.this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
						isUpFresh = false;
					}
					isFresh = false;
				}

			}
		}catch(Exception ex){
			LogUtil.d("showData", ex);
		}
	
	
	}

	/*解析*/
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json;
				try {
					json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					// "id" is required: if it is missing, getString throws and that entry is
					// logged and skipped. The other fields default to "" through optString.
					hash.put("id", json.getString("id"));
					hash.put("photourl", json.optString("photourl"));
					hash.put("username", json.optString("username"));
					hash.put("opertime", json.optString("opertime"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("announce", ex);
				}
			}
			if(!listvalue.isEmpty()){
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {

					@Override
					public int compare(HashMap<String, String> lhs,
							HashMap<String, String> rhs) {
						// Sorts by String.compareTo on opertime, newest first, when the values
						// share one fixed-width format. Sorting happens only within one page,
						// because pages are appended as they come.
						return rhs.get("opertime").compareTo(lhs.get("opertime"));//降序
					}
				});
			}
			
		}
		return listvalue;
	}
	

	/* 请求邀请码列表的请求布 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "84");
		req.put("action", "6");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getMy().getId());
		/*由于使用row作为第一次请求返回的数据，所有起始页码，因此在有数据返回的情况下，才变换页码
		 * 
		 * 当第一次获取数据并没有获取完整数据，那么继续上拉，则需要继续页码
		 * 
		 * 
		 * */
		if(isUpFresh){//向上拉刷新
			// A pull-up from page 1 always requests page 2. Later pages advance only if the
			// previous result had rows. For example, with page 2 loaded, a pull-up asks for 3, and
			// if page 3 is empty the next pull-up asks for 3 again. A pull-down, checked after
			// this, always resets to 1.
			if(mPageNum == 1){
				mPageNum ++;
			}else{
				if(rows.size() == 0){
					
				}else{
					mPageNum ++;
				}
			}
		}
		
		if(isDownFresh){//向下拉刷新
			mPageNum = 1;
		}
	
		req.put("currpage", String.valueOf(mPageNum));
		
		MyBean myBean = LemiApp.getInstance().getMy();
		if (myBean != null) {
			String token = myBean.getToken();
			if (!TextUtils.isEmpty(token))
				req.put("token", token);
			
		}
		return req;
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page-start event is paired with onPageEnd in onPause under the same version-prefixed
		// TAG, so the timing covers one visible period.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); 
	    MobclickAgent.onResume(this);          //统计时长
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG); 
		MobclickAgent.onPause(this);
	}
}
