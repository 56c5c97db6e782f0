/*
 * Shows a paged list of study-space videos for the column id passed in the launching Intent, and
 * lets the user open a video full screen or share it. onCreate reads the Intent, builds the views
 * and listeners, then starts the first page request; pull-down reloads from page 1 and pull-up
 * fetches the next page. Both requests go through parserStudySpaceJson, which turns the response
 * into beans and posts a what code to myhandler, and the handler either replaces or extends the
 * shared data list and refreshes the adapter. pageSize and loadFinish are shared by the listeners,
 * the request code and the handler; loadFinish is cleared before each request and set again when a
 * result or failure is handled, so a pull during a request is refused.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.StudySpaceThreePlayVideoAdapter;
import com.norneren.client.home.bean.StudySpaceThreeBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 学习空间-》视频界面
 * 
 * */
public class StudySpacePlayVideo extends Activity implements View.OnClickListener{
	
	private static final String TAG = "StudySpacePlayVideo";
	private ImageView back;//返回按钮
	private int detailsUrlResourceId;//详情图片
	private String searchTypeId;//搜索时使用的栏目id
	private String title;//标题
	private TextView tv_title;//标题
	private ProgressBar pb_refresh;//刷新栏
	/**
	 * Public and static, yet created anew in each initView; later changes use clear and addAll, so
	 * the same list object handed to the adapter stays in use.
	 */
	public static List<StudySpaceThreeBean> data;//视频数据
	private PullToRefreshListView study_space_play_video_listview;//下拉刷新
	private StudySpaceThreePlayVideoAdapter adapter;//视频适配器
	/**
	 * Page number sent as currpage on the next request; each successful load adds one, so after
	 * the first page loads it is 2 and a pull-up asks for page 2.
	 */
	private int pageSize=1;//当前请求的页码,默认加载第1页数据
	private String typeUrl="";//分享时使用的图片
	private int videoHeight=0;	// 每个视频项的高度；
	/**
	 * Set to false just before a request starts and back to true in the handler on success or
	 * failure; a pull while it is false only shows a toast and stops the refresh animation.
	 */
	private boolean loadFinish=true;//判断数据是否加载完毕
	
	/**
	 * Message what codes for myhandler; the two success codes are also passed to
	 * parserStudySpaceJson to choose between replacing and appending.
	 */
	private static final int REQUEST_STUDY_SPACE_DATA_SUCCESS=4098;//请求视频数据成功
	private static final int LOAD_MORE_DATA_SUCCESS=4099;//加载更多视频数据成功
	private static final int STOP_LISTVIEW_ANIMATION = 4100;//停止ListView的动画
	private static final int LOAD_VIDEO_DATA_FAIL = 4101;//请求数据失败
	private static final int LOAD_ALL_DATA_SUCCESS = 4102;//请求数据全部加载完毕
	/**
	 * Created without a Looper argument during activity construction, so it handles messages on
	 * the main thread, where the list, adapter and widgets are updated.
	 */
	private Handler myhandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
				case REQUEST_STUDY_SPACE_DATA_SUCCESS:
					// msg.obj is the bean list built in parserStudySpaceJson; the cast relies on
					// the success codes only being sent with such a list.
					reqeustStudySpaceDataSuccessByHandler((List<StudySpaceThreeBean>)msg.obj);
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByhandler((List<StudySpaceThreeBean>) msg.obj);
                    break;
                case STOP_LISTVIEW_ANIMATION:
                    study_space_play_video_listview.onRefreshComplete(); // 停止Listview刷新
                    break;
				case LOAD_VIDEO_DATA_FAIL:
					// A failure leaves pageSize unchanged, so the next pull asks for the same page
					// again.
					loadFinish=true;
					study_space_play_video_listview.onRefreshComplete(); // 停止Listview刷新
					break;
			}
		}
	};
	
	/**
	 * 请求数据成功之后的方法；
	 * @param list：数据；
	 * */
	private void reqeustStudySpaceDataSuccessByHandler(List<StudySpaceThreeBean> list) {
		// On a pull-down pageSize was reset to 1 before the request, so after this it is 2.
		pageSize++;
		study_space_play_video_listview.onRefreshComplete();//关闭下拉刷新动画
		// A first load or pull-down replaces the whole list, so stale pages do not stay below the
		// fresh first page.
		data.clear();
		data.addAll(list);
		adapter.notifyDataSetChanged();
		loadFinish=true;
	}
	
	/**
	 * 加载更多数据：刷新数据；
	 * @param list：加载后的数据；
	 * */
	private void loadMoreDataSuccessByhandler(List<StudySpaceThreeBean> list) {
		// Appends the next page below the existing items; with 10 items shown and 10 more returned
		// the list grows to 20 and pageSize moves, for example, from 2 to 3.
		pageSize++;
		study_space_play_video_listview.onRefreshComplete();
		data.addAll(list);
		adapter.notifyDataSetChanged();
		loadFinish=true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_study_space_play_video);
		getIntentData();
		initView();
		setListenerToView();
		// Cleared before the first request so a pull before the first page arrives is refused.
		loadFinish=false;
		getDataRequest();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myhandler != null) {
            // Drops messages still queued at destroy time so they are not handled after the
            // activity is gone.
            myhandler.removeCallbacksAndMessages(null);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:	//点击返回键的时候
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 获取启动传递过来的数据；
	 * */
	private void getIntentData() {
		Intent intent=getIntent();
		searchTypeId=intent.getStringExtra("searchTypeId");
		title=intent.getStringExtra("title");
		// Falls back to R.drawable.bg_more_my when the Intent carries no int under "detailsUrl".
		detailsUrlResourceId=intent.getIntExtra("detailsUrl", R.drawable.bg_more_my);
		typeUrl=intent.getStringExtra("typeUrl");
		// Row height passed to the adapter: a quarter of Util.getScreenHeight, so 1920 gives 480.
		videoHeight=Util.getScreenHeight(this)/4;
	}
	
	/**
	 * 初始化控件；
	 * */
	private void initView() {
		back=(ImageView)findViewById(R.id.back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		pb_refresh=(ProgressBar)findViewById(R.id.pb_refresh);
		tv_title.setText(title);
		data=new ArrayList<StudySpaceThreeBean>();
		adapter=new StudySpaceThreePlayVideoAdapter(this, data, R.layout.home_listview_item_study_play_video,videoHeight);
		study_space_play_video_listview=(PullToRefreshListView)findViewById(R.id.study_space_play_video_listview);
		study_space_play_video_listview.setAdapter(adapter);
	}
	
	/**
	 * 给各大控件设置点击监听事件
	 * */
	private void setListenerToView() {
		back.setOnClickListener(this);
		setListviewRefreshListener();
		setListviewOnclickListener();
	}
	
	/**
	 * 给Listview设置监听
	 * */
	private void setListviewRefreshListener() {
		// 设置Listview的刷新
		study_space_play_video_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
                    @Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Shows the current date and time, abbreviated, as the last-updated label
						// of the pull header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Resetting pageSize to 1 makes getRequestInfo ask for the first page
						// again.
						if(loadFinish){
							loadFinish=false;
							pageSize=1;
							getDataRequest();
						}else{
							Util.toast("数据正在加载中");
							// The pull already started the refresh animation, so it is stopped
							// through the handler even though no request is made.
							myhandler.sendEmptyMessage(STOP_LISTVIEW_ANIMATION);
						}
					}

					// 上拉加载更多
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-up leaves pageSize as it is, so it requests the page after the last
						// one loaded.
						if(loadFinish){
							loadFinish=false;
							loadMoreData();
						}else{
							Util.toast("数据正在加载中");
							myhandler.sendEmptyMessage(STOP_LISTVIEW_ANIMATION);
						}
					}
				});
	}
	
	/**
	 * 给Listview设置点击事件
	 * */
	private void setListviewOnclickListener() {
		adapter.setListenerCallback(new StudySpaceThreePlayVideoAdapter.OnClickItemListenerCallback() {
			@Override
			public void onCliclItemCallback(int position) {
				LogUtil.i("用户选setOnItemClickListener  position="+position);
				// position indexes data directly, so it must refer to the adapter built over this
				// same list.
				StudySpaceThreeBean studySpaceThreeBean=data.get(position);
				Intent intent=new Intent(StudySpacePlayVideo.this,PlayVideoFullScreenActivity.class);
				intent.putExtra("videoUrl", studySpaceThreeBean.url);
				intent.putExtra("currentId",studySpaceThreeBean.id);
				LogUtil.i("视频地址videoUrl="+studySpaceThreeBean.url);
				StudySpacePlayVideo.this.startActivity(intent);
				StudySpacePlayVideo.this.overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);

			}

			@Override
			public void shareClickCallback(int position, StudySpaceThreeBean studySpaceThreeBean) {
				String id=studySpaceThreeBean.id;
                String name=studySpaceThreeBean.title;
                // Builds the shared link from this video's id; the share title later comes from
                // the activity title, not the video's.
                String shareurl="http://www.app.example/share?id="+id+"&s=1&t=6";
                String content="《"+name+"》，加入学习宝，让我们一起来聆听，享受美妙声音带来的知识吧~";
                StudySpacePlayVideo.this.onekeyShare(shareurl, content);
			}
		});
	}
	
	/**
	 * 请求数据
	 * */
	private void getDataRequest() {
		// getRequestInfo reads pageSize when called, so the page asked for is whatever pageSize
		// holds at this moment.
		JsonRequest jsonRequest=getRequestInfo(searchTypeId);
		JSONObject json=jsonRequest.getJsonObject();
		LogUtil.i(json.toString());
		MyRequest.requestPost("http://www.app.example/jsonclient", json, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(result.toString());
                // Uses the same parser as load-more; only the what code differs, and it makes the
                // handler replace rather than append.
                parserStudySpaceJson(result, REQUEST_STUDY_SPACE_DATA_SUCCESS);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast("获取数据失败");
                // The failure message restores loadFinish in the handler, so the user can pull
                // again.
                myhandler.sendEmptyMessage(LOAD_VIDEO_DATA_FAIL);
            }
        });
	}
	
	/**
	 * 获取请求数据需要的参数
	 * @param serachId：搜索需要的id；
	 * @return JsonRequest：请求参数；
	 * */
	private JsonRequest getRequestInfo(String serachId){
		JsonRequest request=new JsonRequest();
		// cmd and action are fixed; cid and tid come from LemiApp, ptid is the column id from the
		// Intent and currpage is pageSize as a string.
		request.put("cmd", "83");
		request.put("action", "2");
		request.put("cid", ((LemiApp)getApplication()).getCid());
		request.put("tid", ((LemiApp)getApplication()).getMy().getId());
		request.put("ptid", serachId);
		request.put("currpage", ""+pageSize);
		return request;
	}
	
	/**
	 * 解析得到的json数据
	 * @param json:服务器返回得到视频信息json
	 * @param handlerCode:handler对应的返回码
	 * */
	private void parserStudySpaceJson(JSONObject json,int handlerCode){
		String code;
		try {
			code = json.getString("code");
			// Only a code of "0" counts as success; another value gives a toast and a failure
			// message, while a missing code throws and is handled in the catch below.
			if(!"0".equals(code)){
				Util.toast("数据请求失败");
				myhandler.sendEmptyMessage(LOAD_VIDEO_DATA_FAIL);
			}else{
				JSONArray body = json.getJSONArray("body");
				List<StudySpaceThreeBean> list=new ArrayList<StudySpaceThreeBean>();
				// Each item needs all six fields; a missing one throws JSONException, so the whole
				// page is dropped and the failure path runs.
				for (int i = 0; i < body.length(); i++) {
					JSONObject obj=body.getJSONObject(i);
					StudySpaceThreeBean studySpaceThreeBean=new StudySpaceThreeBean();
					studySpaceThreeBean.id=obj.getString("id");
					studySpaceThreeBean.time=obj.getString("time");
					studySpaceThreeBean.title=obj.getString("title");
					studySpaceThreeBean.url=obj.getString("url");
					studySpaceThreeBean.listennum=obj.getString("listennum");
					studySpaceThreeBean.photourl=obj.getString("photourl");
					list.add(studySpaceThreeBean);
				}
				// An empty page still reaches the handler: on load-more the list stays as it is,
				// while on a first load or pull-down it ends up empty.
				if(list.size()==0){
					Util.toast("所有数据已经加载完毕了");
				}
				// obtainMessage sets handlerCode as what and the list as obj, which handleMessage
				// casts back.
				myhandler.sendMessage(myhandler.obtainMessage(handlerCode, list));
			}
		} catch (JSONException e) {
			// Parse errors are reported like network errors, so loadFinish is restored and the
			// animation stops.
			e.printStackTrace();
			myhandler.sendEmptyMessage(LOAD_VIDEO_DATA_FAIL);
		}
	}
	
	/**
	 * 上拉刷新加载更多数据：
	 * */
	private void loadMoreData() {
		JsonRequest jsonRequest=getRequestInfo(searchTypeId);
		JSONObject json=jsonRequest.getJsonObject();
		LogUtil.i(json.toString());
		MyRequest.requestPost("http://www.app.example/jsonclient", json, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(result.toString());
                // LOAD_MORE_DATA_SUCCESS makes the handler append this page instead of replacing
                // the list.
                parserStudySpaceJson(result, LOAD_MORE_DATA_SUCCESS);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast("获取数据失败");
                myhandler.sendEmptyMessage(LOAD_VIDEO_DATA_FAIL);
            }
        });
	}
	
	/**
	 * 视频分享
	 * */
	private void onekeyShare(String shareurl, String content) {
		LogUtil.i("content="+content);
		LogUtil.i("title="+title);
		// Shares the activity title with a video suffix, the given text and link, and typeUrl from
		// the Intent as the image.
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title+"(视频)");
		// text是分享文本
		oks.setText(content);
		// imageUrl网络图片地址
		oks.setImageUrl(typeUrl);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareurl);
		oks.setUrl(shareurl);
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareurl);
		// 是否直接分享（true则直接分享）
		oks.setSilent(true);
		// 是否要从QQ分享界面中进入QQ空间(false则去QQ空间、true则去qq好友)
		oks.setShareFromQQAuthSupport(false);
		
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// 分享的操作结果通过回调返回
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				// 操作失败的处理代码
				Log.d(TAG, "onError " + action + ":" + platform.toString()+ "--" + throwable.toString());
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// 成功的处理代码
				Log.d(TAG, "onComplete " + action + ":" + platform.toString()+ "--" + res.toString());
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// 取消的处理代码
				Log.d(TAG, "onCancel " + action + ":" + platform.toString());
			}
		});

		// 启动分享
		oks.show(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page and event names are prefixed with UmengEventKey.mxVersion; onPause ends the page
		// under the same name so start and end pair up.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+"StudySpacePlayVideo");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+"StudySpacePlayVideo");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the page visit begun in onResume.
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+"StudySpacePlayVideo");
		MobclickAgent.onPause(this);
	}
}
