/*
 * Builds the personal "more" screen: a zooming header sized from the screen width, the user's
 * name, number and round photo, and rows that open other screens. Most rows start their screen
 * with request code 100, and onActivityResult clears the in-memory image cache and redraws photo
 * and name whenever any of them returns. The sign-in buttons post a request whose reply doResult
 * turns into a dialog. Logout asks for confirmation, then clears the saved credentials, the
 * connection and every open activity before returning to the login screen.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.zoomscroll.PullToZoomScrollViewEx;
import com.norneren.client.R;
import com.norneren.client.im.NotificationExtend;
import com.norneren.client.im.handle.LogoutHandle;
import com.norneren.client.more.MoreSettingActivity;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.LemiService;
import com.norneren.client.ui.AboutActivity;
import com.norneren.client.ui.DeputyActivity;
import com.norneren.client.ui.HelpActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.LoginActivity;
import com.norneren.client.ui.MyActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MoreActivity extends LemiActivity implements View.OnClickListener{
	private String TAG = MoreActivity.class.getSimpleName();
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToZoomScrollViewEx scrollView;
	/**
	 * Preferences file that holds the isAutoLogin flag, which logout turns off.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_profile);
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);  
		DisplayMetrics displayMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
		int mScreenWidth = displayMetrics.widthPixels;  
		// header keeps a 16:9 ratio of the screen width
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  
		        mScreenWidth, (int) (9.0f * (mScreenWidth / 16.0f)));  
		scrollView.setHeaderLayoutParams(layoutParams); 
		
		showName();
		// Image options must exist before showMyPhoto passes them to the loader.
		initImageOptions();
		showMyPhoto();
		initView();
		logoutLeme();
		offline();
	}
	private void showName() {
		// The name is skipped when the server sent the literal text "null" rather than a real
		// name.
		if (getApp().getMy() != null&& !getApp().getMy().getUserName().equals("null")) 
			setItemText(R.id.myname, getApp().getMy().getUserName());
		// The account id is shown as the mobile number only when it differs from the user name, so
		// the same value is never shown twice.
		if (getApp().getCid() != null && !getApp().getCid().equals(getApp().getMy().getUserName()))
			setItemText(R.id.mymobile, getApp().getCid());
	}
	
	private void offline() {
		TableRow deputy = (TableRow) findViewById(R.id.offline);
		deputy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The offline screen is only opened when external storage is mounted; otherwise a
				// toast explains that the offline map cannot be used without an SD card.
				if(ExistSDCard()){
					Intent i = new Intent(MoreActivity.this, OfflineActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.enter_lefttoright,
							R.anim.exit_lefttoright);
				}else{
					Toast.makeText(MoreActivity.this, "对不起没有检测到您手机中的SD卡,不能使用离线地图.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private  boolean ExistSDCard() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount or any other state gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
             return true; 
         } else
              return false; 
    }
	
	
	private void logoutLeme(){
		Button more_logout=(Button) findViewById(R.id.more_logout);
		more_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				logout();
			}
		});
	}
	/**
	 * Kept in a field so the button listeners created in logout can close the same dialog.
	 */
	AlertDialogUtil alertDialogUtil;
	private void logout(){
		 alertDialogUtil =new AlertDialogUtil(this);
		alertDialogUtil.setTitle("注销");
		alertDialogUtil.setContent("是否注销登录？");
		alertDialogUtil.setConfirmClickListener("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the stored id and password first keeps later screens from reusing the
				// old login.
				getApp().setCid("");
				getApp().setPassword("");
			
				LemiService.newTask(new LogoutHandle(getApp()));
				NotificationExtend notification=new NotificationExtend(LemiApp.getInstance().getApplicationContext(), LemiApp.getInstance());
				notification.cancelNotification();
				LemiApp.isLogin=false;
				LemiApp.isShowUpdate=false;
				ImageLoader.getInstance().clearMemoryCache();
				SharedPreferences spf = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE); 
				// Turning off auto-login keeps the next start from signing back in with the old
				// account.
				spf.edit().putBoolean("isAutoLogin", false).commit();
				LemiApp.getInstance().getMc().closeConnection(); 
				 // Walks the app's activity history and finishes each activity not already
				 // finishing, so none of them stays open after the session ends.
				 for (String name : getApp().getHistory().keySet()) {
						Activity hisActivity=getApp().getHistory().get(name);
						if (hisActivity!=null) {
							if (!hisActivity.isFinishing()) {
								LogUtil.d(TAG, ".."+hisActivity.getClass().getSimpleName());
								hisActivity.finish();
							}
						}
					}
				 Intent intent=new Intent(MoreActivity.this,LoginActivity.class);
					// Back to the login screen, clearing the activities above it
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
					// This screen finishes itself after launching login, so back from the login
					// screen cannot return here.
					finish();
					overridePendingTransition(R.anim.enter_lefttoright,
							R.anim.exit_lefttoright);
				alertDialogUtil.cancel();
			}
		});
		alertDialogUtil.setCancelClickListener("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialogUtil.cancel();
			}
		});
		alertDialogUtil.show();
	}
	
	public void showMyPhoto() {
		LogUtil.d("more", getApp().getMy().getCphotourl());
		ImageView myphoto = (ImageView) findViewById(R.id.myphoto);
		// With the options from initImageOptions, an empty URL or a failed load shows the default
		// photo, and a loaded one is drawn as a circle.
		imageLoader.displayImage(getApp().getMy().getCphotourl(), myphoto, options);
	}
	
	private void initImageOptions() {
		options = new DisplayImageOptions.Builder() 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true) 
		.displayer(new CircleBitmapDisplayer()) 
		.showImageForEmptyUri(R.drawable.my_default_photo) 
		.showImageOnFail(R.drawable.my_default_photo) 
		.build();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event goes to doExit and is consumed; held-key repeats and other
		// keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			doExit(this);
			imageLoader.clearMemoryCache();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs for every request code and result, because several screens started from here can change
	 * the photo or name; clearing the memory cache first keeps the old bitmap from being reused.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		imageLoader.clearMemoryCache();
		showMyPhoto();
		showName();
	}

	private void initView() {
		findViewById(R.id.myphoto).setOnClickListener(this);
		findViewById(R.id.my_edit).setOnClickListener(this);
		findViewById(R.id.btn_sign_in).setOnClickListener(this);
		findViewById(R.id.my_signin_tv).setOnClickListener(this);
		findViewById(R.id.myorder).setOnClickListener(this);
		findViewById(R.id.my_collect).setOnClickListener(this);
		findViewById(R.id.more_opinionBack).setOnClickListener(this);
		findViewById(R.id.addcard).setOnClickListener(this);
		findViewById(R.id.more_help).setOnClickListener(this);
		findViewById(R.id.more_setting).setOnClickListener(this);
		findViewById(R.id.more_update).setOnClickListener(this);
		findViewById(R.id.mysignup).setOnClickListener(this);
		findViewById(R.id.more_sendToFriend).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Stays null for the send-to-friend and sign-in cases, which handle their own work, and
		// for any unlisted id, so the shared launch below is skipped for them.
		Class cls = null;
		switch(view.getId()) {
		case R.id.addcard:
			cls = DeputyActivity.class;
			break;
		case R.id.myorder:
			cls = MyOrderActivity.class;
			break;
		case R.id.mysignup:
			cls = MySignupActivity.class;
			break;
		case R.id.more_opinionBack:
			cls = AdviceActivity.class;
			break;
		case R.id.my_collect:
			cls = MyCollectActivity.class;
			break;
		case R.id.more_help:
			cls = HelpActivity.class;
			break;
		case R.id.more_update:
			cls = AboutActivity.class;
			break;
		case R.id.more_setting:
			cls = MoreSettingActivity.class;
			break;
		case R.id.more_sendToFriend:
			// Started with extras that hide part of the search screen and replace its title with
			// the recommend-to-friend text.
			startActivityForResult(new Intent(this, SearchFriendActivity.class).putExtra("hide", true)
					.putExtra("title", getString(R.string.recommend_to_friend)), 100);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		case R.id.myphoto:
			cls = MyActivity.class;
			break;
		case R.id.my_edit:
			// The photo and the edit button both open the same profile screen.
			cls = MyActivity.class;
			break;
		case R.id.btn_sign_in:
		case R.id.my_signin_tv:
			signIn();
			break;
		}
		if (cls != null) {
			Intent i = new Intent(MoreActivity.this, cls);
			startActivityForResult(i, 100);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
	
	private void signIn(){
    	JsonRequest jobs = doSingIn();
				
		JSONObject entity = jobs.getJsonObject();
    	LogUtil.d(TAG, entity.toString());
    	// Posts the sign-in command through the app's request queue; the reply is handled on the
    	// main thread by doResult.
    	JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", entity, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	LogUtil.d(TAG, response.toString());
            	doResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	showProgress(false);
               LogUtil.d(TAG, error);
            }
        });
       	getApp().addToRequestQueue(req);
	}
	
	private void doResult(JSONObject jo) {
		try {
			// Code "0" means success and "1034" gets its own already-signed-in-today message; any
			// other code is logged and shown as a failure, and a reply with no code field only
			// logs the exception.
			if ("0".equals(jo.getString("code"))) {
				showDialogOne(this, "提示信息", "签到成功！");
			} else if("1034".equals(jo.getString("code"))) {
				showDialogOne(this, "提示信息", "今天已签到了哦。");
			} else {
				LogUtil.d("msg", jo.toString());
				String code = jo.getString("code");
				LogUtil.d("msg", "code:"+code);
				showDialogOne(this, "提示信息", "签到失败！");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}
	
	/**
	 * tid is always "0" here, so sign-in is tied to the account id alone.
	 */
	private JsonRequest doSingIn(){
		JsonRequest jobs = new JsonRequest();
		jobs.put("cmd", "80");
		jobs.put("action", "1");
		jobs.put("tid", "0");
		jobs.put("cid", getApp().getCid());
		jobs.put("type", "1");
		return jobs;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Records a visit to this screen as an analytics event, paired with the pause call below.
		MobclickAgent.onEvent(this, UmengEventKey.my);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
