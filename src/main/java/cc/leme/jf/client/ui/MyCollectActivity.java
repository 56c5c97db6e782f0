package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.ParentDetailActivity;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My favourite articles (cmd 107 action 1); a tap opens the article. The list is fetched again on
 * every return, since the article page can take an article out of the favourites.
 */
public class MyCollectActivity extends LemiActivity {
	private String TAG = MyCollectActivity.class.getSimpleName();
	private final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.collect_title));
		options = ImageUtil.initImageOptions(null, R.drawable.img_loading_bg);
		adapter = new SimpleAdapter(this, rows, R.layout.my_collect_item, new String[] { "title" },
				new int[] { R.id.collect_title }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				showImage((ImageView) view.findViewById(R.id.collect_image), rows.get(position).get("photourl"), options);
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.collect_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> row = rows.get(position);
				Intent intent = new Intent(MyCollectActivity.this, ParentDetailActivity.class);
				intent.putExtra("id", row.get("detailid"));
				intent.putExtra("url", row.get("url"));
				intent.putExtra("title", row.get("title"));
				intent.putExtra("image", row.get("photourl"));
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
		fetchData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fetchData();
	}

	private void fetchData() {
		if (!checkNetState()) {
			return;
		}
		showProgress(true);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "107");
		req.put("action", "1");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("typeid", "1");
		JSONObject request = req.getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest jsonRequest = new JsonObjectRequest("http://www.service-host.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showData(response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(jsonRequest);
	}

	@Override
	protected void showData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			if (!"0".equals(jo.optString("code"))) {
				return;
			}
			rows.clear();
			JSONArray ja = jo.optJSONArray("body");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("detailid", json.optString("detailid"));
				hash.put("title", json.optString("title"));
				hash.put("url", json.optString("url"));
				hash.put("photourl", json.optString("photourl"));
				rows.add(hash);
			}
			adapter.notifyDataSetChanged();
			findViewById(R.id.collect_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}
}
