package cc.leme.jf.client.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.ui.GroupNewActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class ConverationActivity extends FragmentActivity implements View.OnClickListener{

	private static final String TAG = ConverationActivity.class.getSimpleName();

	/**
	 * Assigned in onCreate, either to the restored fragment or to the newly added one, so
	 * onDestroy can reach it.
	 */
	private ConversationListFragment mConversationFragment = null;
	View mActionBar;
	AlertDialogUtil alertDialogUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.d(TAG,TAG + " onCreate()" + (savedInstanceState == null) + "," + (mConversationFragment == null));
		if (savedInstanceState != null)
			LogUtil.d(TAG,TAG + " onCreate()，bundle:" + savedInstanceState.toString());

		setContentView(R.layout.conversation_fragment);
		
		// A fragment restored into the container is reused; a new one is added only when none exists.
		mConversationFragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conver_list);
		if (mConversationFragment == null) {
			LogUtil.d(TAG,TAG + "mConversationFragment==null");
			ConversationListFragment listFragment = ConversationListFragment.getInstance();
			// The URI names six conversation types as query parameters, each with the value
			// "false", which the fragment receives through setUri.
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
					.appendPath("conversationlist")
					.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
					.appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false").build();
			listFragment.setUri(uri);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(R.id.conver_list, listFragment);
			// commit runs the add asynchronously, but the field is assigned at once so later code
			// does not depend on when the transaction runs.
			transaction.commit();
			mConversationFragment = listFragment;
		} else {
			LogUtil.d(TAG,TAG + "mConversationFragment not null");
		}
		setShowRoomsEvent();
		boolean isRingPromtp = "1".equals(DBparam.getParam(this.getApplicationContext(), "p-"+LemiApp.getInstance().getCid()+"-msghint", "1")) ? true : false;
	}
	
	

	private void setShowRoomsEvent(){
		View btn=findViewById(R.id.friends_add);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showPopupWindow();
			}});
	}

	/**
	 * 返回键：回到桌面而不关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled here. Held-key repeats and every
		// other key fall through to super.
		boolean bBack=false;
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) {
			
	        // Moving the task back and starting the home intent keeps this activity and its
	        // fragment alive for the next launch.
	        moveTaskToBack(true);  
            Intent intent = new Intent(Intent.ACTION_MAIN);    
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
            intent.addCategory(Intent.CATEGORY_HOME);    
            startActivity(intent);    
			bBack=true;
		}
		if(!bBack){
			bBack = super.onKeyDown(keyCode, event); 
		}
		return bBack; 
	}

	private PopupWindow popupWindow;
    /**
     * A new popup is built on every call and anchored below the same button that opens it.
     */
    public void showPopupWindow() {

		View layout = LayoutInflater.from(this).inflate(R.layout.conversation_menu, null);
		layout.findViewById(R.id.tv_mycontact).setOnClickListener(this);
		layout.findViewById(R.id.tv_addfriend).setOnClickListener(this);
		layout.findViewById(R.id.tv_joingroup).setOnClickListener(this);
		layout.findViewById(R.id.tv_createfriend).setOnClickListener(this);
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with setOutsideTouchable and
		// setFocusable, touches outside the popup and the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi=dm.densityDpi;
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(findViewById(R.id.friends_add));
        
    }

	@Override
	public void onClick(View view) {

		// Only the four menu item ids map to a class. Any other view leaves cls null, so nothing
		// is dismissed or started.
		Class<?> cls = null;
		switch (view.getId()) {
		case R.id.tv_mycontact: cls = MyContactsActivity.class; break;
		case R.id.tv_addfriend: cls = SearchFriendActivity.class; break;
		case R.id.tv_joingroup: cls = SearchGroupActivity.class; break;
		case R.id.tv_createfriend: cls = GroupNewActivity.class; break;
		}
		if (cls != null) {
			popupWindow.dismiss();
			Intent intent = new Intent(this, cls);
			// Request code 300 is not checked in onActivityResult, which reacts only to the result
			// code.
			startActivityForResult(intent, 300);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
					.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
					.appendQueryParameter("targetId", data.getStringExtra("groupid")).appendQueryParameter("title", data.getStringExtra("groupname")).build();
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	@Override
	protected void onDestroy() {
		// The fragment's onDestroy is called directly before the activity's own teardown.
		mConversationFragment.onDestroy();
		super.onDestroy();
		LogUtil.d(TAG,TAG + "onDestroy()");
	}
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.d(TAG,TAG + "onPause()");
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		LogUtil.d(TAG,TAG + "onSaveInstanceState() " + (outState == null));
		if (outState != null)
			LogUtil.d(TAG,TAG + " onSaveInstanceState()，bundle:" + outState.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d(TAG,TAG + "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG,TAG + "onStop()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG,TAG + "onResume()");
		MobclickAgent.onResume(this); 
        MobclickAgent.onEvent(this, UmengEventKey.mx_chat);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.d(TAG,TAG + "onRestart()");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		LogUtil.d(TAG,TAG + "onRestoreInstanceState()");
		if (savedInstanceState != null)
			LogUtil.d(TAG,TAG + " onRestoreInstanceState()，bundle:" + savedInstanceState.toString());
	}

}
