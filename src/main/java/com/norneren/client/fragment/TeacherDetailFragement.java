/*
 * Shows a teacher's profile header (photo, name, expandable introduction) above a pull-to-refresh
 * list of that teacher's posts, with the header data coming from fragment arguments that
 * newInstance copies out of an Intent. When the view is built, any cached response is shown first,
 * then a paged POST request is sent if the network is available. doQuery picks the page number
 * from the refresh flags, showData parses the reply, merges it into mRowsTotal and ends the
 * refresh, and parseRows turns each JSON item into a map sorted by newest opertime. Tapping a row
 * opens the detail activity, which can send back the page number.
 */
package com.norneren.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.TeacherCommonFragmentActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherDetailFragement extends SingleFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = TeacherDetailFragement.class.getSimpleName();  //标签
    /**
     * Teacher ID sent to the server as famouserid when each page is requested.
     */
    private String id;				//特定ID
	private String name;
	private String introduction;
    private String photourl;		//名师头像地址
    private String opertime;		//建立时间
    private String type;			//评论标签
    private TextView mTitle;		
    private TextView mContent;		//名师简介
    private boolean isFullText = false;	//是否显示全文
    private TeacherDetailAdapter adapter; //适配器
    private int hight = 0;		//名师简介初始高度
    private int wight = 0;		//名师简介初始宽度
    private ImageView mHeadIcon;			//名师头像图标
    private View header;
    private boolean isFristMesTrue = false;  //标记是否第一次设置名师简介
	private DisplayImageOptions options; //图片显示选项

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Reads back the six string keys written by newInstance; with no arguments every field
		// stays null.
		Bundle bundle = getArguments();
		if (bundle != null){
            this.id = bundle.getString("id");		//特定ID
            this.name = bundle.getString("name");		//名字
            this.introduction = bundle.getString("introduction");		//名师简介
            this.type = bundle.getString("type");		//评论标签
            this.photourl = bundle.getString("photourl");		//名师头像地址
            this.opertime = bundle.getString("opertime");		//建立时间
        }
	}
	
	/**
	 * Copies the six string extras of the launching Intent into the argument Bundle so they
	 * survive re-creation of the fragment.
	 */
	public static TeacherDetailFragement newInstance(Intent argument) {
		Bundle bundle = new Bundle();
		bundle.putString("id", argument.getStringExtra("id"));		//名师ID
		bundle.putString("name", argument.getStringExtra("name"));		//名字
		bundle.putString("introduction", argument.getStringExtra("introduction"));		//名师简介
		bundle.putString("type", argument.getStringExtra("type"));		//评论标签
		bundle.putString("photourl", argument.getStringExtra("photourl"));		//名师头像地址
		bundle.putString("opertime", argument.getStringExtra("opertime"));		//建立时间
		TeacherDetailFragement fragment = new TeacherDetailFragement();
		fragment.setArguments(bundle);
		return fragment;
    }
	
	/*
	 * 创建列表及名师简介HEAD
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ly_teacher_detail,null);
		mLoadingView = v.findViewById(R.id.ly_loading);
		empty = (RelativeLayout) v.findViewById(R.id.empty_list_item);
		adapter = new TeacherDetailAdapter(getActivity(), mRowsTotal, R.layout.item_teacher_detail);
		mListView = (PullToRefreshListView) v.findViewById(R.id.listview);
		// The image options must be built before setHeaderEvent, which hands them to displayImage.
		initImageOptions();
		AbsListView.LayoutParams paramsheader = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		header = getActivity().getLayoutInflater().inflate(R.layout.head_teacher_detail, mListView, false);
		setHeaderEvent();
		header.setLayoutParams(paramsheader);
		ListView lv = mListView.getRefreshableView();
		// The header is added before any adapter is set; showData sets the adapter only later.
		lv.addHeaderView(header);
		lv.setOnItemClickListener(this);
		initIndicator(mListView);
		initRefreshListener(mListView);
		// Cached rows are shown straight away; fetchData then replaces them once the server
		// replies.
		showLocalData(TAG);
		if (checkNetState()) fetchData();
		return v;
	}

	private void initImageOptions() {
		// Circular avatar cached in memory and on disk, with the default photo shown while
		// loading, for an empty URL or on failure.
		this.options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new CircleBitmapDisplayer())
		.showStubImage(R.drawable.my_default_photo)
		.showImageForEmptyUri(R.drawable.my_default_photo)
		.showImageOnFail(R.drawable.my_default_photo)
		.build();
	}

	/*
	 * 设置HEAD里面的元素
	 */
	private void setHeaderEvent() {
		mHeadIcon = (ImageView) header.findViewById(R.id.iv_head_icon);
		mTitle = (TextView) header.findViewById(R.id.tv_head_title);
		mContent = (TextView) header.findViewById(R.id.tv_head_content);
		ImageLoader.getInstance().displayImage(photourl,
				mHeadIcon, options);
		mTitle.setText(name);
		mContent.setText("名师简介: \n"+introduction);
		ViewTreeObserver vto = mContent.getViewTreeObserver();
		// Records the introduction's size from the first layout pass only, so the collapsed size
		// is kept even after a click has expanded it.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!isFristMesTrue) {
					isFristMesTrue = true;
					hight = mContent.getHeight();
					wight = mContent.getWidth();
				}
			}
		});
		mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams params = null;
				// Starts from the recorded collapsed size; the first click swaps in a FILL_PARENT
				// height and the next click restores the recorded height.
				params = new LinearLayout.LayoutParams(wight, hight);
				if (!isFullText) {
					isFullText = true;
					params = new LinearLayout.LayoutParams(wight,ViewGroup.LayoutParams.FILL_PARENT);
				}else {
					isFullText = false;
				}
				params.setMargins(20, 10, 20, 10);
				v.setLayoutParams(params);
			}
		});
	}
	
	@Override
	public void fetchData() {
		JSONObject json = doQuery().getJsonObject();
		LogUtil.d(TAG,json.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient",json,TAG,new VolleyInterface(){
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG,result.toString());
				mLoadingView.setVisibility(View.GONE);
				showData(result);
			}
			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG,error.toString());
				mLoadingView.setVisibility(View.GONE);
				// Only a pending pull or load-more needs closing; rows becomes an empty list and
				// all three refresh flags are cleared.
				if (isFresh) {
					rows = parseRows(null);
					mListView.onRefreshComplete();
					isUpFresh = false;
					isDownFresh = false;
					isFresh = false;
				}
			}
		});
	}
	
	/*
	 *  查询包头
	 */
	private JsonRequest doQuery() {
		JsonRequest r = new JsonRequest();
		// Fixed command and action codes plus the current user and cid identify this request to
		// the server.
		r.put("cmd", "75");
		r.put("action","2");
		r.put("tid", LemiApp.getInstance().getMy().getId());
		r.put("cid", LemiApp.getInstance().getCid());
		// Load-more moves to the next page, except when the last page came back empty and the page
		// is not 1. For example page 3 with an empty last result stays at 3, while page 1 always
		// goes to 2.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			}else if (rows.size()!=0) {
				mPageNum++;
			}
		}
		// A pull-down always asks for the first page again.
		if (isDownFresh) {
			mPageNum = 1;
		}
		r.put("currpage", String.valueOf(mPageNum));//页码
		r.put("famouserid", String.valueOf(id));//名师ID
		return r;
	}


    private void showData(JSONObject response) {
    	try {
    		// Only code "0" is handled; any other code leaves the list and refresh state
    		// untouched.
    		if (response.getString("code").equals("0")) {
    			if (response.has("body") && response.getJSONArray("body").length() >= 1) {
    				JSONArray ja = response.getJSONArray("body");
    				rows = parseRows(ja);
    				// Only non-empty replies are cached, under the same TAG plus cid key that
    				// showLocalData reads.
    				saveToData(TAG+LemiApp.getInstance().getCid(),response.toString());
    			}else {
					rows = parseRows(null);
				}
    			if (rows != null) {
    				pos = mRowsTotal.size();
    				// Page 1 replaces the list; later pages append.
    				if (mPageNum == 1) {
    					mRowsTotal.clear();
    				}
    				// pos is the old row count, so it is the index of the first new row. For
    				// example 10 rows already shown plus 10 new ones gives pos 10, and the list
    				// scrolls there with a 40 pixel offset.
    				pos = mRowsTotal.size();
    				mRowsTotal.addAll(rows);
    				adapter.bindData(mRowsTotal);
    			}
    			if (mPageNum == 1) {
    				mListView.setAdapter(adapter);
    			}
    			if (isFresh) {
    				adapter.notifyDataSetChanged();
	    			mListView.getRefreshableView().setSelectionFromTop(
	    					pos, 40);
	    			if (rows.size() == 0) {
	    				Util.toast("没有内容可以加载了！");
	    			}
	    			isUpFresh = false;
	    			mListView.onRefreshComplete();
	    			if (isDownFresh) {
	    				mListView.getRefreshableView().setSelection(0);
	    				isDownFresh = false;
	    			}
	    			if (isUpFresh) {
	    				adapter.notifyDataSetChanged();
	    				mListView.getRefreshableView().setSelection(pos);
	    				if (rows.size() == 0) {
	    					Util.toast("没有内容可以加载了！");
	    				}
	    				isUpFresh = false;
	    			}
	    			isFresh = false;
    			}
    		}
    	}catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Binds each post map to a row; it draws from the same mRowsTotal list that onItemClick
	 * indexes.
	 */
	private class TeacherDetailAdapter extends CommonAdapter<HashMap<String, String>> {
	
		public TeacherDetailAdapter(Context context, List<? extends Map<String, ?>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
	
		@Override
		public void convert(ViewHolder helper, HashMap<String, String> item) {
			helper.setText(R.id.tv_teacher_detail_title, item.get("title"));
			helper.setText(R.id.tv_teacher_detail_content, item.get("content"));
			// URLs of 10 characters or fewer, or a missing photourl, fall back to the built-in
			// school photo.
			if (item.get("photourl") != null && item.get("photourl").length() > 10) {
				helper.setImageByUrl(R.id.iv_teacher_detail_icon, item.get("photourl"));
			}else {
				helper.setImageResource(R.id.iv_teacher_detail_icon, R.drawable.schoolphoto);
			}
			int pos = helper.getPosition();
			int pos1 = this.getCount();
			// The last row hides its divider.
			if (pos == pos1-1) {
				helper.setVisibility(R.id.divider, false);
			}
		}
		
		@Override
		public void onItemClick(int rId,HashMap<String, String> data){				
		}
	}
	
	/**
	 * Always returns a list, empty for a null array, so callers can test size without a null
	 * check.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = 
			new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i =0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("content", json.getString("content"));
					hash.put("commenttotal", json.getString("commenttotal"));
					hash.put("praisetotal", json.getString("praisetotal"));
					hash.put("readtotal", json.getString("readtotal"));
					if (json.has("praiseusers")) {
						hash.put("praiseusers", json.getString("praiseusers"));
					}
					if (json.has("shareurl")) {
						hash.put("shareurl", json.getString("shareurl"));
					}
					if (json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					hash.put("title", json.getString("title"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi","movies",ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Sorts newest first by comparing opertime strings in reverse order.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
					public int compare(
							HashMap<String, String> object1,
							HashMap<String, String> object2) {
						return (object2.get("opertime").compareTo(
								object1.get("opertime")));
					}
				});
			}
			return listvalue;
		}
		return listvalue;
	}
	
	public boolean showLocalData(String tag){
		// The key matches the one saveToData uses in showData; the result tells whether cached
		// data was found.
		String data = loadLocalData(tag+LemiApp.getInstance().getCid(),"");
		if (data != null && data.length() > 0) {
			try {
				showData(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	
	@Override
	public void onPause() {
		// Returning to the fragment starts again from the first page unless onActivityResult
		// supplies another page.
		mPageNum=1;
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the detail activity restores the page number it was given in
		// onItemClick; a missing extra gives 0.
		if (resultCode == 1) {
			if (data != null) {
				mPageNum = data.getIntExtra("mPageNum", 0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 每一项点击事件,跳转到名师评详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When position is greater than the adapter id, header rows are taken off by subtracting
		// 2; a click that maps to -1 opens nothing.
		if (position > id) {
			position = position - 2;
		}
		if (position != -1) {
			Intent i = new Intent(getActivity(), 
					TeacherCommonFragmentActivity.class);
			i.putExtra("id", mRowsTotal.get(position).get("id"));
			i.putExtra("content", mRowsTotal.get(position).get("content"));
			i.putExtra("praisetotal", mRowsTotal.get(position).get("praisetotal"));
			i.putExtra("readtotal", mRowsTotal.get(position).get("readtotal"));
			i.putExtra("photourl", mRowsTotal.get(position).get("photourl"));
			i.putExtra("opertime", mRowsTotal.get(position).get("opertime"));
			i.putExtra("shareurl", mRowsTotal.get(position).get("shareurl"));
			i.putExtra("title", mRowsTotal.get(position).get("title"));
			i.putExtra("praiseusers", mRowsTotal.get(position).get("praiseusers"));
			i.putExtra("commenttotal", mRowsTotal.get(position).get("commenttotal"));
			i.putExtra("type", type);
			i.putExtra("mPageNum", mPageNum);
			// Request code 1 lets onActivityResult pick up the page number that comes back.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}
}
