/*
 * Shows a paged list of study items for one category received through the intent. The list sits in
 * a pull-to-refresh view under a header with the category image, title and item count. Pull-down
 * refresh and pull-up loading post the same JSON command through MyRequest and differ only in the
 * currpage value held by the page field. Network callbacks parse the response and post a message
 * to myhandler, whose branches update the shared list, the adapter, page and the loadFinish flag.
 * Tapping an item opens StudySpaceDetailsActivity with its index, and each row's share action
 * opens a OnekeyShare dialog.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.leme.jf.client.view.CircleImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.StudySpaceThreeAdapter;
import com.norneren.client.home.bean.StudySpaceThreeBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudySpaceThreeLevelActivity extends Activity implements View.OnClickListener{
	private final String TAG = "StudySpaceThreeLevelActivity";
	/**
	 * Message codes for myhandler; each is sent by a network callback or by the pull-up listener
	 * and routed to one handler branch.
	 */
	private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;
	private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;
	private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;
	private static final int LOAD_MORE_DATA_FAIL = 0x1004;
	private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;
	private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;
	
	private PullToRefreshListView study_space_three_listview;
	/**
	 * Public and static, so it belongs to the class rather than to one screen instance; initView
	 * replaces it, onDestroy clears and nulls it, and the handler ignores messages once it is
	 * null.
	 */
	public static List<StudySpaceThreeBean> data;
	private StudySpaceThreeAdapter adapter;
	private ImageView back;
	private View headerView;
	private TextView show_head_count_tv,show_head_title_tv;
	private CircleImageView show_circle_image;
	
	/**
	 * typeUrl is an image address used for the header picture, the share image and each bean's
	 * showUrl; title appears in both the title bar and the header; both come from the intent.
	 */
	private String typeUrl = "",title;
	private int detailsUrl = 0;
	
	private ProgressBar pb_refresh;
	private TextView tv_title;
	
	private String searchTypeId;
	
	/**
	 * Next page to request, sent as currpage. It starts at 1 and is incremented only after a page
	 * has been applied, so after the first load it is 2 and the next pull-up asks for page 2.
	 */
	private int page = 1;
	
	/**
	 * The value of page before the current pull-down refresh, restored when that refresh fails.
	 */
	private int pageBeforeRefresh = 1;
	
	/**
	 * True when a pull-up may start a load. It is false while a load-more request is pending and
	 * after the server has returned no more items; a successful refresh sets it back to true.
	 */
	private boolean loadFinish = true;
	
	
	
	
	/**
	 * Refresh replaces the whole list, so an empty body here leaves an empty list and still
	 * advances page, e.g. from 1 to 2.
	 */
	private void loadRefreshDataSuccessByHandler(List<StudySpaceThreeBean> successData) {
		loadFinish = true;
		page++;
		study_space_three_listview.onRefreshComplete();
		data.clear();
		data.addAll(successData);
		adapter.notifyDataSetChanged();
		show_head_count_tv.setText("共"+data.size()+"篇");
	}
	
	/**
	 * Restores the page saved by onPullDownToRefresh, so a failed refresh does not reset paging;
	 * e.g. page 4 is set to 1 for the request, then goes back to 4.
	 */
	private void loadRefreshDataFailByHandler() {
		loadFinish = true;
		page = pageBeforeRefresh;
		study_space_three_listview.onRefreshComplete();
	}
	
	/**
	 * Appends rather than replaces; the header count then shows the combined size, e.g. 20
	 * existing plus 10 new gives 30.
	 */
	private void loadMoreDataSuccessByHandler(List<StudySpaceThreeBean> successData) {
		study_space_three_listview.onRefreshComplete();
		loadFinish = true;
		page++;
		data.addAll(successData);
		adapter.notifyDataSetChanged();
		show_head_count_tv.setText("共"+data.size()+"篇");
	}
	
	/**
	 * Leaving loadFinish false makes later pull-ups skip the request and come straight back here
	 * to show the toast again.
	 */
	private void loadAllDataSuccessByHandler() {
		study_space_three_listview.onRefreshComplete();
		loadFinish = false;
		Util.toast("数据已经全部加载完成");
	}
	
	/**
	 * Clears the list in place and leaves page and loadFinish as they are.
	 */
	private void loadRefreshDataNotData() {
		study_space_three_listview.onRefreshComplete();
		data.clear();
		adapter.notifyDataSetChanged();
		Util.toast("暂无数据");
	}
	
	/**
	 * Created with no looper argument, so it runs its messages on the thread that builds the
	 * activity, which is where the views and the adapter are touched.
	 */
	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy nulls data, any message still delivered is dropped instead of
			// touching the released list and views.
			if(data == null){
				return;
			}
			
			switch(msg.what){
			case LOAD_REFRESH_DATA_SUCCESS:
				loadRefreshDataSuccessByHandler((List<StudySpaceThreeBean>)msg.obj);
				break;
				
			case LOAD_REFRESH_DATA_NOT_DATA:
				loadRefreshDataNotData();
				break;
				
			case LOAD_REFRESH_DATA_FAIL:
				loadRefreshDataFailByHandler();
				break;
				
			case LOAD_MORE_DATA_SUCCESS:
				loadMoreDataSuccessByHandler((List<StudySpaceThreeBean>)msg.obj);
				break;
				
			case LOAD_MORE_DATA_FAIL:
				study_space_three_listview.onRefreshComplete();
				loadFinish = true;
				break;
				
			case LOAD_ALL_DATA_SUCCESS:
				loadAllDataSuccessByHandler();
				break;
				
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); // 这句代码一定要写在setContentView前面，否则会报错。
		setContentView(R.layout.activity_home_study_space_three_level);
		
		// Intent extras are read first because initView uses title and typeUrl; listeners are set
		// after the views and adapter exist, and the first request goes out last.
		getIntentData();
		
		initView();
		
		initViewListener();
		
		getDataRequest();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myhandler != null){
			// Drops pending messages so no branch runs against this destroyed activity.
			myhandler.removeCallbacksAndMessages(null);
		}
		
		if(data != null){
			data.clear();
			data = null;
		}
	}
	
	
	
	private void getIntentData(){
		Intent intent = getIntent();
		searchTypeId = intent.getStringExtra("searchTypeId");
		title = intent.getStringExtra("title");
		typeUrl = intent.getStringExtra("typeUrl");
		
		// Without the extra, the drawable resource id is used and passed on to the details screen
		// unchanged.
		detailsUrl = intent.getIntExtra("detailsUrl", R.drawable.studyspace_study_text_icon);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			// Called right after finish so the exit uses the left-to-right animation instead of
			// the default one.
			overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
			break;
		}
	}
	
	
	/**
	 * 初始化View
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pb_refresh = (ProgressBar) findViewById(R.id.pb_refresh);
		tv_title.setText(title);
		
		headerView = LayoutInflater.from(this).inflate(R.layout.home_study_space_three_header, null);
		show_circle_image = (CircleImageView) headerView.findViewById(R.id.show_circle_image);
		show_head_title_tv = (TextView) headerView.findViewById(R.id.show_head_title_tv);
		show_head_count_tv = (TextView) headerView.findViewById(R.id.show_head_count_tv);
		show_head_title_tv.setText(title);
		ImageLoader.getInstance().displayImage(Util.getSmallPath(typeUrl,null), show_circle_image);
		
		// The adapter holds this same list object, so the handler methods change its contents in
		// place and call notifyDataSetChanged instead of building a new adapter.
		data = new ArrayList<StudySpaceThreeBean>();
		adapter = new StudySpaceThreeAdapter(this,data,R.layout.home_listview_item_study_space_three);
		
		study_space_three_listview = (PullToRefreshListView) findViewById(R.id.study_space_three_listview);
		
		// Added before setAdapter; it is one of the two header rows subtracted in the item click
		// handler.
		study_space_three_listview.getRefreshableView().addHeaderView(headerView);
		study_space_three_listview.setAdapter(adapter);
	}
	
	/**
	 * 设置view的监听者
	 */
	private void initViewListener() {
		back.setOnClickListener(this);
		setListviewRefreshListener();
		setListviewOnclickListener();
		
		adapter.setListenerCallback(new StudySpaceThreeAdapter.ShareMusicListenerCallback() {
			
			@Override
			public void shareClickCallback(final int position,final StudySpaceThreeBean studySpaceThreeBean) {
				
				String id = studySpaceThreeBean.id;
				String name = studySpaceThreeBean.title;
				// The bean id is the only per-item part of the link; the content text embeds the
				// item title in book-title marks.
				String shareurl = "http://www.service.example/share?id="+id+"&s=1&t=6";
				String content="《"+name+"》，加入米信，让我们一起来聆听，享受美妙声音带来的知识吧~";
				onekeyShare(shareurl, content);
			}
		});
	}

	/**
	 * 设置重新加载监听
	 */
	private void setListviewRefreshListener() {
		study_space_three_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Saves the current page so loadRefreshDataFailByHandler can restore it, then
				// requests page 1 again.
				pageBeforeRefresh = page;
				page = 1;
				
				getDataRequest();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Only one load-more request runs at a time: the flag is cleared before the
				// request and set again by the success or fail branch.
				if(loadFinish){
					loadFinish = false;
					loadMoreData();
				}else{
					// Reached while a load is pending as well as after the end of the list; both
					// cases show the all-loaded toast and end the pull-up animation.
					myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
				}

			}
		});

	}
	/**
	 * 设置listview 子条目监听事件
	 */
	private void setListviewOnclickListener() {
		study_space_three_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				LogUtil.i("用户选setOnItemClickListener  position="+position);
				// ListView reports id -1 for header rows through its header adapter, so taps on
				// either header are ignored here.
				if(id!=-1){
					
					// 减去下拉刷新头和自定义头部两个header
					final int index = position - 2;
					// Example: the first data row sits at position 2, giving index 0.
					final StudySpaceThreeBean bean = data.get(index);
			        Intent intent = new Intent(StudySpaceThreeLevelActivity.this, StudySpaceDetailsActivity.class);
			        intent.putExtra("index",index);
			        
			        intent.putExtra("detailsUrl",detailsUrl);
			        intent.putExtra("typeUrl",typeUrl);
			        intent.putExtra("title", title);
			        startActivity(intent);
					overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				}
			}
		});

	}
	
	
	
	private void getDataRequest(){
		// Used both on create and on pull-down; its result always goes to the refresh branches.
		JSONObject requestObj = getRequestInfo(searchTypeId).getJsonObject();
		LogUtil.i(requestObj.toString());
		MyRequest.requestPost("http://www.service.example/jsonclient", requestObj,
				TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(response.toString());
						parserStudySpaceJson(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.toast("获取数据失败");
						// Sends the failure code, which restores the saved page.
						myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
					}
				});
	}
	/**
	 * 解析json数据
	 * @param response
	 */
	private void parserStudySpaceJson(final JSONObject response) {
		try {
			final String code  = response.getString("code");
			// Code "0" marks success; any other value is handled like a network failure.
			if(!"0".equals(code)){
				Util.toast("数据请求失败");
				myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
			}else{
				JSONArray jsonArray = response.getJSONArray("body");
				
				final List<StudySpaceThreeBean> list = parserItemJson(jsonArray);
				myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, list)); 
			}
			
		} catch (JSONException e) {
			// A missing key or a non-array body lands here; only the stack trace is printed and no
			// handler message is sent.
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析出一个List<StudySpaceThreeBean>
	 * @param jsonArray
	 * @return
	 * @throws JSONException
	 */
	private List<StudySpaceThreeBean> parserItemJson(JSONArray jsonArray)throws JSONException {
		// Builds one bean per array element in order; an empty array yields an empty list.
		List<StudySpaceThreeBean> list =new ArrayList<StudySpaceThreeBean>();
		for(int i=0,len = jsonArray.length();i<len;i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			StudySpaceThreeBean studySpaceThreeBean = new StudySpaceThreeBean();
			studySpaceThreeBean.id =jsonObject.getString("id");//id
			studySpaceThreeBean.time = jsonObject.getString("time");
			
			studySpaceThreeBean.title = jsonObject.getString("title");//title
			studySpaceThreeBean.url = jsonObject.getString("url");
		
			// id, time, title and url are read with getString and throw if absent, aborting the
			// whole page; listennum is optional and stays at the bean's default when absent or
			// JSON null.
			if(!jsonObject.isNull("listennum")){
				studySpaceThreeBean.listennum = jsonObject.getString("listennum");//收听量
			}
			// Every item carries the category image URL from the intent.
			studySpaceThreeBean.showUrl = typeUrl;
			
			list.add(studySpaceThreeBean);
		}
		return list;
	}
	
	/**
	 * 
	 * 上拉加载更多数据
	 */
	private void loadMoreData(){
		// Same request as getDataRequest; only page differs, and the result goes to the load-more
		// branches.
		JSONObject requestObj = getRequestInfo(searchTypeId).getJsonObject();
		LogUtil.i(requestObj.toString());
		MyRequest.requestPost("http://www.service.example/jsonclient", requestObj,
				TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.i(response.toString());
						parserLoadMoreJson(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						Util.toast("加载更多数据失败");
						myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
					}
				});
	}
	
	/**
	 * Reads cid and the current user's id from the LemiApp application object, ptid from the
	 * intent's searchTypeId, and the current page.
	 */
	private JsonRequest getRequestInfo(String typeId) {
		JsonRequest request 	= new JsonRequest();
		request.put("cmd","83");
		request.put("action","2");
		request.put("cid", ((LemiApp)getApplication()).getCid());
		request.put("tid", ((LemiApp)getApplication()).getMy().getId());
		request.put("ptid", typeId);
		// Sent as a string, e.g. page 3 becomes "3".
		request.put("currpage", page+"");
		
        return request;
    }
	
	/**
	 * 解析json数据
	 * @param response
	 */
	private void parserLoadMoreJson(final JSONObject response) {
		try {
			final String code  = response.getString("code");
			if(!"0".equals(code)){
				Util.toast("加载更多失败");
				myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			}else{
				JSONArray jsonArray = response.getJSONArray("body");
				
				final List<StudySpaceThreeBean> list = parserItemJson(jsonArray);
				// An empty page means the server has nothing more, which stops further pull-up
				// requests through loadFinish.
				if(list.size()>0){
					myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, list)); 
				}else{
					myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void onekeyShare(String shareurl,String content) {
		LogUtil.i("content="+content);
		LogUtil.i("title="+title);
		
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title+"(音频)");
		
		oks.setText(content);
        oks.setImageUrl(typeUrl);  //网络图片的url
        oks.setTitleUrl(shareurl);  //标题链接
        oks.setUrl(shareurl);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareurl);
		
		// Silent mode and dialog mode are set before show; the share image is the category picture
		// from typeUrl, not the item's own.
		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);
		
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
 
		// Share results are only logged under TAG; nothing on the screen changes on success, error
		// or cancel.
		oks.setCallback(new  PlatformActionListener() {
			@Override
			public void   onError (Platform arg0,  int  arg1, Throwable arg2) {
				Log.d(TAG, "onError "+arg1+":"+arg0.toString()+"--"+arg2.toString());
			}
			@Override
			public void   onComplete (Platform arg0,  int  arg1,HashMap<String, Object> arg2) {
				Log.d(TAG, "onComplete "+arg1+":"+arg0.toString()+"--"+arg2.toString());
			}
			@Override
			public void   onCancel (Platform arg0,  int  arg1) {
				Log.d(TAG, "onCancel "+arg1+":"+arg0.toString());
			}
		});
		
		// 启动分享GUI
		oks.show(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the version prefix plus the class name, and onPageEnd in onPause uses
		// the same string so the two calls pair up.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+"StudySpaceThreeLevelActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		
		//umeng统计
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+"StudySpaceThreeLevelActivity");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+"StudySpaceThreeLevelActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
