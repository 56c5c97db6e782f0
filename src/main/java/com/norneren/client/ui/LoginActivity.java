/*
 * Drives a two-step sign-in: the form's credentials are posted through the app's Volley queue, and
 * a good reply leads to a second request for the user's groups. The token from the first reply
 * then opens the RongIM connection. Only when that connect succeeds are the groups synced and
 * joined, the credentials remembered or cleared, and the main client screen started. The chain
 * shares state through mUserName, mPassword and mytoken, which the response callbacks fill in.
 * doResult must set the app cid before parseRooms runs, because parseRooms returns nothing while
 * the cid is null.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.service.RoomBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.sea_monster.common.Md5;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends LemiActivity {
	
	private String TAG = "LoginActivity";
	/**
	 * Preferences file that holds only the isAutoLogin flag written by saveLoginInfo; the other
	 * remembered values go through DBparam.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	/**
	 * Returned by loginIm on every path; whether the connect worked is known only through its
	 * callbacks.
	 */
	private static int LOGIN_SUCCESS = 2;
	
	/**
	 * Filled by doResult from the reply's "token" field; it stays null when the reply has none.
	 */
	private String mytoken = null;
	/**
	 * Set only inside the login success callback, so later steps use the credentials of the
	 * request that was answered, not whatever the form holds by then.
	 */
	private String mUserName = null;
	private String mPassword = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		LogUtil.d(TAG, "oncreate");
		initPassword();
		setLoginEvent();
		setRegisterEvent();
		setForgetPasswordEvent();
	}
	
	
	//设置点击‘忘记密码’之后进入找回密码界面
	private void setForgetPasswordEvent(){
		TextView forget = (TextView)findViewById(R.id.forget_password);
		forget.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
				startActivityForResult(intent, 100);// 通过startActivityForResult 方法会调用返回activity的OnActivityResult（）。
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				
			}
			
		});
	}
	
	//从本地获取用户名的密码记录
	private void initPassword(){
		// A stored "1" under "spd" means the last successful login asked to be remembered, and
		// "un"/"mm" then hold its username and password.
		if("1".equals(DBparam.getParam(this, "spd", null))){
			this.setItemText(R.id.login_username,DBparam.getParam(this, "un",""));
			this.setItemText(R.id.login_password, DBparam.getParam(this, "mm",""));
			this.setCheckbox(R.id.login_remember_password, true);
			
		}else{
			this.setCheckbox(R.id.login_remember_password, false);
		}
	}
	
	//设置登陆事件
	private void setLoginEvent(){
		Button b = (Button)findViewById(R.id.login_login);
		b.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				login();
			}
			
		});
	}

	//开始登陆
	private void login(){
		String un = getEditText(R.id.login_username);
		String mm = getEditText(R.id.login_password);
		
		// Both fields must be non-empty; otherwise no request is sent and no spinner is shown.
		if( un == null || un.length() == 0 || mm == null || mm.length()==0){
			Util.toast("用户名或密码不能为空");
		}else{
			showProgress(this,"正在登录...");
			// The spinner shown above is hidden by whichever Volley callback fires in
			// login(String, String).
			login(un,mm);
			
		} 
	}
	private void setRegisterEvent(){
		View view = findViewById(R.id.login_register);
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,Register1Activity.class);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}
	
	
	//监控物理返回键
	@Override
	public void onBackPressed() {
		//点击返回键，退出应用程序
		if(RongIM.getInstance() != null)
			RongIM.getInstance().logout();//退出融云服务器
        // The process is killed after the IM logout instead of finishing the activity, so no
        // earlier screen is returned to.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void login(final String userName, final String password){
		// The request body carries command "1", the username as cid, and an MD5 hash of the
		// password rather than the password itself.
		JSONObject jo = doLogin(userName,password).getJsonObject();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest("http://api.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						hideProgress();
						mUserName = userName;
						mPassword = password;
						doResult(response.toString());
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						hideProgress();
						showToast(getApplicationContext(), "登录失败");
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(jsonObjReq);
	}
	
	//下载房间数据
	private void queryRooms(final String token){
		showProgress(this, "正在更新数据...");
		JSONObject jo = doQueryRooms().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		JsonObjectRequest jsonObjReq = new JsonObjectRequest("http://api.example/jsonclient", jo,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
                        hideProgress();
						// parseRooms returns an empty list on any failure, so setRooms always
						// receives a list, never null.
						List<RoomBean> result = parseRooms(response.toString());
						if (result.size() == 0) {
							LogUtil.d("msg", "现在的房间为空");
						}
						getApp().getMc().setRooms(result);
						parseFriends(response);
						// When the login reply had no token, the IM connect is skipped;
						// onLoginSuccess is reached only through loginIm.
						if(token != null){
							loginIm(token,response.toString());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						hideProgress();
						showToast(getApplicationContext(), "下载数据失败");
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(jsonObjReq);	
	}
	
	//让融云登陆
	private int loginIm(String token,final String response){
		// Tokens shorter than 10 characters are only logged; no spinner is shown and no connect is
		// attempted.
		if(token != null && token.length() >= 10){
			showProgress(this,"正在安全验证...");
			DBparam.saveParam(getApplicationContext(), mUserName + "-token", mytoken);
			try {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String s) {
                    	LogUtil.d("connect rim succ", "onsuccess userid="+s);
                        initGroupInfo();
                        RongCloudEvent.getInstance().setOtherListener();
                        // The main screen opens only after the IM connect succeeds; initGroupInfo
                        // reads the rooms stored just before by queryRooms.
                        onLoginSuccess(response);//融云登陆成功之后，才软件登陆成功
                        hideProgress();
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        LogUtil.d("connect rim error", "rim connect errorcode=" + e);
                        // On a connect error or bad token only the spinner is hidden and the user
                        // stays on the form.
                        hideProgress();
                    }
                    @Override
                    public void onTokenIncorrect() {
                    	LogUtil.d("connect rim error", "token error");
                        hideProgress();
                    }
                });
            } catch (Exception e) {
                LogUtil.d("login rim failed", e);
            }
		}else{
			LogUtil.d("login im failed", "token error");
		}
		return LOGIN_SUCCESS;
	}

	/**
	 * Builds one Group per stored room, publishes an id-to-Group map to DemoContext, then syncs
	 * the whole list to the server and joins each group once the sync succeeds.
	 */
	public void initGroupInfo() {
        /**
         * 把自己所在的所有的组信息存储到HashMap中
         * */
        List<Group> mygroups = new ArrayList<Group>();
        Group g = null;
        HashMap<String, Group> groupM = new HashMap<String, Group>();
        for (RoomBean r :getApp().getMc().getRooms()) {
        	LogUtil.d("group info", r.toString());
        	// A room without a photo URL gets a null Uri rather than a parsed empty one.
        	Uri url = (r.getPhotourl() == null) ? null : Uri.parse(r.getPhotourl());
            g = new Group(r.getId(),r.getName(), url);
            mygroups.add(g);
            groupM.put(r.getId(), g);
        }
        DemoContext.getInstance().setGroupMap(groupM);
        
        try {
        //同步自身的群组到Server，再逐个加入
        RongIMClient.getInstance().syncGroup(mygroups, new RongIMClient.OperationCallback() {
					@Override
					public void onSuccess() {
						LogUtil.d("syn group", "syngroup succ");
						// Joins start only after the sync succeeds, and each join's callback hides
						// the progress dialog whether it succeeds or fails.
						for(Group g: mygroups){
							RongIMClient.getInstance().joinGroup(g.getId(), g.getName(), new RongIMClient.OperationCallback() {
								@Override
								public void onSuccess() {
									hideProgress();
									LogUtil.d("join group", "join group success,groupname="+g.getName());
								}
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									hideProgress();
									LogUtil.d("join group", "join group failed,groupname="+g.getName());
								}
							});
						}
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						LogUtil.d("syn group", "syngroup failed, errorcode="+errorCode);
					}
				});
        } catch(Exception e){
        	LogUtil.d("syngroup", e);
        }
    }

	/**
	 * Room query: command "108" for the cid that doResult set from the logged-in username.
	 */
	private JsonRequest doQueryRooms() {
        JsonRequest jr = new JsonRequest();
        jr.put("cmd", "108");
        jr.put("action", "1");
        jr.put("tid", "0");
        jr.put("cid", getApp().getCid());
        return jr;
    }

    private List<RoomBean> parseRooms(final String data){
		List<RoomBean> result = new ArrayList<RoomBean>();
		// Returns an empty list before the app cid is set or when the reply is blank.
		if ((getApp().getCid()) == null || Util.isBlank(data)) {
			return result;
		}
		// A malformed entry ends the loop through the catch, but the rooms already added are still
		// returned.
		try{
			JSONObject jo = new JSONObject(data);
			int code = jo.getInt("code");
			
			if( code == 0 ){// 成功读取
				// The raw reply is cached per user under "<cid>-rooms" only when the code is 0.
				DBparam.saveParam(getApplicationContext(), getApp().getCid()+"-rooms", data);// 房间
				
				JSONArray os = jo.getJSONArray("group");
				for(int i = 0; i < os.length();i++){
					JSONObject o = os.getJSONObject(i);
					RoomBean rb = new RoomBean(o.getString("groupid"),o.getString("groupname"),o.getString("groupname"));
					rb.setPhotourl(o.getString("photourl"));
					rb.setGrouptype("type");
					result.add(rb);
				}
			}
		}catch(Exception e){
			LogUtil.d("getRooms", e);
		}
		return result;
	}
	private JsonRequest doLogin(String mobile, String password) {
		JsonRequest jr = new JsonRequest();

		jr.put("cmd", "1");
		jr.put("action", "1");
		jr.put("tid", "0");
		jr.put("cid", mobile);
		jr.put("mm", Md5.encode(password));
		return jr;
	}
	
	//软件登陆成功
	public void onLoginSuccess(String response) {
		// Reads the current form fields, not mUserName/mPassword.
		getApp().setCid(getEditText(R.id.login_username));
		getApp().setPassword(getEditText(R.id.login_password));
		String isRememberPassword = getCheckbox(R.id.login_remember_password);// 获取是否记住密码
		// Remembering writes username, password and spd "1"; otherwise all three are blanked with
		// spd "0", so initPassword leaves the form empty next time.
		if ("1".equals(isRememberPassword)) {// 如果记住密码，则保存密码，以便下次登录读取
			this.saveLoginInfo(getApp().getCid(),
					getItemText(R.id.login_password), "1", true);
		} else {
			this.saveLoginInfo("", "", "0", false);
		}
		Intent intent = new Intent(LoginActivity.this,LeMeClientActivity.class);
		intent.putExtra("resp",response);
		startActivityByIntent(intent);
	}

	private void saveLoginInfo(String cid, String pwd, String remberChecked, boolean isautologin) {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		DBparam.saveParam(this, "un", cid);
		DBparam.saveParam(this, "mm", pwd);
		DBparam.saveParam(this, "spd", remberChecked);
		// commit() writes the flag synchronously before the main screen is started.
		editor.putBoolean("isAutoLogin", isautologin);
		editor.commit();
	}
	
	private void doResult(final String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (result == null || result.length() < 2) {
				showToast(getApplicationContext(), "登录失败");
			}else {
				String code = jo.getString("code");
				// Code "1002" means wrong credentials; "0" and "1006" are both handled as a
				// successful login, and any other code gets a generic failure toast.
				if ("1002".equals(code)) {
					showToast(getApplicationContext(), "账号或密码错误");
				} else if ("0".equals(code) || "1006".equals(code)) {
					MobclickAgent.onProfileSignIn(mUserName);
					LoginCache cache = new LoginCache();
					cache.saveLogin(mUserName, result);

					LemiApp.getInstance().setMy(new MyBean(jo));
					LemiApp.getInstance().setCid(mUserName);
					LemiApp.getInstance().requestLoginData(result);
					// A per-user password entry "p<username>" is kept separately and set to ""
					// when remember is unchecked.
					String key = "p" + mUserName;
					if ("1".equals(getCheckbox(R.id.login_remember_password))) {
						DBparam.saveParam(getApplicationContext(), key, mPassword);
					} else {
						DBparam.saveParam(getApplicationContext(), key, "");
					}
					if(jo.has("token")){
						mytoken = jo.getString("token");
					}
					if(jo.has("body")){//获取所有的班级
						List<String> classidlist = new ArrayList<String>();
						// "body" is read as a string and parsed again as an array; class ids are
						// deduplicated and empty or "0" ids skipped, so ids 5, 0, 5, 7 give [5,
						// 7].
						JSONArray datas = new JSONArray(jo.optString("body"));
			            for(int i=0;i< datas.length();i++) {
			            	String classid= datas.getJSONObject(i).optString("classid");
			            	if(!classid.isEmpty() && !classid.equals("0")){
			            		if(classidlist.contains(classid)==false)
			    					classidlist.add(classid);
			            	}
			            }
			            // An earlier class id list is replaced only when this reply yields at
			            // least one id.
			            if(classidlist.size()>0)
			            	LemiApp.getInstance().setClassids(classidlist);
			            
					}
					// May pass a null token, in which case rooms are still stored but the IM
					// connect is skipped.
					queryRooms(mytoken);// 登陆成功之后要下载房间数据和好友数据
				} else {
					showToast(getApplicationContext(), "登录不成功");
				}
			}
		} catch (Exception e) {
			// Any parsing failure, including a missing "code", closes the getMc connection and is
			// only logged, with no toast.
			LemiApp.getInstance().getMc().closeConnection();
			LogUtil.d(TAG, e);
		}
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only resultCode 100 is checked, not requestCode; the returned mobile and password fill
		// the form, remember is ticked and login starts at once.
		if(resultCode == 100){
			this.setEditText(R.id.login_username, intent.getStringExtra("mobile"));
			this.setEditText(R.id.login_password, intent.getStringExtra("password"));
			CheckBox checkbox = (CheckBox) findViewById(R.id.login_remember_password);
			checkbox.setChecked(true);
			hideImm();
			this.login();
		}
		
	}
	 protected void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);
	        // A login event is recorded on every resume, not only on first display.
	        MobclickAgent.onEvent(this, UmengEventKey.login);
	    }
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
