/*
 * Lists the current child's attendance and leave records page by page in a pull-to-refresh list.
 * onCreate builds the views, the adapter and the listeners, then fetchData2 posts a query built by
 * doQuery. The reply goes to showData, which turns it into rows with parseRows, appends them to
 * mRowsTotal and binds the adapter. The inherited fields mPageNum, rows, mRowsTotal and pos, and
 * the isFresh, isUpFresh and isDownFresh flags, carry the paging state between these calls.
 * Tapping the new-record label opens AttenceNewActivity, and a result code of 4113 from it reloads
 * the list from the first page.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.adapter.AttenceAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤管理控制
 */
public class AttenceActivity extends LemiActivity {
	private static String TAG = AttenceActivity.class.getSimpleName();
	private TextView mCurName,mCount,mSearch,mAttenceNew;
	private PullToRefreshListView mAttenceListview;
	private AttenceAdapter mAttenceAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_attence);
		initView();
		initData();
		initClick();
		initIndicator(mAttenceListview);
		initRefreshListener(mAttenceListview);
		// fetchData2 runs last because showData needs the list view from initView and the adapter
		// from initData.
		fetchData2();
	}
	private void initData() {
		// A dialog is shown when there is no child or the child has no class; the name label and
		// the adapter are set only when a child with a class is selected.
		if(getApp().getCurChild()==null)
			showDialogOneWithClose(this, "提示", "没有选择孩子！");
		else if(getApp().getCurChild().getClassid()==null)
			showDialogOneWithClose(this, "提示", "当前孩子没有班级！");
		else {
			mCurName.setText(getApp().getCurChild().getNickname());
			// The adapter is given mRowsTotal, the same list that showData later clears and
			// refills, and each row uses the sc_attenceitem layout.
			mAttenceAdapter=new AttenceAdapter(this, mRowsTotal,R.layout.sc_attenceitem);
		}
	}

	private void initClick() {
		setBackEvent();
		mAttenceNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(AttenceActivity.this,AttenceNewActivity.class);
				// Uses request code 2; onActivityResult below checks only the result code, not
				// this request code.
				AttenceActivity.this.startActivityForResult(i, 2);
        		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);				
			}
		});
	}

	private void initView() {
		mCurName=(TextView)findViewById(R.id.tv_child_name);
		mCount=(TextView)findViewById(R.id.tv_count);
		mAttenceNew=(TextView)findViewById(R.id.tv_attence_new);
		mAttenceListview=(PullToRefreshListView)findViewById(R.id.lv_attence);
		mLoadingView=findViewById(R.id.ly_loading);
		mSearch=(TextView)findViewById(R.id.tv_search);
	}

	@Override
	public void fetchData2() {
		// The page number is saved before doQuery may advance it, so the error handler can roll it
		// back; for example, a failed pull-up that moved page 2 to page 3 returns to page 2.
		final int prevPage = mPageNum;
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://server.example/jsonclient", request,
				"54", new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						mLoadingView.setVisibility(View.GONE);
						showData(response.toString());
					}
					@Override
					public void onMyError(VolleyError error) {
						mLoadingView.setVisibility(View.GONE);
						LogUtil.d(TAG, error);
						mPageNum = prevPage;
						// A failed refresh still stops the list's refresh indicator and clears all
						// three refresh flags, so the next pull starts from a clean state.
						if (isFresh) {
							mAttenceListview.onRefreshComplete();
							isDownFresh = false;
							isUpFresh = false;
							isFresh = false;
						}
					}
				});
	}

	/**
	 * Builds the list query with action "1" and the child's tid, or "0" if the child or its tid is
	 * missing. It also sends the company id, the class id, a fixed wide date window, and empty
	 * type and state filters, so the query covers every record of the class.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd","54");
		req.put("action", "1");
		String tid=(getApp().getCurChild()!=null&&getApp().getCurChild().getTid()!=null)?getApp().getCurChild().getTid():"0";
		req.put("tid", tid);
		req.put("cid", getApp().getCid());
		String classid=(getApp().getCurChild()!=null)?getApp().getCurChild().getClassid():"";
		req.put("classid", classid);
		req.put("datetime", "2000-01-01");
		req.put("datetime1", "2099-01-01");
		req.put("attendtype", "");
		req.put("state", "");
		// A pull-up always moves page 1 to page 2. From later pages it advances only if the
		// previous fetch returned rows; for example, at page 3 after an empty reply, page 3 is
		// requested again.
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				if (rows.size() != 0) {
					mPageNum++;
				}
			}
		}
		// A pull-down resets to page 1 after any pull-up change, so showData clears the
		// accumulated rows before adding the new ones.
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage",String.valueOf(mPageNum));
		return req;
	}
	

	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			// Only a reply whose code is "0" is handled; any other code, or an exception caught
			// below, leaves the list and the refresh state unchanged.
			if ("0".equals(jo.getString("code"))) {
				mCount.setText("("+jo.getString("count")+")");
				// A missing or empty body is parsed as null, which yields an empty list, so rows
				// is never null after this step.
				if(jo.has("body") && jo.getJSONArray("body").length()>=1){
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				}
				else  rows=parseRows(null);
					
				if (rows != null) {
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					// pos records where the new page starts before it is appended; for example, 20
					// rows already shown plus 10 arriving gives pos 20.
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					mAttenceAdapter.bindData(mRowsTotal);
				}
				// The adapter is attached and the empty view is chosen only for the first page;
				// later pages reuse the adapter that is already attached.
				if (mPageNum == 1) {
					mAttenceListview.setAdapter(mAttenceAdapter);
					initList();
					mAttenceAdapter.notifyDataSetChanged();
				}
				if (isFresh) {
					mAttenceListview.onRefreshComplete();
					if (isDownFresh) {
						mAttenceListview.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						mAttenceAdapter.notifyDataSetChanged();
						// keep the first newly loaded row in view
						mAttenceListview.getRefreshableView()
								.setSelectionFromTop(pos, 40);
						// An empty page after a pull-up tells the user there is nothing more to
						// load.
						if (rows.size() == 0) {
							Toast.makeText(this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	/**
	 * Returns an empty list for null input. id, attendtype, opercontent and state are read with
	 * getString, so a row missing any of them is logged and skipped; the other fields fall back to
	 * empty text.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("classid", json.optString("classid"));
					hash.put("cname", json.optString("cname"));
					hash.put("stuname", json.optString("stuname"));
					hash.put("starttime", json.optString("starttime"));
					hash.put("endtime", json.optString("endtime"));
					hash.put("curtime", json.optString("curtime"));
					hash.put("attendtype",json.getString("attendtype"));
					hash.put("opercontent",json.getString("opercontent"));
					hash.put("state", json.getString("state"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("attence", "attence", ex);
				}
			}
			// Sorts newest first by comparing curtime as strings, which matches time order only
			// while all values share one fixed-width format.
			if (!listvalue.isEmpty())
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
									return object2.get("curtime").compareTo(object1.get("curtime"));
							}
						});
		}
		return listvalue;
	}
	
	/**
	 * Uses the last parsed page, not the running total, to choose between the empty-list message
	 * and the list itself.
	 */
	private void initList() {
		LogUtil.d(TAG, ""+rows.size());
		if (rows == null || rows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "您目前还没有任何请假记录，点击右上方可进行请假！");
			mAttenceListview.setVisibility(View.INVISIBLE);
		} else {
			mAttenceListview.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. 4113 is what AttenceNewActivity sets after a successful
		// save, and it triggers a reload from page 1 with the loading view shown.
		switch (resultCode) {
			case 4113:
				mLoadingView.setVisibility(View.VISIBLE);
				mPageNum=1;
				fetchData2();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start and end calls are paired between onResume and onPause, keyed by the
		// version prefix plus TAG.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
	}

}
