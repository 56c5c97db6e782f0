package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多影视：列出发现页数据（cmd 72）中的视频，点击进入MoviesDetailActivity
 */
public class MoviesActivity extends LemiActivity {
	private String TAG = MoviesActivity.class.getSimpleName();
	private static final String[] KEYS = { "id", "content", "typename", "videoname", "photourl", "videourl",
			"opertime" };
	private List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_list);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.screens_movies));
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "videoname", "typename" }, new int[] { android.R.id.text1, android.R.id.text2 });
		ListView listView = (ListView) findViewById(R.id.screens_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MoviesActivity.this, MoviesDetailActivity.class);
				for (String key : KEYS) {
					i.putExtra(key, rows.get(position).get(key));
				}
				startActivity(i);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
		if (checkNetState()) {
			fetchData();
		}
	}

	private void fetchData() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "72");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", getApp().getMy().getId());
		MyRequest.requestPost("http://www.campusnews.example/jsonclient", req.getJsonObject(), TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						JSONArray ja = result.optJSONArray("video");
						if (!"0".equals(result.optString("code")) || ja == null) {
							return;
						}
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.optJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							for (String key : KEYS) {
								hash.put(key, json.optString(key));
							}
							rows.add(hash);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error);
					}
				});
	}
}
