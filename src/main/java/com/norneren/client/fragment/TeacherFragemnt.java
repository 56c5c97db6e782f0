/*
 * Shows a searchable, paged grid of teachers loaded from a JSON server, with pull-down refresh and
 * pull-up loading. On creation it first renders the response last cached under the tag plus the
 * current cid, then requests a page if the network is available. Every response goes through
 * showData, which parses rows, caches a successful non-empty body, and either replaces or extends
 * mRowsTotal depending on mPageNum and isSearch. The refresh flags must be set before fetchData,
 * because doQuery reads them to choose the page, and they are cleared when the response or error
 * arrives.
 */
package com.norneren.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.TeacherDetailActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherFragemnt extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

	public static final int TEACHER_REFRESH = 0x01;
	public static final int REQUEST_DETAIL = 0x0110;
	private String TAG = TeacherFragemnt.class.getSimpleName();
	private PullToRefreshGridView mGridView;
	private TeacherAdapter adapter;

	private RelativeLayout empty;
	
	private List<HashMap<String, String>> rows;
	public int pos = 0;
	/**
	 * Static, so every instance of this fragment shares one page counter; pause, search and
	 * pull-down reset it to 1, and the detail screen's result can overwrite it.
	 */
	private static int mPageNum = 1;// 当前页码
	/**
	 * The adapter holds this list from construction, so showData clears and appends to it in place
	 * rather than replacing it.
	 */
	private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();
	/**
	 * isFresh marks any pull in progress; isDownFresh and isUpFresh say which direction, and
	 * showData uses them to scroll and to stop the refresh indicator.
	 */
	private boolean isFresh = false;
	private boolean isDownFresh = false;// 判断是不是下拉,用来回顶部的
	private boolean isUpFresh = false;
	
	
	private EditText mEditText;
	private Button mSearchButton;

	/**
	 * Screen width in pixels, read once in onCreateView and used by setImageViewWight to size each
	 * grid image.
	 */
	private int screenWight = 0;
	private boolean isSearch = false;
	private View mLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher, null);

		screenWight = Util.getScreenWidth(getActivity());
		mLoadingView = view.findViewById(R.id.ly_loading);
		empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);
		adapter = new TeacherAdapter(getActivity(), mRowsTotal, R.layout.item_frgament_teacher) ;
		
		mGridView = (PullToRefreshGridView) view.findViewById(R.id.teacher_grid);
		
		setSearch(view);
		
		initIndicator();
		initRefreshListener();
		mGridView.setOnItemClickListener(this);
		
		
		// The cached copy is shown before the network request, so the grid is filled even when
		// checkNetState fails and only shows a toast.
		showLocalData(TAG);
		if (checkNetState())
			fetchData();
		return view;
	}

	
	private void setSearch(View view) {
		mEditText = (EditText) view.findViewById(R.id.et_search);
		mEditText.setHint("请输入你要搜索的名师姓名");
		mSearchButton = (Button) view.findViewById(R.id.btn_search);
		mSearchButton.setOnClickListener(this);
	}


	/**
	 * Returns true whenever a non-empty cached string exists, even if parsing it throws and
	 * nothing is displayed.
	 */
	private boolean showLocalData(String tag) {
		boolean result = false;
		String data = loadLocalData(tag
				+ LemiApp.getInstance().getCid(), "");
		if (data != null && data.length() > 0) {
			try {
				showData(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		return result;
	}
	


	protected String loadLocalData(String key, String defaultValue) {

		return DBparam.getParam(getActivity(), key, defaultValue);
	}

	private boolean checkNetState() {
		boolean netstate = true;
		if (!Util.isNetWorkAvailable(getActivity())) {
			netstate = false;
			Util.toast(R.string.no_connection);
		}
		return netstate;
	}

	/*********************** 联网请求数据与解析 **********************************************/
	private void fetchData() {

		JSONObject req = doQuery().getJsonObject();
		LogUtil.d(TAG, req.toString());

		MyRequest.requestPost("http://www.school-server.example/jsonclient", req, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());

						mLoadingView.setVisibility(View.GONE);
						showData(result);
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error.toString());

						// On a network error the list is left untouched; only the loading view,
						// the refresh indicator and all flags are reset.
						mLoadingView.setVisibility(View.GONE);
						
						isSearch = false;
						mGridView.onRefreshComplete();
						isFresh = false;
						isDownFresh = false;
						isUpFresh = false;
					}
				});
	}

	/**
	 * A "0" code with a non-empty body yields parsed rows and refreshes the cache; a "0" code
	 * without a body yields an empty list, so rows is never null after this step.
	 */
	private void showData(JSONObject result) {
		try {
			//得到code值
			if (result.getString("code").equals("0")) {

				//有body数据
				if(result.has("body")&& result.getJSONArray("body").length() >= 1){
					JSONArray ja = result.getJSONArray("body");

					rows = parseRows(ja);
					saveToData(TAG
							+ LemiApp.getInstance().getCid(), result.toString());
					
				}else {
					//没有body或是body值为空 
					rows = parseRows(null);
				}
				
				//搜索，那就要完全转换为接收到的数据
				if (isSearch) {
					// A search replaces the previous list instead of appending to it; onClick also
					// sets mPageNum to 1.
					mRowsTotal.clear();
					isSearch = false;
				}

				
				if (rows != null) {
					// pos records the old size so a pull-up can jump to the first new item, e.g.
					// 20 shown plus 10 received gives a list of 30 with selection 20.
					pos = mRowsTotal.size();
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}

					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// The adapter is attached and the empty view toggled only for page 1; later pages
				// rely on notifyDataSetChanged below.
				if (mPageNum == 1) {
					mGridView.setAdapter(adapter);
					initList();
				}
				if (isFresh) {
					mGridView.onRefreshComplete();
					if (isDownFresh) {
						mGridView.getRefreshableView().setSelection(0);//回到顶部
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						mGridView.getRefreshableView().setSelection(pos);
						// An empty page after a pull-up means the server has nothing more, so the
						// user is told instead of the grid moving.
						if (rows.size() == 0) {
							Util.toast("没有内容可以加载了！");
						}
						isUpFresh = false;
					}
					isFresh = false;
				}

			}else {
				// Any non-zero code leaves the shown rows as they were and just ends the refresh
				// state.
				isSearch = false;
				mGridView.onRefreshComplete();
				isFresh = false;
				isDownFresh = false;
				isUpFresh = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();

		// 获取名师列表 cmd,action,tid,cid,type,name,currpage
		req.put("cmd", "75");
		req.put("action", "1");
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("cid", LemiApp.getInstance().getCid());

		// 1:名师查询
		req.put("type", "1");
		//名师姓名
		req.put("name", mEditText.getText().toString().trim());

		// Page 1 always advances to 2; later pages advance only when the previous response had
		// rows, so after an empty page 3 the next pull-up asks for page 3 again.
		if (isUpFresh) {//上拉显示下面内容
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				if (rows.size() == 0) {
				} else {
					mPageNum++;
				}
			}
		}
		// Runs after the pull-up step, so a pull-down always requests page 1.
		if (isDownFresh) {//下拉显示更新的内容
			mPageNum = 1;
		}
		
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}

	/**
	 * Each element must have id, name, introduction and opertime; if any is missing the exception
	 * is logged and that element is skipped, while photourl and type are optional. A null array
	 * gives an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

		if(ja != null ){
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("name", json.getString("name"));
					hash.put("introduction", json.getString("introduction"));//介绍
					hash.put("opertime", json.getString("opertime"));//时间
					
					if (json.has("photourl")) {//图片
						hash.put("photourl", json.getString("photourl"));
					}
					if(json.has("type")){//type
						hash.put("type", json.getString("type"));
					}

					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}

			}
			if (!listvalue.isEmpty()) {
				// Sorts newest first by comparing opertime as plain strings, which orders
				// correctly only when the time format sorts lexically.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object2.get("opertime").compareTo(
										object1.get("opertime"));
							}
						});
			}
			return listvalue;
		}else{
			return listvalue;
		}
		
	}

	/**
	 * Judges emptiness by the latest response's rows, not by mRowsTotal, and hides the grid with
	 * INVISIBLE so it keeps its layout space.
	 */
	private void initList() {
		if (rows == null || rows.isEmpty()) {
			TextView view = (TextView) empty.findViewById(R.id.empty_text);
			view.setText("抱歉，没有查询到数据");
			empty.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.INVISIBLE);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		// Resetting here makes the next response after returning replace the list instead of
		// appending to it.
		mPageNum = 1;
		super.onPause();
	}
	
	private void setImageViewWight(ImageView imageView, int rowCount, float proportion){
		// Integer arithmetic: a 1080-pixel screen with rowCount 2 and proportion 1 gives (540 -
		// 30) / 1 = 510 pixels of image height, with width matching the parent.
		int imageViewWight = (int) (((screenWight / rowCount) - (1 + rowCount)*10) / proportion);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageViewWight));
	}
	
	/**
	 * 设置实体适配器
	 * 
	 */
	private class TeacherAdapter extends CommonAdapter<HashMap<String, String>>{

		public TeacherAdapter(Context context, List<? extends Map<String, ?>> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item) {
			helper.setText(R.id.tv_teacher_introduce, item.get("introduction"));
			helper.setText(R.id.tv_teacher_title, item.get("name"));
			
			ImageView imageView = (ImageView) helper.getView(R.id.iv_teacher_icon);
			setImageViewWight(imageView, 2, 1);
			// URLs of ten characters or fewer are treated as absent, and the bundled school photo
			// is shown instead.
			if (item.get("photourl")!=null && item.get("photourl").length() > 10) {
				helper.setImageByUrl(R.id.iv_teacher_icon, item.get("photourl"));
			}else {
				helper.setImageResource(R.id.iv_teacher_icon, R.drawable.schoolphoto);
			}
		}
		
		@Override
		public void onItemClick(int rId, HashMap<String, String> data){
		}

	}
	

	/**
	 * 设置下拉刷新与上拉加载的监听
	 */
	private void initRefreshListener() {
		// Both callbacks set their flags before fetchData because doQuery reads them to choose the
		// page number.
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// 下啦刷新
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The header shows the abbreviated date and time of the current pull-down.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				isFresh = true;
				isDownFresh = true;
				fetchData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				isFresh = true;
				isUpFresh = true;
				fetchData();
			}
		});
	}


	private void initIndicator() {

		// The first proxy labels the header for pulling down; the second labels the footer for
		// pulling up.
		ILoadingLayout startLabels = mGridView.getLoadingLayoutProxy(true,
				false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel("下拉刷新");
		startLabels.setRefreshingLabel("正在刷新...");
		startLabels.setReleaseLabel("释放立即刷新");

		ILoadingLayout endLabels = mGridView.getLoadingLayoutProxy(false, true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("释放立即加载");
	}

	protected void saveToData(String key, String value) {
		DBparam.saveParam(getActivity(), key, value);

	}

	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// When the reported position is greater than the row id, it is lowered by one so it
		// indexes mRowsTotal.
		if (arg2>arg3) {
			arg2--;
		}
		Intent intent = new Intent(getActivity(), TeacherDetailActivity.class);
		intent.putExtra("id", mRowsTotal.get(arg2).get("id"));
		intent.putExtra("name", mRowsTotal.get(arg2).get("name"));
		intent.putExtra("introduction", mRowsTotal.get(arg2).get("introduction"));
		intent.putExtra("type", mRowsTotal.get(arg2).get("type"));
		intent.putExtra("photourl", mRowsTotal.get(arg2).get("photourl"));
		intent.putExtra("opertime", mRowsTotal.get(arg2).get("opertime"));
		// The current page is passed along so the detail screen can hand it back in its result.
		intent.putExtra("mPageNum", mPageNum);
		startActivityForResult(intent,
				REQUEST_DETAIL);
		getActivity().overridePendingTransition(R.anim.enter_righttoleft,
				R.anim.exit_righttoleft);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("TAG", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DETAIL) {
			if (data != null) {
				// If the result carries no mPageNum extra, the page becomes 0, and the next
				// pull-up in doQuery then follows the "later pages" branch.
				mPageNum = data.getIntExtra("mPageNum", 0);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// A search starts from page 1 with the current text, and isSearch makes showData drop the
		// old rows before adding the results.
		mPageNum = 1;
		isSearch = true;
		mLoadingView.setVisibility(View.VISIBLE);
		fetchData();
	}
	
	
	
}
