/*
 * Shows the home screen for the currently selected child: avatar and nickname, four record
 * counters (diary, honour, works, photo), navigation buttons and a user-chosen shortcut button.
 * onCreate binds the views, registers two broadcast receivers, builds the child picker and guide
 * dialogs, then calls fetchData. The fetchData response fills growthCountMap and the counter
 * labels through showData. Later broadcasts either adjust one counter by one or, while the map is
 * still empty, trigger a full refetch. Picking another child, or returning from the edit and
 * shortcut screens, refreshes the header and the shortcut state kept on LemiApp.
 */
package com.norneren.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.CampusActivity2;
import cc.leme.jf.client.ui.MapSafeActivity;
import cc.leme.jf.client.view.CircleImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;

import com.android.volley.VolleyError;
import com.jf.component.EditChildDialog;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.GuideDialog;
import com.norneren.client.home.activity.GrowthDairyActivity;
import com.norneren.client.home.activity.HomePhotosActivity;
import com.norneren.client.home.activity.HomeWorksActivity;
import com.norneren.client.home.activity.HonourActivity;
import com.norneren.client.home.activity.NewLifeGrowthTreeActivity;
import com.norneren.client.home.bean.MixinActivityBean;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.QuickActivityConstants;
import com.norneren.client.util.QuickButtonConstants;
import com.norneren.client.util.QuickButtonDrawbleConstants;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the picker callback so a child chosen in EditChildDialog comes back here, and acts as
 * the single click listener for every view wired in initClick.
 */
public class NewHomeActivity extends FragmentActivity implements
		EditChildDialog.EditChildCallBack, View.OnClickListener {
    private static String TAG = NewHomeActivity.class.getSimpleName();

	private TextView mNickName, mGrowup, mPhoto, mHomeWorks, mHonour, mEdit;
	private CircleImageView mCurrentPhoto;
	private FrameLayout mFrameLayout;
	private RelativeLayout mRelativeLayout;
    /**
     * Child picker; it is rebuilt whenever the shared children list is rewritten, so that it lists
     * the updated entries.
     */
    private EditChildDialog mDialog;
	private MixinActivityBean mixinActivityBean = null;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always take the toast branch.
	 */
	private long mExitTime = 0;
	/**
	 * Counts per record kind, keyed by DAIEY, HONOUR, WORKS and PHOTO; it stays empty until a
	 * fetch succeeds, and countReceiver treats an empty map as the cue to refetch instead of
	 * adjusting.
	 */
	private HashMap<String, Integer> growthCountMap = new HashMap<String, Integer>();
	private DisplayImageOptions options;
	private static final String DAIEY = "dairy";/* 成长日志 */
	private static final String HONOUR = "honour";/* 荣誉 */
	private static final String WORKS = "works";/* 作品 */
	private static final String PHOTO = "photo";
	/**
	 * countReceiver listens for this action; the sender adds a "type" extra ("0" diary, "1"
	 * honour, "2" works, "3" photo) and an "actionType" extra ("add", "delete" or "update").
	 */
	public static final String UPDATE_DATA_BROATCAST_ACTION = "com.norneren.client.new_home_update_action";// 更新数据广播
	public static final String UPDATE_CHILD_BROATCAST_ACTION = "com.norneren.client.new_home_update_child_action";// 更新孩子信息广播
	public static final String UPDATE_DATA_REQUEST_CODE = "update_growths_data_size";// 更新成长记录标记键
	private TextView tv_quick_des;// 快捷按钮描述
	private ImageView iv_quick_select;// 选择快捷按钮
	private ImageView iv_quick_icon;// 首页圆圈快捷按钮icon
	private Button btn_study; //学习按钮
    private GuideDialog guideDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Views must be bound first, because every later step sets listeners, text or layout
		// params on them.
		initView();

		IntentFilter noticeCount_intentFilter = new IntentFilter();
		noticeCount_intentFilter.addAction(UPDATE_DATA_BROATCAST_ACTION);
		// Both receivers are registered here and unregistered in onDestroy, so they stay active
		// for the whole activity lifetime, not only while it is visible.
		registerReceiver(countReceiver, noticeCount_intentFilter);

		IntentFilter updateChild_intentFilter = new IntentFilter();
		updateChild_intentFilter.addAction(UPDATE_CHILD_BROATCAST_ACTION);
		registerReceiver(updateChildReceiver, updateChild_intentFilter);

		initHeaderHeigh();
		options = ImageUtil.initImageOptions(null, R.drawable.my_default_photo);
		initClick();
		initNameAndPhoto();
		initPopWindow();
		// guideDialog must exist before the first onWindowFocusChanged, which positions it and may
		// show it.
		initDialog();
		// The shortcut key and label start from the stored profile; onActivityResult replaces both
		// after the user picks a new shortcut.
		initQuickText(LemiApp.getInstance().getMy().getShortcutkey(), LemiApp.getInstance()
				.getMy().getShortcutkeystr());
		fetchData();
	}

    private void initDialog() {
        guideDialog = new GuideDialog(this);
    }

    private void initQuickText(String Shortcutkey, String Shortcutkeystr) {
		// The icon is replaced only for a key the quick map knows, so an unknown key keeps the
		// layout's icon; the description text is set either way.
		if (QuickButtonConstants.getQuickMap().containsKey(Shortcutkey)) {
			iv_quick_icon.setImageResource(QuickButtonDrawbleConstants
					.getQuickBigMapDrawable().get(Shortcutkey));
		}
		tv_quick_des.setText(Shortcutkeystr);
	}

	private void initView() {
		mNickName = (TextView) findViewById(R.id.tv_nickname);
		mCurrentPhoto = (CircleImageView) findViewById(R.id.iv_home_photo);
		mGrowup = (TextView) findViewById(R.id.tv_growup);
		mPhoto = (TextView) findViewById(R.id.tv_photo);
		mHomeWorks = (TextView) findViewById(R.id.tv_home_works);
		mHonour = (TextView) findViewById(R.id.tv_honour);
		mEdit = (TextView) findViewById(R.id.tv_edit);

		mFrameLayout = (FrameLayout) findViewById(R.id.ly_home_bg);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.ly_child);

		tv_quick_des = (TextView) findViewById(R.id.tv_quick_des);
		iv_quick_select = (ImageView) findViewById(R.id.iv_quick_select);
		iv_quick_icon = (ImageView) findViewById(R.id.iv_quick_icon);

		btn_study = (Button) findViewById(R.id.btn_study);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered once here, so no registration
		// outlives the activity.
		if (countReceiver != null) {
			unregisterReceiver(countReceiver);
		}
		if (updateChildReceiver != null) {
			unregisterReceiver(updateChildReceiver);
		}
	}

	private void initClick() {
		mCurrentPhoto.setOnClickListener(this);
		mGrowup.setOnClickListener(this);
		mHomeWorks.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
		mHonour.setOnClickListener(this);
		mEdit.setOnClickListener(this);

		findViewById(R.id.btn_loc).setOnClickListener(this);
		findViewById(R.id.btn_life).setOnClickListener(this);
		btn_study.setOnClickListener(this);

		iv_quick_select.setOnClickListener(this);
		iv_quick_icon.setOnClickListener(this);
	}

	private void initPopWindow() {
		// The picker is built over the children list LemiApp holds at this moment, so later
		// changes to that list need a new dialog, as done in onActivityResult and
		// updateChildReceiver.
		mDialog = new EditChildDialog(LemiApp.getInstance().getChildren(),
				NewHomeActivity.this);
		mDialog.setEditChildCallBack(this);
	}

	private void initNameAndPhoto() {
		mNickName.setText(LemiApp.getInstance().getCurChild().getNickname());
		// A photo URL longer than 10 characters counts as a real picture and is loaded through
		// Util.getSmallPath with a size suffix; any other value shows the default avatar.
		if (LemiApp.getInstance().getCurChild() != null
				&& LemiApp.getInstance().getCurChild().getPhotourl() != null
				&& LemiApp.getInstance().getCurChild().getPhotourl().length() > 10) {
			ImageLoader.getInstance().displayImage(
					Util.getSmallPath(
							LemiApp.getInstance().getCurChild().getPhotourl(),
							"@720w_405h_0e_100sh.jpg"), mCurrentPhoto, options);
		} else {
			mCurrentPhoto.setImageResource(R.drawable.my_default_photo);
		}
	}

	@Override
	public void onChildSelectCallBack(ChildBean childBean) {
		// Only logs the chosen id and every known id; it changes nothing.
		LogUtil.i("id=" + childBean.getTid());
		for (ChildBean cb : LemiApp.getInstance().getChildren()) {
			LogUtil.i("id=" + cb.getTid());
		}
		// The chosen child must become current before fetchData, because doQuery reads its tid.
		// Unlike initNameAndPhoto, the avatar here loads the raw URL without getSmallPath.
		LemiApp.getInstance().setCurChild(childBean);
		if (childBean.getPhotourl() != null
				&& LemiApp.getInstance().getCurChild().getPhotourl().length() > 10) {
			ImageLoader.getInstance().displayImage(childBean.getPhotourl(),
					mCurrentPhoto, options);
		} else {
			mCurrentPhoto.setImageResource(R.drawable.my_default_photo);
		}
		mNickName.setText(childBean.getNickname());
		fetchData();
		mDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a press counts; held-key repeats go straight to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			long currentTime = System.currentTimeMillis();
			// Two presses within 2000 ms exit. For example, a press at 10000 stores mExitTime; a
			// second press at 11500 gives a gap of 1500, not over 2000, so the profile is signed
			// off and finish runs. A second press at 12500 instead gives 2500 and shows the toast
			// again.
			if ((currentTime - mExitTime) > 2000) {
				Util.toast(getResources().getString(
						R.string.pro_then_once_exit_system));
				mExitTime = currentTime;
				return true;
			} else {
                MobclickAgent.onProfileSignOff();
				finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		boolean isSetResultCode = false;
		int resultCode = 0;
		switch (v.getId()) {
		case R.id.iv_home_photo: // 头像事件
			// The picker only makes sense with two or more children, so a null, empty or
			// single-child list ignores the tap.
			if (LemiApp.getInstance().getChildren() == null
					|| LemiApp.getInstance().getChildren().size() == 0
					|| LemiApp.getInstance().getChildren().size() == 1) {
				return;
			}

			mDialog.show(this.getSupportFragmentManager(), "EditChildDialog");
			break;
		case R.id.tv_edit:// 编辑孩子的信息
			intent = new Intent(this, ModifyChildrenInfoActivity.class);
			intent.putExtra("childBean", LemiApp.getInstance().getCurChild());
			// The edit screen and shortcut selection are launched for a result; their request
			// codes 1 and 2 match the result codes onActivityResult branches on.
			isSetResultCode = true;
			resultCode = 1;
			break;
		case R.id.btn_study: // 校园
			intent = new Intent(this, CampusActivity2.class);
			break;
		case R.id.btn_life: // 生活
			intent = new Intent(this, NewLifeGrowthTreeActivity.class); // 生活圈
			break;
		case R.id.btn_loc: // 位置
			intent = new Intent(this, MapSafeActivity.class);
			break;
		case R.id.iv_quick_icon:
			// Tapping the big icon opens the activity mapped to the stored shortcut key; for an
			// unmapped key intent stays null and nothing starts.
			if (QuickButtonConstants.getQuickMap().containsKey(
					LemiApp.getInstance().getMy().getShortcutkey())) {
				intent = new Intent(
						this,
						QuickActivityConstants.getActivityQuickMap().get(
								LemiApp.getInstance().getMy().getShortcutkey()));
			}
			break;
		case R.id.iv_quick_select:// 选择快捷按钮
			intent = new Intent(NewHomeActivity.this, CampusActivity2.class);
			intent.putExtra(CampusActivity2.SELECT_QUICK_REQUEST_DATA,
					"快捷按钮选择");
			isSetResultCode = true;
			resultCode = 2;
			break;

		case R.id.tv_growup:// 成长日志
			intent = new Intent(this, GrowthDairyActivity.class);
			break;
		case R.id.tv_photo:// 相册
			intent = new Intent(this, HomePhotosActivity.class);
			break;
		case R.id.tv_home_works:// 首页作品
			intent = new Intent(this, HomeWorksActivity.class);
			break;
		case R.id.tv_honour:// 首页荣誉
			intent = new Intent(this, HonourActivity.class);
			break;
		}
		// Every launch uses the same right-to-left slide; a tap that leaves intent null, such as
		// the avatar, starts nothing.
		if (null != intent && !isSetResultCode) {
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		} else if (null != intent && isSetResultCode) {
			startActivityForResult(intent, resultCode);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}

	private void toMixinActivityDetail() {
		if (mixinActivityBean != null) {
			Intent intent = new Intent(this, ActivityDetailActivity.class);
			intent.putExtra("id", mixinActivityBean.getId());
			intent.putExtra("replytotal", mixinActivityBean.getReplytotal());
			intent.putExtra("praisecount", mixinActivityBean.getPraisecount());
			intent.putExtra("praisestate", mixinActivityBean.getPraisestate());
			intent.putExtra("loc", mixinActivityBean.getAddress());
			intent.putExtra("content", mixinActivityBean.getContent());
			intent.putExtra("time", mixinActivityBean.getTime());
			intent.putExtra("endtime", mixinActivityBean.getEndtime());
			intent.putExtra("applytime", mixinActivityBean.getApply_time());
			intent.putExtra("name", mixinActivityBean.getName());
			intent.putExtra("opername", mixinActivityBean.getOpername());
			intent.putExtra("price", mixinActivityBean.getPrice());
			intent.putExtra("state", mixinActivityBean.getState());
			intent.putExtra("actionlogstate",
					mixinActivityBean.getActionlogstate());
			intent.putExtra("sponsorstate", mixinActivityBean.getSponsorstate());
			intent.putExtra("mobile", mixinActivityBean.getMobile());
			intent.putExtra("mixinUrl", mixinActivityBean.getOutsideurl());
			intent.putExtra("type", mixinActivityBean.getType());
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		} else
			Util.toast(this, getResources().getString(R.string.No_Messa_activity));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code the launched screen sets, not on the request code.
		switch (resultCode) {
		case 1: // 当前孩子修改完回调
			initNameAndPhoto();
			// Swaps the stored entry whose tid matches the current child for the current child
			// object, which moves it to the end of the list, then rebuilds the picker over the
			// changed list. Returning straight after remove also stops the for-each from advancing
			// over a list it has just modified.
			for (ChildBean childBean : LemiApp.getInstance().getChildren()) {
				if (LemiApp.getInstance().getCurChild().getTid()
						.equals(childBean.getTid())) {
					LemiApp.getInstance().getChildren().remove(childBean);
					LemiApp.getInstance().getChildren()
							.add(LemiApp.getInstance().getCurChild());
					mDialog = new EditChildDialog(LemiApp.getInstance().getChildren(),
							NewHomeActivity.this);
					mDialog.setEditChildCallBack(this);
					return;
				}
			}
			// 未找到当前孩子时继续按快捷按钮结果处理
		case 2:// 选择快捷按钮返回结果
			// Both extras come from the shortcut screen; the icon and label update first, then the
			// profile keeps the new key for later taps on iv_quick_icon.
			String shortkey = data
					.getStringExtra(CampusActivity2.SELECT_QUICK_REQUEST_DATA);
			String shortkeyStr = data
					.getStringExtra(CampusActivity2.SELECT_QUICK_REQUEST_DATA_STR);
			initQuickText(shortkey, shortkeyStr);
			LemiApp.getInstance().getMy().setShortcutkey(shortkey);
			LemiApp.getInstance().getMy().setShortcutkeystr(shortkeyStr);
			break;
		}
	}

	/**
	 * Refreshes the header and picker after another screen edits the current child; it does the
	 * same swap as result code 1 but ends with break, so the loop never continues after the list
	 * changes.
	 */
	public BroadcastReceiver updateChildReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(NewHomeActivity.UPDATE_CHILD_BROATCAST_ACTION)) {
				initNameAndPhoto();
				for (ChildBean childBean : LemiApp.getInstance().getChildren()) {
					if (LemiApp.getInstance().getCurChild().getTid()
							.equals(childBean.getTid())) {
						LemiApp.getInstance().getChildren().remove(childBean);
						LemiApp.getInstance().getChildren()
								.add(LemiApp.getInstance().getCurChild());
						mDialog = new EditChildDialog(
								LemiApp.getInstance().getChildren(),
								NewHomeActivity.this);
						mDialog.setEditChildCallBack(NewHomeActivity.this);
						break;
					}
				}
			}

		}
	};

	public BroadcastReceiver countReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Incremental changes need a baseline, so until a fetch has filled the map, any
			// broadcast triggers a full fetch instead.
			if (growthCountMap.size() == 0) {
				fetchData();
			} else {
				String action = intent.getAction();
				LogUtil.i("需要刷新数据了  收到广播了  countReceiver  =" + action);
				if (UPDATE_DATA_BROATCAST_ACTION.equals(action)) {

					String type = intent.getStringExtra("type");
					String actionType = intent.getStringExtra("actionType");

					LogUtil.i("需要刷新数据了  收到广播了  " + "type  =" + type
							+ ",actionType=" + actionType);
					// An "update" action changes no counter and is only logged.
					if ("add".equals(actionType)) {
						setAddCountToView(type);
					} else if ("delete".equals(actionType)) {
						setDeleteCountToView(type);
					} else if ("update".equals(actionType)) {
						// 更新操作
						LogUtil.d(TAG, actionType + "更新活动数据");
					}
				}

			}
		}

		// 收到新增广播后，刷新成长记录条目数
		private void setAddCountToView(String type) {
			// Adds one to the counter for the given type and redraws its label with that kind's
			// unit string; for example, a diary count of 5 becomes 6. Types other than "0" to "3"
			// change nothing.
			int countCache = 0;
			if ("0".equals(type)) {
				// 成长日志
				countCache = growthCountMap.get(DAIEY);
				countCache = countCache + 1;
				mGrowup.setText(countCache
						+ getResources().getString(R.string.piece));
				growthCountMap.put(DAIEY, countCache);
			} else if ("1".equals(type)) {
				// 荣誉
				countCache = growthCountMap.get(HONOUR);
				countCache = countCache + 1;
				mHonour.setText(countCache
						+ getResources().getString(R.string.term));
				growthCountMap.put(HONOUR, countCache);
			} else if ("2".equals(type)) {
				// 作品
				countCache = growthCountMap.get(WORKS);
				countCache = countCache + 1;
				mHomeWorks.setText(countCache
						+ getResources().getString(R.string.piece2));
				growthCountMap.put(WORKS, countCache);
			} else if ("3".equals(type)) {
				// 照片
				countCache = growthCountMap.get(PHOTO);
				countCache = countCache + 1;
				mPhoto.setText(countCache
						+ getResources().getString(R.string.zhang));
				growthCountMap.put(PHOTO, countCache);
			}
		}

		// 收到删除广播后，刷新成长记录条目数（不小于0）
		private void setDeleteCountToView(String type) {
			// Mirrors the add path but decrements and clamps at zero, so a delete broadcast for a
			// counter already at 0 leaves it at 0 rather than -1.
			int countCache = 0;
			if ("0".equals(type)) {
				// 成长日志
				countCache = growthCountMap.get(DAIEY);
				countCache = countCache - 1;
				if (countCache < 0) {
					countCache = 0;
				}
				mGrowup.setText(countCache
						+ getResources().getString(R.string.piece));
				growthCountMap.put(DAIEY, countCache);
			} else if ("1".equals(type)) {
				// 荣誉
				countCache = growthCountMap.get(HONOUR);
				countCache = countCache - 1;
				if (countCache < 0) {
					countCache = 0;
				}
				mHonour.setText(countCache
						+ getResources().getString(R.string.term));
				growthCountMap.put(HONOUR, countCache);
			} else if ("2".equals(type)) {
				// 作品
				countCache = growthCountMap.get(WORKS);
				countCache = countCache - 1;
				if (countCache < 0) {
					countCache = 0;
				}
				mHomeWorks.setText(countCache
						+ getResources().getString(R.string.piece2));
				growthCountMap.put(WORKS, countCache);
			} else if ("3".equals(type)) {
				// 照片
				countCache = growthCountMap.get(PHOTO);
				countCache = countCache - 1;
				if (countCache < 0) {
					countCache = 0;
				}
				mPhoto.setText(countCache
						+ getResources().getString(R.string.zhang));
				growthCountMap.put(PHOTO, countCache);
			}
		}
	};

	/**
	 * 获取成长记录计数
	 */
	public void fetchData() {
		// The request names the current child's tid and the cid. On success the response goes to
		// showData; a failure is only logged and leaves the counters as they were.
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.school-app.example/jsonclient", request,
				TAG, new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showData(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error.toString());
					}

				});
	}

	private JsonRequest doQuery() {
		// Builds the counter query from fixed cmd and action codes plus the current child's tid
		// and the cid taken from LemiApp.
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "11");
		req.put("tid", LemiApp.getInstance().getCurChild().getTid());
		req.put("cid", LemiApp.getInstance().getCid());
		return req;
	}

	private JSONObject getMessaParams() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "18");
		req.put("tid", LemiApp.getInstance().getCurChild().getTid());
		req.put("cid", LemiApp.getInstance().getCid());
		return req.getJsonObject();
	}

	private void showData(JSONObject response) {

		try {
			// Only a response whose code is "0" is read; each body entry carries a type and a
			// count.
			if (response.getString("code").equals("0")&& (response.has("body")||response.getJSONArray("body").length()>1)) {
				JSONArray ja = response.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					String type = json.getString("type");
					String count;
					// The type-to-key mapping matches the broadcast types: "0" diary, "1" honour,
					// "2" works, "3" photo, and other types are ignored. The parsed count seeds
					// growthCountMap for later plus-or-minus-one broadcasts, while the label shows
					// the raw string with its unit.
					if (type.equals("0")) {/*成长日志*/				
						count= json.getString("count");
						growthCountMap.put(DAIEY, Integer.parseInt(count));
						mGrowup.setText(count+ getResources().getString(R.string.piece));
					}else if(type.equals("3")){/*照片*/			
						count= json.getString("count");
						growthCountMap.put(PHOTO, Integer.parseInt(count));
						mPhoto.setText(count + getResources().getString(R.string.zhang));
					}else if(type.equals("2")) { /*作品*/				
						count= json.getString("count");
						growthCountMap.put(WORKS, Integer.parseInt(count));
						mHomeWorks.setText(count+ getResources().getString(R.string.piece2));
					}else if(type.equals("1")) {/*荣誉*/			
						count= json.getString("count");
						growthCountMap.put(HONOUR, Integer.parseInt(count));
						mHonour.setText(count+ getResources().getString(R.string.term));
					}

				}
			}

		} catch (JSONException e) {
            // A JSONException is only printed; counters already set from earlier entries keep
            // their new values.
            e.printStackTrace();
        }
	}

	private void initHeaderHeigh() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenWidth = displayMetrics.widthPixels;
		// The header height equals the screen width (width / 9 * 9), so the header is square; for
		// example, a 1080 px wide screen gives a 1080 x 1080 header.
		int mViewHeight = (int) (mScreenWidth / 9f * 9f);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				mScreenWidth, mViewHeight); // 头部背景宽为屏幕宽，高按比例计算
		mFrameLayout.setLayoutParams(linearParams);
		// The bottom padding is 9/22 of the screen width: 1080 px gives 1080 / 22 * 9 ≈ 441.8,
		// truncated to 441.
		mRelativeLayout.setPadding(0, 0, 0,
				(int) (mScreenWidth / 22.0f * 9.0f));
	}

	private void onekeyShare() {
		String title = getResources()
				.getString(
						R.string.used_to_believe_it_now_accept_the_invitation_we_both_got_big_red);
		String content = getResources()
				.getString(
						R.string.share_software_cash_on_hand_to_record_large_red);
		// 初始化分享
		final OnekeyShare oks = new OnekeyShare();
		// 点击分享平台时设置分享内容
		oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
			@Override
			public void onClick(View view, List<Object> platforms) {
				for (Object item : platforms) {
					Platform plat = (Platform) item;
					oks.setTitle(title);
					oks.setText(content);
					oks.setImageUrl("http://www.school-app.example/pres/invite.png");
					String shareurl = Util.getInviteUrl(LemiApp.getInstance()
							.getMy().getId(), plat.getName());
					oks.setUrl(shareurl);
					oks.setTitleUrl(shareurl);
					oks.setSiteUrl(shareurl);
				}
			}
		});
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable arg2) {
				// 分享失败

				Log.d(TAG, "onError " + action + ":" + platform.toString()
						+ "--" + arg2.toString());
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				// 分享成功

				Log.d(TAG, "onComplete " + action + ":" + platform.toString()
						+ "--" + arg2.toString());
			}

			@Override
			public void onCancel(Platform arg0, int action) {
				// 取消分享

				Log.d(TAG, "onCancel " + action + ":" + arg0.toString());
			}
		});
		oks.show(NewHomeActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visit is recorded as a pair.
		MobclickAgent.onPageStart(UmengEventKey.home); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		MobclickAgent.onEvent(this, UmengEventKey.home);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.home); // onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus change; positions are read here because they only hold once layout
		// is done, and the guide needs them in window coordinates.
		int[] location = new int[2];
		btn_study.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
		LogUtil.d("homeapp", "x=" + location[0] + ",y=" + location[1]);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Window coordinates include the status bar, so its height, the top of the visible frame,
		// is subtracted from each y before the position is given to the guide.
		int statusBarHeight = frame.top;
		LogUtil.d("homeapp", ",y=" + statusBarHeight);
		int contentTop = getWindow().findViewById(android.R.id.content)
				.getTop();
		// The title bar height is only logged and feeds no layout.
		int titleBarHeight = contentTop - statusBarHeight;
		LogUtil.d("homeapp", ",y=" + titleBarHeight);

		int[] location2 = new int[2];
		iv_quick_icon.getLocationInWindow(location2); //获取在当前窗口内的绝对坐标
		LogUtil.d("homeapp", "圆圈x=" + location2[0] + ",圆圈y=" + location2[1]);

        int[] location3 = new int[2];
        iv_quick_select.getLocationInWindow(location3); //获取在当前窗口内的绝对坐标
        LogUtil.d("homeapp", "快捷x=" + location3[0] + ",快捷y=" + location3[1]);

		if (null != location) {
			guideDialog.setStudyLayout(location[0], (location[1] - statusBarHeight));
		}
		if (null != location2) {
			guideDialog.setCircleLayout(location2[0], (location2[1] - statusBarHeight));
		}
        if (null != location3) {
            // The shortcut highlight is shifted right by screenWidth/24 and up by screenWidth/20
            // beyond the status bar offset; at 1080 px that is 45 px right and 54 px up.
            guideDialog.setQuickLayout((location3[0] + Util.screenWidth/24), (location3[1] - (Util.screenWidth/20 + statusBarHeight)));
        }

		// Called on each focus change, but openGuide shows the dialog only once.
		openGuide();
	}

	private void openGuide() {
		// 第一次打开时显示引导页面
		if (LemiApp.getInstance().getSharedPreferencesValues("FIRST_GUIDE", "").equals("")) {
            guideDialog.showGuideDialog();
			LemiApp.getInstance().setSharedPreferencesValues("FIRST_GUIDE", "true");
		}
	}
}
