/*
 * Manages a paged, pull-to-refresh list of WorksBean items, with a handler that turns load results
 * into changes to the page counter, the loadFinish flag and the data list. Each result code in
 * msg.what goes to one method, and the success codes carry a List<WorksBean> in msg.obj. Every
 * handler method ends the refresh spinner and shows exactly one of the list, the empty view or the
 * loading view. The handlers expect the views and data to be assigned before any message arrives.
 */
package com.norneren.client.home.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.base.LemeBaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.util.Util;

import java.util.List;

public class NewCircleActivity extends LemeBaseActivity{
	private PullToRefreshListView works_listview;
	private LinearLayout ly_loading;
	private RelativeLayout empty_list_item;
	private TextView title_home;
	private RedPacketDialog mRedPacketDialog;
	protected ProgressDialog pd;
	private List<WorksBean> data;
	
	
	// 分享的内容
	private String shareTitleStart = "Ta的作品越来越棒";
	private String shareContentStart = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
	private String shareImageUrl = "http://www.app-service.example/pres/creative.png";

	/**
	 * Goes up by one after each successful refresh or load-more, so it names the next page to
	 * request: from 1, a refresh makes it 2 and a load-more after that makes it 3.
	 */
	private int page = 1;// 当前请求数据的page值
	/** 是否还可以继续加载 */
	private boolean loadFinish = true;

	private TextView title_type;

	private String queryType = "1";
	private String type = "2";
	/**
	 * Result codes sent as msg.what; REFRESH_DATA_SUCCESS and MORE_DATA_SUCCESS carry the loaded
	 * list in msg.obj.
	 */
	private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;
	private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;
	private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;
	private static final int LOAD_MORE_DATA_FAIL = 0x1004;
	private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;
	private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;

	private Handler myhandler = new Handler() {
		// The casts below depend on every sender of the two success codes putting a
		// List<WorksBean> in obj.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_REFRESH_DATA_SUCCESS:
				loadRefreshDataSuccessByHandler((List<WorksBean>) msg.obj);
				break;
			case LOAD_REFRESH_DATA_FAIL:
				loadRefreshDataFailByHandler();
				break;
			case LOAD_MORE_DATA_SUCCESS:
				loadMoreDataSuccessByHandler((List<WorksBean>) msg.obj);
				break;
			case LOAD_MORE_DATA_FAIL:
				// A failed load-more only stops the spinner and allows loading again; page and
				// data are unchanged, so a retry asks for the same page.
				works_listview.onRefreshComplete();
				loadFinish = true;
				break;
			case LOAD_ALL_DATA_SUCCESS:
				loadAllDataSuccessByHandler();
				break;
			case LOAD_REFRESH_DATA_NOT_DATA:
				loadRefreshDataNotData();
				break;
			default:
				break;
			}
		}

	};


	/**
	 * Replaces the contents of the existing list in place instead of assigning a new one, so
	 * anything holding data sees the new items.
	 */
	private void loadRefreshDataSuccessByHandler(List<WorksBean> list) {

	    loadFinish = true;
	    page++;
	    works_listview.onRefreshComplete();
	    data.clear();
	    data.addAll(list);
	    ly_loading.setVisibility(View.GONE);
	    empty_list_item.setVisibility(View.GONE);
	    works_listview.setVisibility(View.VISIBLE);

	}

	/**
	 * Keeps the old data but hides the list and shows the empty view.
	 */
	protected void loadRefreshDataFailByHandler() {
	    loadFinish = true;
	    works_listview.onRefreshComplete();
	    ly_loading.setVisibility(View.GONE);
	    empty_list_item.setVisibility(View.VISIBLE);
	    works_listview.setVisibility(View.GONE);
	}

	private void loadMoreDataSuccessByHandler(List<WorksBean> list) {
	    works_listview.onRefreshComplete();
	    loadFinish = true;
	    page++;
	    data.addAll(list);
	    ly_loading.setVisibility(View.GONE);
	    empty_list_item.setVisibility(View.GONE);
	    works_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets loadFinish to false to mark that no pages remain; only the refresh and load-more
	 * handlers set it back to true.
	 */
	protected void loadAllDataSuccessByHandler() {
	    works_listview.onRefreshComplete();
	    loadFinish = false;
	    Util.toast("数据已经全部加载完成");
	    ly_loading.setVisibility(View.GONE);
	    empty_list_item.setVisibility(View.GONE);
	    works_listview.setVisibility(View.VISIBLE);
	}
	/**
	 * An empty refresh clears data and shows the empty view; page and loadFinish are left as they
	 * were.
	 */
	private void loadRefreshDataNotData() {
	    works_listview.onRefreshComplete();
	    data.clear();
	    ly_loading.setVisibility(View.GONE);
	    empty_list_item.setVisibility(View.VISIBLE);
	    works_listview.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_circle);
	}
}
