/*
 * Uploads the contacts passed in the launching intent, lists the entries the server returns in a
 * paged, searchable pull-to-refresh list, and lets the user send a follow request from each row.
 * Network callbacks post message codes to the handler, which hides the progress view and then
 * either rebuilds the page through parseResult or marks one row as waiting. The data list holds
 * the full server result, searchData holds the keyword-filtered subset, and tempdata holds the
 * current page slice that the adapter shows. A PagerTool built from the row count, pageSize and
 * currPage supplies the slice bounds into searchData.
 */
package com.norneren.client.im;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.bean.InfoBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.PagerTool;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加关注 —— 可能的朋友
 */
public class AttentMyContantActivity extends LemiActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private String TAG = "AttentMyContantActivity";

	private TextView btnScreen;
	private PullToRefreshListView listView;
	private AttentMyContantAdapter adapter;
	private EditText msgText;
	private PagerTool tool;

	/**
	 * Full server result, cleared before each upload; filtering never removes items from it.
	 */
	private ArrayList<InfoBean> data = new ArrayList<InfoBean>();
	/**
	 * Keyword-filtered subset of data; all page indices, including those in the WHAT_UPDATE_SUCC
	 * handler, refer to positions in this list.
	 */
	private ArrayList<InfoBean> searchData = new ArrayList<InfoBean>();

	/**
	 * Contacts read from the "contantList" extra; when the extra is absent this stays empty and
	 * the upload sends an empty body array.
	 */
	ArrayList<InfoBean> contantList = new ArrayList<InfoBean>();
	/**
	 * Current page slice of searchData; the adapter keeps this same list object, so clearing it
	 * also empties the adapter until a new one is set.
	 */
	ArrayList<InfoBean> tempdata = new ArrayList<InfoBean>();

	/** 数据总条数 **/
	private int totalRows = 0;
	/** 第1页 **/
	private int currPage = 1;
	/** 每页显示30行 **/
	private int pageSize = 30;

	private final int WHAT_UPLOAD_SUCC = 0;
	private final int WHAT_UPLOAD_FAIED = 1;

	private final int WHAT_UPDATE_SUCC = 2;
	private final int WHAT_UPDATE_FAIED = 3;

	/**
	 * fetchData2 posts the literal 4097, so this constant must keep that value.
	 */
	private final int LOAD_SUCCESS = 4097;
	AlertDialog alertDialog;
	RelativeLayout empty;

	/**
	 * Row states taken from the server's "state" field: "0" shows the add button, "1" the waiting
	 * label, "2" the added label.
	 */
	private final String STATE_WAIT = "1";
	private final String STATE_HASADD = "2";
	private final String STATE_NOTADD = "0";

	/**
	 * Set from getCid() in onCreate; returned entries whose tomobile contains it are left out of
	 * data.
	 */
	private String myPhone = "";

	private final int WHAT_REFRESH_COMPLETE = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attent_my_contants);
		setBackEvent();
		listView = (PullToRefreshListView) findViewById(R.id.attent_listview);
		empty = (RelativeLayout) findViewById(R.id.empty_list_item);
		msgText = ((EditText) findViewById(R.id.attent_et_search));
		msgText.addTextChangedListener(textWatcher);
		initIndicator(listView);
		initRefreshListener(listView);
		myPhone = getApp().getCid();
		// Without network nothing is requested and the list stays as inflated.
		if (checkNetState()) {
			if (getIntent().hasExtra("contantList"))
				contantList = (ArrayList<InfoBean>) getIntent()
						.getSerializableExtra("contantList");
			Util.showProgressView(this, "努力加载中……请稍等");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The request is queued and the method returns; results arrive later as
					// WHAT_UPLOAD_SUCC or WHAT_UPLOAD_FAIED, both of which hide the progress view.
					uploadMyContant();
				}
			}).run();
		}
	}

	/**
	 * Wraps the base request from doUploadMyContants with a "body" array of {tomobile, name} per
	 * contact, posts it, and on code "0" turns each returned entry into an InfoBean with id,
	 * phone, name and state.
	 */
	private void uploadMyContant() {
		JSONObject request = doUploadMyContants().getJsonObject();
		try {
			JSONArray array = new JSONArray();
			LogUtil.d(TAG, "Contacts Size " + contantList.size());
			for (InfoBean contant : contantList) {
				JSONObject contactJson = new JSONObject();
				contactJson.put("tomobile", contant.phone);
				contactJson.put("name", contant.name);
				array.put(contactJson);
			}
			// A JSONException is only printed, and the request is still posted, possibly without
			// "body".
			request.put("body", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cleared before posting so the success callback appends to an empty list.
		data.clear();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG,
				new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						// Any code other than "0" is handled like a network error; a missing
						// "body" array gives an empty data list but still reports success.
						if ("0".equals(response.optString("code"))) {
							JSONArray ja = response.optJSONArray("body");
							for (int i = 0; ja != null && i < ja.length(); i++) {
								JSONObject jsonObject = ja.optJSONObject(i);
								if (jsonObject != null && !jsonObject.optString("tomobile").contains(myPhone)) {
									InfoBean item = new InfoBean();
									item.id = jsonObject.optString("id");
									item.phone = jsonObject
											.optString("tomobile");
									item.name = jsonObject.optString("name");
									item.state = jsonObject.optString("state");
									data.add(item);
								}
							}
							handler.sendEmptyMessage(WHAT_UPLOAD_SUCC);
						} else
							handler.sendEmptyMessage(WHAT_UPLOAD_FAIED);
					}

					@Override
					public void onMyError(VolleyError error) {
						handler.sendEmptyMessage(WHAT_UPLOAD_FAIED);
						LogUtil.d(TAG, error);
					}
				});
	}

	/**
	 * Pull-down moves back one page when currPage is above 1, and pull-up moves forward unless
	 * already on the last page. Each move rebuilds tempdata and a new adapter. The subList bounds
	 * treat getStartIndex() as 1-based and getEndIndex() as the exclusive end, so if they return
	 * 31 and 60, searchData positions 30..59 are shown.
	 */
	@Override
	public void fetchData2() {
		if (isFresh) {
			if (isDownFresh) {
				if ((currPage - 1) > 0) {
					currPage--;
					tool.update(currPage);
					tempdata.clear();
					tempdata.addAll(searchData.subList(tool.getStartIndex() - 1,
							tool.getEndIndex()));
					adapter = new AttentMyContantAdapter(
							AttentMyContantActivity.this, tempdata);
					listView.setAdapter(adapter);
					listView.getRefreshableView().setSelection(0);
				}
				isDownFresh = false;
			}
			if (isUpFresh) {
				if (currPage == tool.getTotalPages())
					Toast.makeText(AttentMyContantActivity.this, "没有内容可以加载了！",
							0).show();
				else {
					// Clamps currPage so it never goes past getTotalPages().
					currPage = currPage < tool.getTotalPages() ? currPage + 1
							: tool.getTotalPages();
					tool.update(currPage);
					tempdata.clear();
					tempdata.addAll(searchData.subList(tool.getStartIndex() - 1,
							tool.getEndIndex()));
					adapter = new AttentMyContantAdapter(
							AttentMyContantActivity.this, tempdata);
					listView.setAdapter(adapter);
				}
				listView.getRefreshableView().setSelectionFromTop(
						tempdata.size(), 40);
				isUpFresh = false;
			}
			isFresh = false;
			// The refresh indicator is closed one second later through the LOAD_SUCCESS case in
			// the handler.
			handler.sendEmptyMessageDelayed(4097, 1000L);
		}
	}

	/**
	 * Action "2" is labelled as the contacts upload. tid is the current child's tid, or the user's
	 * own cid when no child is selected.
	 */
	private JsonRequest doUploadMyContants() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "88");
		req.put("action", "2");//上传通讯录
		req.put("cid", getApp().getCid());
		if (getApp().getCurChild() == null)
			req.put("tid", getApp().getCid());
		else
			req.put("tid", getApp().getCurChild().getTid());
		return req;
	}

	private String keyword = "";

	/**
	 * Filters data by a case-sensitive substring match of keyword in name or phone, then pages the
	 * result at the current currPage. It either shows that page or shows the empty view. It runs
	 * after a successful upload and after every edit of the search field.
	 */
	protected void parseResult() {// 解析分析+分页配置
		LogUtil.d(TAG, "全部数据数量:" + data.size() + "  搜索词:" + keyword);

		// With no data at all, the empty view is shown and searchData keeps its previous contents.
		if (data.size() > 0) {
			searchData.clear();
			if (keyword == null || keyword.isEmpty()) {
				searchData.addAll(data);
			} else {
				for (InfoBean hm : data) {
					if (hm.name.indexOf(keyword) != -1
							|| hm.phone.indexOf(keyword) != -1) {
						searchData.add(hm);
					}
				}
			}
			totalRows = searchData.size();
			// When nothing matches, the list is hidden, and tool and tempdata keep their previous
			// values.
			if (totalRows == 0) {
				listView.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
			} else {
				LogUtil.d(TAG, "符合搜索条件的数据数量:" + totalRows);

				// 分页
				tool = new PagerTool(totalRows, pageSize, currPage);
				LogUtil.d(TAG, "页:" + tool);

				tempdata.clear();
				tempdata.addAll(searchData.subList(tool.getStartIndex() - 1,
						tool.getEndIndex()));
				LogUtil.d(TAG, "当前页面数据数量:" + tempdata.size());
				adapter = new AttentMyContantAdapter(this, tempdata);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each edit re-filters synchronously with the whole field text as keyword; an empty field
	 * restores all of data.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			keyword = s.toString();
			parseResult();
		}
	};

	/**
	 * Every message first hides the progress view, including refresh-complete and add-result
	 * messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Util.hideProgressView();
			switch (msg.what) {
			// An upload failure only hides the progress view; the list is left unchanged.
			case WHAT_UPLOAD_FAIED:
				break;
			case WHAT_UPLOAD_SUCC:
				parseResult();
				break;
			// arg1 is the row position within the current page. The waiting state is written into
			// tempdata, the data entry with the same id, and the matching searchData entry, so
			// that a later re-filter or page change still shows the waiting label.
			case WHAT_UPDATE_SUCC:
				int pos = msg.arg1;
				String id = tempdata.get(pos).id;
				tempdata.get(pos).state = STATE_WAIT;
				for (InfoBean ib : data)
					if (ib.id.equals(id)) {
						ib.state = STATE_WAIT;
						break;
					}
				// Converts the page position to an absolute searchData index; for example, a start
				// index of 31 and pos 2 give index 32.
				int index = tool.getStartIndex() + pos - 1;
				searchData.get(index).state = STATE_WAIT;
				// setState also calls notifyDataSetChanged, so only this redraw is needed to
				// update the row.
				adapter.setState(pos, STATE_WAIT);
				break;
			case WHAT_UPDATE_FAIED:
				showDialogOne(AttentMyContantActivity.this, "提示", "添加失败");
				break;
			case LOAD_SUCCESS:
				listView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Shows one page of InfoBean rows. For states "0", "1" and "2", exactly one of the add button,
	 * waiting label and added label is visible; other state values leave those three views as the
	 * recycled row had them. The add button posts a follow request and reports the outcome to the
	 * outer handler with the row position.
	 */
	public class AttentMyContantAdapter extends BaseAdapter {
		private final String TAG = AttentMyContantAdapter.class.getSimpleName();
		private Context context;
		private ArrayList<InfoBean> result = new ArrayList<InfoBean>();
		private DisplayImageOptions options;

		private boolean[] checkItem;

		public AttentMyContantAdapter(Context context,
				ArrayList<InfoBean> result) {
			this.context = context;
			this.result = result;
			checkItem = new boolean[result.size()];
			for (int i = 0; i < result.size(); i++) {
				checkItem[i] = false;
			}
			options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),
					0);
		}

		public void setState(int pos, String state) {
			result.get(pos).state = state;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Object getItem(int position) {
			return result.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_attent_my_contant, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.item_tv_phone);
				holder.btnAdd = (Button) convertView
						.findViewById(R.id.item_btn_add);
				holder.tvHasAdd = (TextView) convertView
						.findViewById(R.id.item_tv_hasAdd);
				holder.tvWait = (TextView) convertView
						.findViewById(R.id.item_tv_wait);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				ImageLoader.getInstance().clearMemoryCache();
			}
			InfoBean itemMap = result.get(position);

			final String phone = itemMap.phone;
			final String toname = itemMap.name;
			holder.name.setText(toname != null ? toname : "");
			holder.phone.setText(phone != null ? phone : "");

			String state = itemMap.state;

			if (STATE_HASADD.equals(state)) {
				holder.btnAdd.setVisibility(View.GONE);
				holder.tvWait.setVisibility(View.GONE);
				holder.tvHasAdd.setVisibility(View.VISIBLE);
			}

			if (STATE_WAIT.equals(state)) {
				holder.btnAdd.setVisibility(View.GONE);
				holder.tvWait.setVisibility(View.VISIBLE);
				holder.tvHasAdd.setVisibility(View.GONE);
			}

			if (STATE_NOTADD.equals(state)) {
				holder.btnAdd.setVisibility(View.VISIBLE);
				holder.tvWait.setVisibility(View.GONE);
				holder.tvHasAdd.setVisibility(View.GONE);
			}

			// The listener is rebound on every call, so the captured phone, name and pos always
			// match the row now shown.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					add(phone, toname, pos);
				}
			});
			return convertView;
		}

		public boolean[] getCheckedItem() {
			return checkItem;
		}

		/**
		 * pos is the index within this page's list; on success the handler uses it against
		 * tempdata and, through tool, against searchData.
		 */
		private void add(final String phone, final String toname, final int pos) {
			JSONObject request = doAdd(phone, toname).getJsonObject();
			LogUtil.d(TAG, request.toString());
			MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG,
					new VolleyInterface() {

						@Override
						public void onMySuccess(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							// A non-"0" code shows the "添加失败" dialog and leaves the row state
							// unchanged.
							if (!"0".equals(response.optString("code"))) {
								handler.sendEmptyMessage(WHAT_UPDATE_FAIED);
								return;
							}
							Message msg = new Message();
							msg.arg1 = pos;// 用于局部刷新
							msg.what = WHAT_UPDATE_SUCC;
							handler.sendMessage(msg);
						}

						@Override
						public void onMyError(VolleyError error) {
							handler.sendEmptyMessage(WHAT_UPDATE_FAIED);
							LogUtil.d(TAG, error);
						}
					});
		}

		/**
		 * Action "1" carries the contact's number and name plus the user's own name from getMy();
		 * tid follows the same child-or-cid rule as the upload.
		 */
		private JsonRequest doAdd(String phone, String toname) {
			JsonRequest req = new JsonRequest();
			req.put("cmd", "88");
			req.put("action", "1");
			req.put("cid", LemiApp.getInstance().getCid());
			MyBean my = LemiApp.getInstance().getMy();
			if (LemiApp.getInstance().getCurChild() == null)
				req.put("tid", LemiApp.getInstance().getCid());
			else
				req.put("tid", LemiApp.getInstance().getCurChild().getTid());
			req.put("tomobile", phone);
			req.put("toname", toname);
			req.put("name", my.getUserName());
			return req;
		}

		private class ViewHolder {
			public TextView name, phone;
			public ImageView photo, type;
			public Button btnAdd;
			public TextView tvHasAdd, tvWait;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is UmengEventKey.mxVersion plus TAG, and onPause must end the same name.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
		MobclickAgent.onPause(this);
	}
}
