/*
 * Shows one child's growth-tree timeline in a pull-to-refresh list, with a header row for choosing
 * the child and a menu for starting new posts. On startup it asks the server for the child list;
 * the reply, or the app's local children if the reply is empty, fills the child selector and picks
 * the first entry, and that triggers the first timeline request. Network callbacks parse each JSON
 * reply and post the result to myhandler; handleMessage then updates the shared data list, the
 * page counter, the loadFinish flag and the loading, empty and list views. Switching child,
 * pulling down, or returning with result code 4112 resets page to 1 and reloads.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.view.CircleImageView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.GrowthTreeChangeChildDialog;
import com.norneren.client.custom.dialog.HomeShowGrowthTreeDialog;
import com.norneren.client.home.adapter.LifeGrowthTreeAdapter;
import com.norneren.client.home.bean.GrowingCommunityBean;
import com.norneren.client.home.bean.GrowthTreeBean;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title:NewLifeGrowthTreeActivity
 * </p>
 * <p>
 * Description:成长树
 * </p>
 */

public class NewLifeGrowthTreeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Also used as the request tag passed to MyRequest.requestPost, and, prefixed by
	 * UmengEventKey.mxVersion, as the analytics page and event name in onResume and onPause.
	 */
	private String TAG = "NewLifeGrowthTreeActivity";
	private ImageView back, show_menu_dialog_iv;
	private TextView tv_title, show_child_name_tv;
	private CircleImageView show_child_head_iv;
	private LinearLayout ly_loading;
	private RelativeLayout empty_list_item;
	private PullToRefreshListView growth_tree_listview;
	private View headerView;
	/**
	 * getGrowthTreeRequest and getGrowingCommunityInfo read this at call time, so
	 * setCurrentChildInfo must run before a timeline request; at the first community request it
	 * still holds the empty string.
	 */
	private String currentTId = "";// 当前成长树切换的孩子的tid
	private String mobile = ""; // 当前成长树切换孩子的mobile
	/**
	 * Set to false only when neither the server nor the local child list yields a child and a
	 * placeholder entry is used instead.
	 */
	private boolean childStatus = true;
	/**
	 * Backs the child selector dialog; index 0 becomes the current child after loading, and the
	 * selector callback's index points into this list.
	 */
	private List<GrowingCommunityBean> growthComminityList = new ArrayList<GrowingCommunityBean>();

	private HomeShowGrowthTreeDialog homeShowPublicDialog;
	private GrowthTreeChangeChildDialog growthTreeChangeChildDialog; // 成长树切换小孩dialog
	private RedPacketDialog mRedPacketDialog;
	private LifeGrowthTreeAdapter lifeGrowthTreeAdapter;
	/**
	 * The list handed to the adapter in initView; the handlers change it in place with clear and
	 * addAll and then call notifyDataSetChanged.
	 */
	private List<GrowthTreeBean> data;
	/**
	 * Holds the page number the next request will send as currpage; each successful refresh or
	 * load-more adds one. Example: pull-down sets 1, success makes it 2, a pull-up then asks for
	 * page 2, and success makes it 3.
	 */
	private int page = 1; // 成长树请求页数

	private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;// 下拉刷新数据获取成功
	private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;// 下拉刷新数据获取失败
	private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;// 上拉加载更多数据获取成功
	private static final int LOAD_MORE_DATA_FAIL = 0x1004;// 上拉加载更多数据获取失败
	private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;// 数据全部加载完成
	private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;// 下拉刷新没有数据
	private static final int GET_GROWING_COMMUNITY_SUCCESS = 0x1007;// 获取成长会相关信息成功
	private static final int GET_GROWING_COMMUNITY_FAIL = 0x1008;// 获取成长会相关信息失败
	private static final int GET_GROWING_COMMUNITY_NOT_DATA = 0x1009;// 获取成长会相关信息没有数据

	/**
	 * True when a pull-up may start a new load-more. It is set false while a load-more is in
	 * flight and also after the last page is reached. It only becomes true again after a refresh
	 * success or failure, or after a load-more success or failure.
	 */
	private boolean loadFinish = true;// 表示加载更多是否已完成

	// 异步加载图片
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new_life_growth_tree);
		initView();
		setListenerToView();
		options = Util.getDisplayImageOptions(); // 创建显示图片的配置参数
		imageLoader = ImageLoader.getInstance(); // 创建配置过得imageLoader
		initDialog();
		initGrowthTreeChangeChildDialog();
		getGrowingCommunityRequest();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so all
	 * view and list changes below run on the UI thread in the order the messages were posted.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_REFRESH_DATA_SUCCESS:
				loadRefreshDataSuccessByHandler((List<GrowthTreeBean>) msg.obj);
				break;
			case LOAD_REFRESH_DATA_FAIL:
				loadRefreshDataFailByHandler();
				break;
			case LOAD_MORE_DATA_SUCCESS:
				loadMoreDataSuccessByHandler((List<GrowthTreeBean>) msg.obj);
				break;
			case LOAD_MORE_DATA_FAIL:
				growth_tree_listview.onRefreshComplete();
				loadFinish = true;
				break;
			case LOAD_ALL_DATA_SUCCESS:
				loadAllDataSuccessByHandler();
				break;
			case LOAD_REFRESH_DATA_NOT_DATA:
				loadRefreshDataNotData();
				break;
			case GET_GROWING_COMMUNITY_SUCCESS:
				getGrowingCommunitySuccessByhandler((List<GrowingCommunityBean>) msg.obj);
				break;
			case GET_GROWING_COMMUNITY_NOT_DATA:
				getGrowingCommunityNotDataByhandler();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * <p>
	 * Title:loadRefreshDataSuccessByHandler
	 * </p>
	 * <p>
	 * Description:添加头刷新数据获取成功
	 * </p>
	 * 
	 * @param list
	 */
	private void loadRefreshDataSuccessByHandler(List<GrowthTreeBean> list) {
		// Applies a first-page result: the list is replaced, not appended, and page moves past the
		// page just shown.
		loadFinish = true;
		page++;
		growth_tree_listview.onRefreshComplete();
		data.clear();
		data.addAll(list);
		lifeGrowthTreeAdapter.notifyDataSetChanged();
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		growth_tree_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * <p>
	 * Title:loadRefreshDataFailByHandler
	 * </p>
	 * <p>
	 * Description:头刷新数据获取失败
	 * </p>
	 */
	private void loadRefreshDataFailByHandler() {
		// A failed refresh hides the list and shows the empty placeholder, even if rows from an
		// earlier load were on screen.
		loadFinish = true;
		growth_tree_listview.onRefreshComplete();
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.VISIBLE);
		growth_tree_listview.setVisibility(View.GONE);
	}

	/**
	 * <p>
	 * Title:loadMoreDataSuccessByHandler
	 * </p>
	 * <p>
	 * Description:加载更多数据成功
	 * </p>
	 */
	private void loadMoreDataSuccessByHandler(List<GrowthTreeBean> list) {
		// Appends the next page below the existing rows; unlike a refresh, nothing is cleared.
		growth_tree_listview.onRefreshComplete();
		loadFinish = true;
		page++;
		data.addAll(list);
		lifeGrowthTreeAdapter.notifyDataSetChanged();
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		growth_tree_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * <p>
	 * Title:loadAllDataSuccessByHandler
	 * </p>
	 * <p>
	 * Description:加载更多数据全部加载完成
	 * </p>
	 */
	private void loadAllDataSuccessByHandler() {
		// Leaves loadFinish false, so each later pull-up goes straight to the else branch in
		// onPullUpToRefresh and only shows this toast again. That continues until a refresh resets
		// the flag.
		growth_tree_listview.onRefreshComplete();
		loadFinish = false;
		Util.toast(getResources().getString(R.string.loading_complete));
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		growth_tree_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * <p>
	 * Title:loadRefreshDataNotData
	 * </p>
	 * <p>
	 * Description:刷新没有数据
	 * </p>
	 */
	private void loadRefreshDataNotData() {
		// Clears the rows but keeps the list visible rather than the empty placeholder; page and
		// loadFinish are left unchanged.
		growth_tree_listview.onRefreshComplete();
		data.clear();
		lifeGrowthTreeAdapter.notifyDataSetChanged();
		Util.toast(getResources().getString(R.string.No_data));
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		growth_tree_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * <p>
	 * Title:getGrowingCommunityNotDataByhandler
	 * </p>
	 * <p>
	 * Description:获取成长会信息没有小孩
	 * </p>
	 */
	private void getGrowingCommunityNotDataByhandler() {
		// Fallback when the server returns no children: builds selector entries from the app's
		// local child list instead.
		List<ChildBean> mychildList = getLemiApp().getChildren();
		for (int i = 0; i < mychildList.size(); i++) {
			ChildBean childBean = mychildList.get(i);
			LogUtil.i("childBean tid=" + childBean.getTid());
			// Entries whose tid equals "0" are skipped; the beans built here get no tomobile, so
			// the later mobile request field takes that field's default.
			if (!"0".equals(childBean.getTid())) {
				GrowingCommunityBean growingCommunityBean = new GrowingCommunityBean();
				growingCommunityBean.nickname = childBean.getNickname();
				growingCommunityBean.photourl = childBean.getPhotourl();
				growingCommunityBean.totid = childBean.getTid();
				childStatus = true;
				growthComminityList.add(growingCommunityBean);
			}
		}
		LogUtil.i("小孩的数量growthComminityList=" + growthComminityList.size());
		// With no usable child, a single placeholder entry is added that uses the account cid as
		// totid and the No_child text as its name. Because the list then has one entry, tapping
		// the head image will not open the selector.
		if (growthComminityList.size() == 0) {
			GrowingCommunityBean growingCommunityBean = new GrowingCommunityBean();
			growingCommunityBean.totid = getLemiApp().getCid();
			growingCommunityBean.nickname = getResources().getString(
					R.string.No_child);
			growthComminityList.add(growingCommunityBean);
			childStatus = false;
		}
		growthTreeChangeChildDialog.setChildDataToDialog(growthComminityList);
		// Must come before getGrowthTreeRefreshData so the request carries this child's tid and
		// mobile.
		setCurrentChildInfo(0);
		getGrowthTreeRefreshData();
	}

	/**
	 * <p>
	 * Title:setCurrentChildInfo
	 * </p>
	 * <p>
	 * Description:设置当前孩子数据
	 * </p>
	 */
	private void setCurrentChildInfo(int i) {
		// Copies the chosen entry's id and mobile into the fields that the timeline request reads,
		// then shows its photo and name in the list header.
		GrowingCommunityBean growingCommunityBean = growthComminityList.get(i);
		currentTId = growingCommunityBean.totid;
		mobile = growingCommunityBean.tomobile;
		String headphoto = growingCommunityBean.photourl;
		String s_name = growingCommunityBean.nickname;
		// An empty nickname falls back to the No_child string, so the header never shows a blank
		// name.
		if (TextUtils.isEmpty(s_name)) {
			s_name = getResources().getString(R.string.No_child);
		}
		imageLoader.displayImage(headphoto, show_child_head_iv, options);
		show_child_name_tv.setText(s_name);
	}

	/**
	 * <p>
	 * Title:getGrowingCommunitySuccessByhandler
	 * </p>
	 * <p>
	 * Description:获取成长会信息成功
	 * </p>
	 */
	private void getGrowingCommunitySuccessByhandler(
			List<GrowingCommunityBean> list) {
		// Appends the server's children to the selector list, makes the first one current, and
		// then loads its timeline starting at the current page value.
		growthComminityList.addAll(list);
		setCurrentChildInfo(0);
		growthTreeChangeChildDialog.setChildDataToDialog(growthComminityList);
		getGrowthTreeRefreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending handler messages so no late network result touches the views after the
		// activity is gone.
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. Any child activity that returns
		// 4112 triggers a reload from page 1.
		switch (resultCode) {
		case 4112:
			// When the returned intent carries an "lm" extra, a red-packet dialog is shown with
			// that value and the "type" extra. It cannot be dismissed by touching outside it.
			if (data.hasExtra("lm")) {
				mRedPacketDialog = new RedPacketDialog(this,
						data.getStringExtra("type"));
				mRedPacketDialog.setCanceledOnTouchOutside(false);
				mRedPacketDialog.setData(data.getStringExtra("lm"));
				mRedPacketDialog.show();
			}
			page = 1;
			getGrowthTreeRefreshData();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;

		case R.id.show_menu_dialog_iv:
			// The menu icon stays hidden while the publish dialog is open; the dialog's cancel
			// listener in initDialog makes it visible again.
			show_menu_dialog_iv.setVisibility(View.GONE);
			homeShowPublicDialog.show();
			break;
		case R.id.show_child_head_iv:// 点击切换小孩
			LogUtil.i("growthComminityList=" + growthComminityList.size());
			// The selector opens only with two or more entries, because with one entry there is
			// nothing to switch to.
			if (growthComminityList != null && growthComminityList.size() > 1) {// 当小孩数量>1时，才显示切换小孩的弹窗
				growthTreeChangeChildDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * Title:initView
	 * </p>
	 * <p>
	 * Description:绑定视图
	 * </p>
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.life));
		show_menu_dialog_iv = (ImageView) findViewById(R.id.show_menu_dialog_iv);

		ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
		empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);

		// The header is inflated without a parent and added to the inner ListView, so it scrolls
		// with the rows and takes a list position before the first data row.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.home_new_life_growth_tree_head_layout, null);
		show_child_name_tv = (TextView) headerView
				.findViewById(R.id.show_child_name_tv);
		show_child_head_iv = (CircleImageView) headerView
				.findViewById(R.id.show_child_head_iv);
		growth_tree_listview = (PullToRefreshListView) findViewById(R.id.growth_tree_listview);
		growth_tree_listview.getRefreshableView().addHeaderView(headerView);
		// The list and adapter are created here, before any network result can arrive, because
		// each handler branch writes to data and notifies lifeGrowthTreeAdapter.
		data = new ArrayList<GrowthTreeBean>();
		lifeGrowthTreeAdapter = new LifeGrowthTreeAdapter(data, this,
				R.layout.home_life_growth_tree_listview_item,
				(LemiApp) getApplication());
		growth_tree_listview.setAdapter(lifeGrowthTreeAdapter);
	}

	/**
	 * <p>
	 * Title:setListenerToView
	 * </p>
	 * <p>
	 * Description:点击事件监听
	 * </p>
	 */
	private void setListenerToView() {
		back.setOnClickListener(this);
		show_child_head_iv.setOnClickListener(this);

		growth_tree_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Formats the current time with abbreviated date and time for the
						// pull-down header's last-updated label.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down always restarts from the first page; the success handler
						// then replaces the whole list.
						page = 1;
						getGrowthTreeRefreshData();// 下拉刷新成长树数据
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载数据，如果上一页在加载数据中，则本次加载取消
						if (loadFinish) {
							// Marks a load as in flight so that a second pull-up during this
							// request does not send a duplicate request for the same page.
							loadFinish = false;
							getGrowthTreeLoadMoreData();// 上拉加载更多成长树数据
						} else {
							// Reached when a load is still running or the last page was already
							// hit. Both cases end the pull animation through the all-loaded
							// handler branch and show its toast.
							myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
						}
					}
				});
		growth_tree_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						LogUtil.d(TAG, "用户选中了 position=" + position + ",arg3="
								+ arg3);
						// Converts the list position to a data index by skipping two leading rows.
						// Example: position 2 maps to data index 0, and position 5 maps to index
						// 3.
						int size = position - 2;
						// Only header rows, which report id -1 with a negative index, are ignored;
						// any other row goes on to read data at the computed index.
						if (arg3 == -1 && size < 0) {
							return;
						}
						GrowthTreeBean growthTreeBean = data.get(size);
						String type = growthTreeBean.type;
						String id = growthTreeBean.id;
						LogUtil.i("type=" + type + ",id=" + id);
						String title = getResources().getString(
								R.string.growth_diary);
						// Picks the detail page title from the row's type code; an unknown type
						// keeps the growth_diary default set just above.
						if ("0".equals(type)) {
							title = getResources().getString(
									R.string.growth_diary);
						} else if ("1".equals(type)) {
							title = getResources().getString(
									R.string.home_honor_work_tv);
						} else if ("2".equals(type)) {
							title = getResources().getString(
									R.string.home_work_street_tv);
						} else if ("3".equals(type)) {
							title = getResources().getString(
									R.string.home_meng_meng_xiu_tv);
						}
						Intent intent = new Intent(NewLifeGrowthTreeActivity.this, GrowthDetailsWebviewActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("masterid", id);
						intent.putExtra("growthType", type);// 成长树类型：日记0，光荣榜1，乐学街2，萌萌秀3
						intent.putExtra("growthContent", growthTreeBean.content);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft,
								R.anim.exit_righttoleft);
					}
				});
	}

	/**
	 * <p>
	 * Title:initDialog
	 * </p>
	 * <p>
	 * Description:初始化弹窗
	 * </p>
	 */
	private void initDialog() {
		homeShowPublicDialog = new HomeShowGrowthTreeDialog(this);
		homeShowPublicDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						LogUtil.d(TAG, "dialog销毁了 ");
						// Restores the menu icon that onClick hid before showing this dialog.
						show_menu_dialog_iv.setVisibility(View.VISIBLE);
					}
				});
		homeShowPublicDialog
				.setListenerCallback(new HomeShowGrowthTreeDialog.ShowTreePublicDialogCallback() {

					@Override
					public void worksCallback() {// 发布作品
						startNewActivity(
								getResources().getString(
										R.string.published_works), "2");
					}

					@Override
					public void photoCallback() {// 分享照片
						startNewActivity(
								getResources().getString(
										R.string.published_photos), "3");
					}

					@Override
					public void honourCallback() {// 发布光荣榜
						startNewActivity(
								getResources().getString(
										R.string.publish_honor_roll), "1");
					}

					@Override
					public void diaryCallback() {// 写成长日记
						startNewActivity(
								getResources().getString(
										R.string.journal_of_growth), "0");
					}

				});
		// Looks up the same view that initView already bound and attaches this activity as its
		// click listener; the click handling depends on this line.
		show_menu_dialog_iv = (ImageView) findViewById(R.id.show_menu_dialog_iv);
		show_menu_dialog_iv.setOnClickListener(this);

	}

	/**
	 * <p>
	 * Title:startNewActivity
	 * </p>
	 * <p>
	 * Description:跳转到写成长日志和分享照片或者作品
	 * </p>
	 * 
	 * @param text
	 *            标题文本
	 * @param editContent
	 *            类型：0:写成长日志，1：分享光荣榜，2:发布作品，3:发布萌萌秀
	 */
	private void startNewActivity(String text, String editContent) {
		Intent i = new Intent(NewLifeGrowthTreeActivity.this,
				GrowupLogNewActivity.class);
		// The editor receives the type code and the title; the result comes back through
		// onActivityResult, where result code 4112 causes a reload.
		i.putExtra("type", editContent);
		i.putExtra("title", text);
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	/**
	 * <p>
	 * Title:initGrowthTreeChangeChildDialog
	 * </p>
	 * <p>
	 * Description:初始化切换小孩弹窗
	 * </p>
	 */
	private void initGrowthTreeChangeChildDialog() {
		growthTreeChangeChildDialog = new GrowthTreeChangeChildDialog(this);
		growthTreeChangeChildDialog
				.setListenerCallback(new GrowthTreeChangeChildDialog.GrowthTreeChangeChildCallback() {

					@Override
					public void selectChildCallback(
							GrowingCommunityBean growingCommunityBean, int i) {
						// Resets paging before switching, so the new child's timeline starts at
						// page 1 and replaces the previous child's rows.
						page = 1;
						LogUtil.i("index=" + i + "," + growingCommunityBean.totid);
						setCurrentChildInfo(i);// 切换孩子
						getGrowthTreeRefreshData();// 下拉刷新成长树数据
					}
				});
	}

	/**
	 * <p>
	 * Title:getGrowthTreeRefreshData
	 * </p>
	 * <p>
	 * Description:加载成长树头更新数据
	 * </p>
	 */
	private void getGrowthTreeRefreshData() {
		// Builds the body from the current tid, mobile and page at the moment of the call. The
		// reply goes to the refresh parser, which replaces the rows rather than appending them.
		JSONObject jsonObj = getGrowthTreeRequest().getJsonObject();
		String url = "http://service.example/jsonclient";
		LogUtil.i(jsonObj.toString());
		MyRequest.requestPost(url, jsonObj, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i(result.toString());
				parserGrowthTreeRefreshJson(result);

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.toast(getResources().getString(
						R.string.drop_refresh_failed));
				// The failure toast is shown directly from this callback, while the view changes
				// go through the handler.
				myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
			}
		});
	}

	/**
	 * <p>
	 * Title:getGrowthTreeLoadMoreData
	 * </p>
	 * <p>
	 * Description:获取成长树底部加载更多
	 * </p>
	 */
	private void getGrowthTreeLoadMoreData() {
		JSONObject jsonObj = getGrowthTreeRequest().getJsonObject();
		String url = "http://service.example/jsonclient";
		LogUtil.i(jsonObj.toString());
		MyRequest.requestPost(url, jsonObj, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i(result.toString());
				parserGrowthTreeLoadMoreJson(result);

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.toast(getResources().getString(
						R.string.load_more_data_failed));
				myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			}
		});
	}

	/**
	 * <p>
	 * Title:parserGrowthTreeLoadMoreJson
	 * </p>
	 * <p>
	 * Description:解析成长树底部加载更多json返回
	 * </p>
	 * 
	 * @param result
	 */
	private void parserGrowthTreeLoadMoreJson(JSONObject result) {
		try {
			String code = result.getString("code");
			// A reply counts as successful only when "code" is the string "0"; any other code is
			// treated like a failed load-more.
			if (!"0".equals(code)) {
				Util.toast(getResources().getString(R.string.fail_network));
				myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			} else {
				JSONArray body = result.getJSONArray("body");
				// An empty body means no rows remain after the pages already loaded, so the
				// all-loaded branch runs and page is not advanced.
				if (body == null || body.length() <= 0) {// 没有更多数据了
					myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
				} else {
					List<GrowthTreeBean> list = parserGrowthTreeItemJson(body);
					myhandler.sendMessage(myhandler.obtainMessage(
							LOAD_MORE_DATA_SUCCESS, list));
				}
			}
		} catch (JSONException e) {
			// A reply without the expected keys ends here after the stack trace is printed; no
			// message is posted, so the handler does not change any view or flag.
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Title:parserGrowthTreeRefreshJson
	 * </p>
	 * <p>
	 * Description:解析成长树刷新json返回
	 * </p>
	 * 
	 * @param result
	 */
	private void parserGrowthTreeRefreshJson(JSONObject result) {
		try {
			String code = result.getString("code");
			// Same "code" rule as the load-more parser, but failure goes to the refresh branch,
			// which swaps the list for the empty placeholder.
			if (!"0".equals(code)) {
				Util.toast(getResources().getString(R.string.fail_network));
				myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
			} else {
				JSONArray body = result.getJSONArray("body");
				LogUtil.i("body=" + body.length());
				// An empty first page clears any rows from a previous child or an earlier load.
				if (body == null || body.length() <= 0) {// 没有数据
					myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
				} else {
					List<GrowthTreeBean> list = parserGrowthTreeItemJson(body);
					myhandler.sendMessage(myhandler.obtainMessage(
							LOAD_REFRESH_DATA_SUCCESS, list));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Title:parserGrowthTreeItemJson
	 * </p>
	 * <p>
	 * Description:解析成长树
	 * </p>
	 * 
	 * @param body
	 * @throws JSONException
	 */
	private List<GrowthTreeBean> parserGrowthTreeItemJson(JSONArray body)
			throws JSONException {
		// Each element needs content, opertime, type, id, praisecount, replytotal and praisestate;
		// getString throws JSONException if any of them is missing, and the whole page is dropped.
		List<GrowthTreeBean> list = new ArrayList<GrowthTreeBean>();
		for (int i = 0; i < body.length(); i++) {
			JSONObject jsonObject = body.getJSONObject(i);
			GrowthTreeBean growthTreeBean = new GrowthTreeBean();
			growthTreeBean.content = jsonObject.getString("content");

			growthTreeBean.opertime = jsonObject.getString("opertime");

			growthTreeBean.type = jsonObject.getString("type");

			growthTreeBean.id = jsonObject.getString("id");

			// files is optional; when it is absent or JSON null, the bean's files field is left
			// unset.
			if (!jsonObject.isNull("files")) {
				String files = jsonObject.getString("files");
				growthTreeBean.files = getphotoUrl(files);
			}

			growthTreeBean.praisecount = jsonObject.getString("praisecount");

			growthTreeBean.replytotal = jsonObject.getString("replytotal");

			growthTreeBean.praisestate = jsonObject.getString("praisestate");
			list.add(growthTreeBean);
		}
		return list;
	}

	private List<String> getphotoUrl(String files) {
		List<String> url = null;
		// Returns null rather than an empty list for empty input, so callers must check for null.
		if (TextUtils.isEmpty(files)) {
			url = null;
		} else {
			url = new ArrayList<String>();
			// A value without a semicolon is used as a single URL unchanged.
			if (files.indexOf(";") == -1) {
				url.add(files);
			} else {
				// Splits on semicolons and skips empty pieces. Example: "a;;b;" gives [a, b],
				// because the middle empty piece is skipped and split drops the trailing one.
				String[] temp = files.split(";");
				for (int i = 0; i < temp.length; i++) {
					if (!TextUtils.isEmpty(temp[i])) {
						url.add(temp[i]);
					}
				}
			}

		}
		return url;

	}

	/**
	 * <p>
	 * Title:getGrowthTreeRequest
	 * </p>
	 * <p>
	 * Description:获取成长树json
	 * </p>
	 * 
	 * @return
	 */
	private JsonRequest getGrowthTreeRequest() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "7");
		req.put("cid", ((LemiApp) this.getApplication()).getCid());
		req.put("tid", currentTId);
		req.put("mobile", mobile); // 当前成长树切换孩子的mobile
		// Sends the page as a decimal string, for example "2" after the first refresh has
		// succeeded.
		req.put("currpage", page + "");
		return req;
	}

	private LemiApp getLemiApp() {
		return (LemiApp) this.getApplication();
	}

	/**
	 * <p>
	 * Title:getGrowingCommunityRequest
	 * </p>
	 * <p>
	 * Description:获取成长会相关信息
	 * </p>
	 */
	private void getGrowingCommunityRequest() {
		// Asks the server for the children that the selector offers. Its reply starts the first
		// timeline load through the handler, so no timeline request is made until this one
		// returns.
		JSONObject jsonObj = getGrowingCommunityInfo().getJsonObject();
		String url = "http://service.example/jsonclient";
		LogUtil.i(jsonObj.toString());
		MyRequest.requestPost(url, jsonObj, TAG, new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i(result.toString());
				parserGrowingCommunityJson(result);

			}

			@Override
			public void onMyError(VolleyError error) {
				Util.toast(getResources().getString(R.string.failure_to_gain_growth_community));
				myhandler.sendEmptyMessage(GET_GROWING_COMMUNITY_FAIL);
			}
		});
	}

	/**
	 * <p>
	 * Title:parserGrowingCommunityJson
	 * </p>
	 * <p>
	 * Description:解析成长会头像和小孩信息信息json
	 * </p>
	 * 
	 * @param result
	 */
	private void parserGrowingCommunityJson(JSONObject result) {
		try {
			String code = result.getString("code");
			if (!"0".equals(code)) {
				Util.toast(getResources().getString(R.string.fail_network));
				myhandler.sendEmptyMessage(GET_GROWING_COMMUNITY_FAIL);
			} else {
				JSONArray body = result.getJSONArray("body");
				// A non-empty body fills the selector from the server; an empty or missing body
				// falls back to the local children in getGrowingCommunityNotDataByhandler.
				if (body != null && body.length() > 0) {// 有数据
					List<GrowingCommunityBean> list = parserGrowingCommunityItem(body);
					myhandler.sendMessage(myhandler.obtainMessage(
							GET_GROWING_COMMUNITY_SUCCESS, list));
				} else {// 没有数据
					myhandler
							.sendEmptyMessage(GET_GROWING_COMMUNITY_NOT_DATA);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * Title:parserGrowingCommunityItem
	 * </p>
	 * <p>
	 * Description:获取成长会每一个item信息
	 * </p>
	 * 
	 * @param body
	 * @return
	 * @throws JSONException
	 */
	private List<GrowingCommunityBean> parserGrowingCommunityItem(JSONArray body)
			throws JSONException {
		List<GrowingCommunityBean> list = new ArrayList<GrowingCommunityBean>();
		for (int i = 0; i < body.length(); i++) {
			JSONObject jsonObject = body.getJSONObject(i);
			GrowingCommunityBean growingCommunityBean = new GrowingCommunityBean();
			// Each child element needs id, tomobile, totid, nickname and photourl; if any one is
			// missing, the whole reply is dropped through the JSONException path.
			growingCommunityBean.id = jsonObject.getString("id");
			growingCommunityBean.tomobile = jsonObject.getString("tomobile");
			growingCommunityBean.totid = jsonObject.getString("totid");
			growingCommunityBean.nickname = jsonObject.getString("nickname");
			growingCommunityBean.photourl = jsonObject.getString("photourl");
			list.add(growingCommunityBean);
		}
		return list;
	}

	/**
	 * <p>
	 * Title:getGrowingCommunityInfo
	 * </p>
	 * <p>
	 * Description:获取成长会信息请求json
	 * </p>
	 * 
	 * @return
	 */
	private JsonRequest getGrowingCommunityInfo() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "86");
		req.put("action", "1");
		req.put("cid", ((LemiApp) this.getApplication()).getCid());
		// At startup currentTId is still empty here, because this request runs before any child
		// has been chosen.
		req.put("tid", currentTId);
		return req;
	}

	/**
	 * <p>
	 * Title:onResume
	 * </p>
	 * <p>
	 * Description:友盟页面使用时间统计添加
	 * </p>
	 * 
	 * @see Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Page start and onResume here are paired with page end and onPause in onPause, under the
		// same page name built from TAG.
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	/**
	 * <p>
	 * Title:onPause
	 * </p>
	 * <p>
	 * Description:友盟页面使用时间统计添加
	 * </p>
	 * 
	 * @see Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Ends the analytics page that onResume started; the name must match the one passed to
		// onPageStart.
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
}
