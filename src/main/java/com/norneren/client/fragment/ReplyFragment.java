/*
 * Loads the replies for one item (the "id" argument) and lets the user post a new reply or praise
 * an existing one, each through a JSON POST to the same endpoint. fetchData builds a paged query
 * with doQuery, and showData parses the response, merges it into mRowsTotal and rebinds
 * ReplyAdapter. sendClick posts through setSendEvent; on success it refetches page 1 with isSend
 * still true, so the old list is replaced. Whether a "type" argument exists picks the cmd value in
 * every request. Each row gets a praiseListener that calls setPraiseEvent, which edits that row's
 * map in place and redraws the adapter.
 */
package com.norneren.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyFragment extends SingleFragment {

	/**
	 * Serves as the log tag, the request tag and the prefix of the cache key used by saveToData
	 * and showLocalData.
	 */
	private static final String TAG = ReplyFragment.class.getSimpleName();

	@ViewInject(R.id.tv_common_title)
	private TextView mTitle;

	@ViewInject(R.id.et_reply)
	private EditText mReply;

	@ViewInject(R.id.btn_reply_send)
	private ImageButton mImageButton;

	@ViewInject(R.id.back)
	private ImageView mBack;

	private ReplyAdapter adapter;

	/**
	 * True from sendClick until showData clears mRowsTotal for the refetch, or until a failed send
	 * resets it, so the first response after a post replaces the list instead of appending to it.
	 */
	private boolean isSend = false;

	private LinearLayout mLoadingView;

	private String id; // 动态ID

	/**
	 * Only compared with null; its value is never read.
	 */
	private String type;

	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, id and type stay null; doQuery then sends masterid as the text "null"
		// through String.valueOf.
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getString("id");
			type = bundle.getString("type");
		}
	}

	/**
	 * Copies only the "id" and "type" extras; a missing type extra ends up null and selects the
	 * other cmd value.
	 */
	public static ReplyFragment newInstance(Intent argument) {
		final Bundle bundle = new Bundle();
		bundle.putString("id", argument.getStringExtra("id"));
		bundle.putString("type", argument.getStringExtra("type"));
		final ReplyFragment replyFragment = new ReplyFragment();
		replyFragment.setArguments(bundle);
		return replyFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ly_fragment_reply, null);
		ViewUtils.inject(this, view);
		mLoadingView = (LinearLayout) view.findViewById(R.id.ly_loading);
		// A zero height with weight 1 makes the loading view take all the space left in its
		// LinearLayout parent.
		mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// The list stays hidden until a successful fetch shows it.
		mListView.setVisibility(View.GONE);
		empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);
		// The adapter wraps mRowsTotal, the same list that showData later clears and fills.
		adapter = new ReplyAdapter(getActivity(), mRowsTotal, R.layout.item_fragment_reply);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mTitle.setText("详情");
		mReply.addTextChangedListener(textWatcher);
		//初始化显示
		initIndicator(mListView);
		//初始化刷新监听
		initRefreshListener(mListView);
		// When offline nothing is fetched, so the loading view stays visible.
		if (checkNetState()) {
			fetchData();
		}
		return view;
	}

	@Override
	public void fetchData() {
		// doQuery may advance mPageNum as a side effect, so each call can request the next page.
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://api.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				mLoadingView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				showData(result);
			}
			
			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error.toString());
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Paging example: an up-refresh on page 1 asks for page 2; on page 2 it asks for page 3 only
	 * if the last parse gave rows, otherwise page 2 again. A down-refresh then forces page 1, so
	 * it wins when both flags are set.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		if (type == null) {
			req.put("cmd", "76");
		} else {
			req.put("cmd", "75");
		}
		req.put("action", "5");
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("cid", LemiApp.getInstance().getCid());
		if (isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else {
				if (rows.size() != 0)
					mPageNum++;
			}
		}
		if (isDownFresh) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		req.put("masterid", String.valueOf(id));
		return req;
	}

	/**
	 * Acts only on code "0"; any other code just clears isSend. A missing or empty body gives an
	 * empty row list, and the cache is saved only when there is at least one row.
	 */
	private void showData(JSONObject result) {
		try {
			if (result.getString("code").equals("0")) {
				if (result.has("body")
						&& result.getJSONArray("body").length() >= 1) {
					JSONArray ja = result.getJSONArray("body");
					rows = parseRows(ja);
					saveToData(TAG + LemiApp.getInstance().getCid(),
							result.toString());
				} else {
					rows = parseRows(null);
				}
				// After a post, the refetched page replaces everything shown before.
				if(isSend){
					mRowsTotal.clear();
					isSend = false;
				}
				if (rows != null) {
					pos = mRowsTotal.size();
					// Page 1 replaces the list and later pages append; pos marks where the new
					// rows start, for scrolling.
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal);
				}
				// On page 1 the adapter is reattached and initList runs.
				if(mPageNum == 1) {
					mListView.setAdapter(adapter);
					initList();
				}
				// Scrolling, the toast and refresh-flag resets happen only while isFresh is set.
				if(isFresh) {
					//更新适配器视图
					adapter.notifyDataSetChanged();
					//手动控制刷新视图
					mListView.getRefreshableView().setSelectionFromTop(pos, 40);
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
			} else {
				isSend = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one map per JSON object; an object missing any required key throws and is skipped
	 * with a log line. A null array returns an empty list, never null.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("content", json.getString("content"));
					hash.put("opername", json.getString("opername"));
					hash.put("praisetotal", json.getString("praisetotal"));
					if (json.has("praiseusers"))
						hash.put("praiseusers",
								json.getString("praiseusers"));
					if (json.has("photourl"))
						hash.put("photourl", json.getString("photourl"));
					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// 按时间降序排序
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								// Comparing object2 with object1 gives descending order. It
								// compares the strings, so the order is chronological only if
								// every opertime has the same fixed format.
								return object2.get("opertime").compareTo(
										object1.get("opertime"));
							}
						});
			}
			return listvalue;
		}
		return listvalue;
	}

	// ///////////////////////////////////////点赞
	private void setPraiseEvent(final HashMap<String, String> data, final ViewHolder helper) {
		// Praises the row's id. On code "0" it adds one to praisetotal in the row map, sets flag
		// to "1", shows the +1 animation view for 1000 ms and redraws the list.
		JSONObject request = doPraise(data.get("id")).getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://api.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				try {
					if (result.getString("code").equals("0")) {
						int praiseCount = Integer.valueOf(data.get("praisetotal"));
						praiseCount++;
						helper.getView(R.id.tv_reply_praiseAnim).setVisibility(View.VISIBLE);
						helper.getView(R.id.tv_reply_praiseAnim).startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.praise_txt_add));
						new Handler().postDelayed(new Runnable() {
							public void run() {
								helper.getView(R.id.tv_reply_praiseAnim).setVisibility(View.GONE);
							}
						}, 1000);
						data.put("praisetotal", String.valueOf(praiseCount));
						data.put("flag", "1");
						adapter.notifyDataSetChanged();
					} else if (result.getString("code").equals("1030")) {
						data.put("flag", "1");
						Toast.makeText(getActivity(), "你已经顶过了！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error.toString());
				// The fragment may be detached when the response arrives, and then getActivity
				// returns null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Same cmd choice as doQuery, with action "8" and the row's id instead of paging fields.
	 */
	private JsonRequest doPraise(String id) {
		JsonRequest req = new JsonRequest();
		if (type == null) {
			req.put("cmd", "76");
		} else {
			req.put("cmd", "75");
		}
		req.put("action", "8");
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("id", id);
		return req;
	}

	/**
	 * Reads what showData cached under tag plus cid, so tag must be TAG to match. Returns true for
	 * any non-empty cached string, even one that failed to parse.
	 */
	public boolean showLocalData(String tag) {
		String response = loadLocalData(tag + LemiApp.getInstance().getCid(),
				"");
		boolean hasData = false;
		if (response != null && response.length() > 0) {
			try {
				showData(new JSONObject(response));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			hasData = true;
		}
		return hasData;
	}

	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// The send button appears for any non-empty text, but doAdd trims the content before
		// sending.
		public void afterTextChanged(Editable s) {
			if (mReply.getText().toString().length() > 0) {
				mImageButton.setVisibility(View.VISIBLE);
			} else {
				mImageButton.setVisibility(View.GONE);
			}
		}
	};

	@OnClick(R.id.back)
	public void backClick(View view) {
		mPageNum = 1;
		// Returns result code 1 with the original intent. overridePendingTransition comes right
		// after finish so the slide animation applies to the closing screen.
		getActivity().setResult(1, getActivity().getIntent());
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}

	@OnClick(R.id.btn_reply_send)
	public void sendClick(View view) {
		// The refetch after a post must start at page 1 so that showData replaces the list.
		mPageNum = 1;
		isSend = true;
		imm.hideSoftInputFromWindow(this.mReply.getWindowToken(), 0);
		if(empty.getVisibility() == View.VISIBLE){
			empty.setVisibility(View.GONE);
		}
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		mListView.setVisibility(View.GONE);
		setSendEvent();
	} 

	private void setSendEvent() {
		// The request is built before the field is cleared because doAdd reads mReply. Clearing it
		// also hides the send button through textWatcher.
		JSONObject request = doAdd().getJsonObject();
		mReply.setText("");
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://api.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				try {
					if (result.getString("code").equals("0")) {
						// fetchData runs with isSend still true, so showData clears the old rows
						// first.
						fetchData();
					} else {
						isSend = false;
						mLoadingView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error.toString());
				isSend = false;
				mLoadingView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		});
	}

	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		if (type == null) {
			req.put("cmd", "76");
		} else {
			req.put("cmd", "75");
		}
		// Sends the trimmed text, the current user's name and id, and the item id as masterid.
		req.put("action", "6");
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("masterid", id);
		req.put("content", mReply.getText().toString().trim());
		req.put("opername", LemiApp.getInstance().getMy().getUserName());
		req.put("oper", "2");
		return req;
	}
	
	/**
	 * Fills each row from its map. A "flag" written by setPraiseEvent overrides the styling based
	 * on praiseusers.
	 */
	private class ReplyAdapter extends CommonAdapter<HashMap<String, String>> {

		public ReplyAdapter(Context context, List<? extends Map<String, ?>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(final ViewHolder helper, final HashMap<String, String> item) {
			//设置数据
			helper.setText(R.id.tv_reply_name, item.get("opername"));
			helper.setText(R.id.tv_reply_content, item.get("content"));
			helper.setText(R.id.tv_reply_time, Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm"));
			helper.setText(R.id.tv_reply_praise, item.get("praisetotal"));
			// Only a photourl longer than 10 characters is loaded as a circular image; otherwise
			// the default photo is shown.
			if (item.get("photourl") != null && (item.get("photourl")).length() > 10) {
				helper.setCircleImageByUrl(R.id.iv_reply_icon, item.get("photourl"));
			} else {
				helper.setImageResource(R.id.iv_reply_icon, R.drawable.my_default_photo);
			}
			int pos = helper.getPosition();
			int count = getCount();
			// Hides the divider under the last row.
			if(pos == (count - 1)){
				helper.setVisibility(R.id.divider, false);
			}
			//根据点赞状态设置显示
			if (item.containsKey("praiseusers")) {
				final String praiseUser = item.get("praiseusers");
				// A substring check of the current cid against the praiseusers string decides
				// whether the row shows as praised.
				if (praiseUser.contains(LemiApp.getInstance().getCid())) {
					helper.setImageResource(R.id.iv_reply_praise, R.drawable.praise_icon_h);
					((TextView) helper.getView(R.id.tv_reply_praise)).setTextColor(Color.rgb(240, 112, 2));
				} else {
					helper.setImageResource(R.id.iv_reply_praise, R.drawable.praise_icon);
					((TextView) helper.getView(R.id.tv_reply_praise)).setTextColor(getActivity().getResources().getColor(R.color.common_gray_title3));
				}
			} else {
				helper.setImageResource(R.id.iv_reply_praise, R.drawable.praise_icon);
				((TextView) helper.getView(R.id.tv_reply_praise)).setTextColor(getActivity().getResources().getColor(R.color.common_gray_title3));
			}
			// Checked after praiseusers so that a local praise overrides the server state; the
			// count is set again from the updated map.
			if (item.containsKey("flag")) {
				if ("1".equals(item.get("flag"))) {
					helper.setImageResource(R.id.iv_reply_praise, R.drawable.praise_icon_h);
					((TextView) helper.getView(R.id.tv_reply_praise)).setTextColor(Color.rgb(240, 112, 2));
					((TextView) helper.getView(R.id.tv_reply_praise)).setText(item.get("praisetotal"));
				} else {
					helper.setImageResource(R.id.iv_reply_praise, R.drawable.praise_icon);
					((TextView) helper.getView(R.id.tv_reply_praise)).setTextColor(getActivity().getResources().getColor(R.color.common_gray_title3));
				}
			}
			// A new listener is made on each bind, holding the current item map and holder.
			helper.getView(R.id.layout_praise).setOnClickListener(new praiseListener(item, helper));
		}
		
		@Override
		public void onItemClick(int rId, HashMap<String, String> data) {
		}
	}

	/**
	 * Links a row's praise area to setPraiseEvent, keeping that row's map and holder so the
	 * success callback can change and animate that row.
	 */
	class praiseListener implements View.OnClickListener {

		private final HashMap<String, String> data;
		private final ViewHolder helper;

		public praiseListener(HashMap<String, String> data, ViewHolder helper) {
			this.data = data;
			this.helper = helper;
		}

		@Override
		public void onClick(View v) {
			setPraiseEvent(data, helper);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets paging so the next fetch starts at page 1.
		mPageNum = 1;
	}
}
