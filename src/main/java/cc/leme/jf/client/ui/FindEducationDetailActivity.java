package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.SignupActivity;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of a training course ("id"): fetched with cmd 42 action 2, praised with action 4, and
 * signed up for through SignupActivity with actiontype "1". Leaving returns result 10 with the
 * starting intent, so that the list keeps its page ("mPageNum").
 */
public class FindEducationDetailActivity extends LemiActivity implements View.OnClickListener {
	private String TAG = FindEducationDetailActivity.class.getSimpleName();
	private static final String URL = "http://www.server.example/jsonclient";
	private final ArrayList<String> urlList = new ArrayList<String>();
	private String mPrice;
	private int mPraiseCount;
	private boolean isPraise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.education_detail);
		setItemText(R.id.tv_common_title, getString(R.string.edu_title));
		mPrice = getIntent().getStringExtra("price");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.edu_logo).setOnClickListener(this);
		findViewById(R.id.edu_praise).setOnClickListener(this);
		findViewById(R.id.edu_signup).setOnClickListener(this);
		showPraise();
		if (checkNetState()) {
			showProgress(true);
			JsonRequest req = doRequest("2");
			send(req.getJsonObject(), false);
		}
	}

	private JsonRequest doRequest(String action) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "42");
		req.put("action", action);
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("id", getIntent().getStringExtra("id"));
		return req;
	}

	private void send(JSONObject request, final boolean isPraiseRequest) {
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(URL, request, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showProgress(false);
				if (isPraiseRequest) {
					// Any other code means this user has praised it already.
					isPraise = true;
					if ("0".equals(response.optString("code"))) {
						mPraiseCount++;
						showPraise();
					} else {
						Toast.makeText(FindEducationDetailActivity.this, R.string.edu_praised, Toast.LENGTH_SHORT).show();
					}
				} else {
					showData(response.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				LogUtil.d(TAG, error);
			}
		});
		getApp().addToRequestQueue(req);
	}

	@Override
	protected void showData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.optJSONArray("body");
			if (!"0".equals(jo.optString("code")) || ja == null || ja.length() == 0) {
				return;
			}
			JSONObject json = ja.getJSONObject(0);
			String logo = json.optString("logo");
			urlList.clear();
			if (logo.length() > 0) {
				urlList.add(logo);
				showImage((ImageView) findViewById(R.id.edu_logo), logo, ImageUtil.initImageOptions(null, 0));
			}
			setItemText(R.id.edu_name, json.optString("title"));
			mPrice = json.optString("price", mPrice == null ? "0.00" : mPrice);
			setItemText(R.id.edu_price, getString(R.string.edu_price, mPrice));
			setItemText(R.id.edu_viewtotal, getString(R.string.edu_viewtotal, json.optString("viewtotal", "0")));
			setItemText(R.id.edu_content, json.optString("content"));
			mPraiseCount = json.optInt("praisecount");
			String users = json.optString("praiseusers");
			if (Arrays.asList(users.split(",")).contains(getApp().getCid())) {
				isPraise = true;
			}
			showPraise();
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}

	private void showPraise() {
		setButtonText(R.id.edu_praise, getString(R.string.edu_praise, mPraiseCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.edu_logo:
			if (!urlList.isEmpty()) {
				Intent intent = new Intent(this, ImagePagerActivity.class);
				intent.putExtra("image_urls", urlList);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
			break;
		case R.id.edu_praise:
			if (isPraise) {
				Toast.makeText(this, R.string.edu_praised, Toast.LENGTH_SHORT).show();
			} else if (checkNetState()) {
				JsonRequest req = doRequest("4");
				req.put("opername", getApp().getMy().getUserName());
				send(req.getJsonObject(), true);
			}
			break;
		default:
			Intent intent = new Intent(this, SignupActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("price", mPrice);
			intent.putExtra("actiontype", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(10, getIntent());
		super.onBackPressed();
	}
}
