package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments on a parenting article ("id"): lists them page by page (cmd 40 action 3) and posts a new
 * one (cmd 40 action 4). Leaving returns result 1 with the number of comments as "count".
 */
public class ParentdetailReplyActivity extends LemiActivity implements XListView.IXListViewListener {
	private String TAG = ParentdetailReplyActivity.class.getSimpleName();
	private static final String URL = "http://www.service-host.example/jsonclient";
	private XListView listView;
	private final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private int mPageNum = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentdetail_reply);
		setItemText(R.id.tv_common_title, getString(R.string.comment));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new SimpleAdapter(this, rows, R.layout.parentdetail_reply_item,
				new String[] { "opername", "opertime", "content" },
				new int[] { R.id.tv_username, R.id.tv_opertime, R.id.tv_content });
		listView.setAdapter(adapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = getEditText(R.id.chat_text).trim();
				if (!Util.isBlank(content) && checkNetState()) {
					hideSoftInputView();
					saveData(content);
				}
			}
		});
		if (checkNetState()) {
			fetchData();
		}
	}

	private void fetchData() {
		showProgress(true);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "3");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		req.put("currpage", String.valueOf(mPageNum));
		send(req.getJsonObject(), false);
	}

	private void saveData(String content) {
		showProgress(true);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "40");
		req.put("action", "4");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		req.put("content", content);
		req.put("opername", getApp().getMy().getUserName());
		req.put("accesstype", "2");
		send(req.getJsonObject(), true);
	}

	private void send(JSONObject request, final boolean isAdd) {
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(URL, request, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showProgress(false);
				onLoad();
				if (isAdd) {
					if ("0".equals(response.optString("code"))) {
						Util.toast(getString(R.string.comment_success));
						setEditText(R.id.chat_text, "");
						mPageNum = 1;
						fetchData();
					} else {
						Util.toast(getString(R.string.failed_to_comment));
					}
				} else {
					showRows(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.d(TAG, error);
				showProgress(false);
				onLoad();
				if (isAdd) {
					Util.toast(getString(R.string.failed_to_comment));
				}
			}
		});
		getApp().addToRequestQueue(req);
	}

	/** Page 1 replaces the rows, a later page is added to them. */
	private void showRows(JSONObject response) {
		if (!"0".equals(response.optString("code"))) {
			return;
		}
		if (mPageNum == 1) {
			rows.clear();
		}
		JSONArray ja = response.optJSONArray("body");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject json = ja.optJSONObject(i);
			if (json == null) {
				continue;
			}
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("id", json.optString("id"));
			hash.put("opername", json.optString("opername"));
			hash.put("opertime", json.optString("opertime"));
			hash.put("content", json.optString("content"));
			rows.add(hash);
		}
		adapter.notifyDataSetChanged();
		findViewById(R.id.reply_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mPageNum = 1;
		fetchData();
	}

	@Override
	public void onLoadMore() {
		mPageNum++;
		fetchData();
	}

	private void close() {
		Intent intent = new Intent();
		intent.putExtra("count", rows.size());
		setResult(1, intent);
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		close();
	}
}
