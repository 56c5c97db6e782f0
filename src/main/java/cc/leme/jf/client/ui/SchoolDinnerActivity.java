/*
 * Shows a school's weekly meal menu: onCreate wires a seven-button day bar to three text views,
 * shows local data, then posts a query whose JSON reply is parsed into a flat array of
 * '#'-separated menu cells. showData stores that array in courses, caches the raw reply and calls
 * setDateEvent, which checks today's button in the GMT+8 zone and fills breakfast, lunch and
 * dinner. Later taps go through the shared listener, which reads the same courses array. Until
 * some data sets courses, taps change nothing.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolDinnerActivity extends LemiActivity {

	private String TAG = "schooldinner";
	private SimpleAdapter saImageItems;
	private TextView mBreakfast, mLunch, mDinner;
	/**
	 * Flat menu cells split from one string; each weekday uses three consecutive cells, five apart
	 * per day (Monday 6-8, Tuesday 11-13, up to Friday 26-28).
	 */
	private String[] courses;
	private RadioGroup menuBar;

	private RadioButton[] menuButtons;
	/**
	 * Order matches menuButtons built in onCreate: the first button is Monday, the seventh Sunday.
	 */
	private final int menuIds[] = { R.id.first_page, R.id.second_page,
			R.id.third_page, R.id.fourth_page, R.id.fivth_page,
			R.id.sixth_page, R.id.seventh_page };

	private final RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each weekday case checks that the array reaches its last index before reading, so a
			// short menu leaves the previous text in place; the two weekend buttons blank all
			// three meals.
			if (courses != null) {
				switch (checkedId) {
				case R.id.first_page:
					if (courses != null && courses.length > 8) {
						mBreakfast.setText("\t" + courses[6]);
						mLunch.setText("\t" + courses[7]);
						mDinner.setText("\t" + courses[8]);
					}
					break;
				case R.id.second_page:
					if (courses != null && courses.length > 13) {
						mBreakfast.setText("\t" + courses[11]);
						mLunch.setText("\t" + courses[12]);
						mDinner.setText("\t" + courses[13]);
					}
					break;
				case R.id.third_page:
					if (courses != null && courses.length > 18) {
						mBreakfast.setText("\t" + courses[16]);
						mLunch.setText("\t" + courses[17]);
						mDinner.setText("\t" + courses[18]);
					}
					break;
				case R.id.fourth_page:
					if (courses != null && courses.length > 23) {
						mBreakfast.setText("\t" + courses[21]);
						mLunch.setText("\t" + courses[22]);
						mDinner.setText("\t" + courses[23]);
					}
					break;
				case R.id.fivth_page:
					if (courses != null && courses.length > 28) {
						mBreakfast.setText("\t" + courses[26]);
						mLunch.setText("\t" + courses[27]);
						mDinner.setText("\t" + courses[28]);
					}
					break;
				case R.id.sixth_page:
					mBreakfast.setText(" ");
					mLunch.setText(" ");
					mDinner.setText(" ");
					break;
				case R.id.seventh_page:
					mBreakfast.setText(" ");
					mLunch.setText(" ");
					mDinner.setText(" ");
					break;

				}
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_dinner);
		setBackEvent();
		setGuestureEvent(this, R.id.parentframe);

		menuBar = (RadioGroup) findViewById(R.id.menu_bar);
		menuBar.setOnCheckedChangeListener(listener);
		mBreakfast = (TextView) findViewById(R.id.tv_breakfast);
		mLunch = (TextView) findViewById(R.id.tv_lunch);
		mDinner = (TextView) findViewById(R.id.tv_dinner);
		// Buttons are fetched in menuIds order, so menuButtons[k] corresponds to menuIds[k].
		menuButtons = new RadioButton[menuIds.length];
		int i = 0;
		for (int rid : menuIds) {
			menuButtons[i++] = (RadioButton) findViewById(rid);
		}
		// Local data is shown first so the screen is filled while the network request is in
		// flight.
		showLocalData(TAG);
		fetchData();
	}

	private void setDateEvent() {

		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));// 东八区
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so "2" selects the Monday button
		// and "1" the seventh button.
		String mWay = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
		if ("2".equals(mWay)) {
			// Text is also set here because check() does not fire the listener when that button is
			// already checked, so a refreshed menu would otherwise not be shown.
			menuBar.check(R.id.first_page);
			if (courses != null && courses.length > 8) {
				mBreakfast.setText("\t" + courses[6]);
				mLunch.setText("\t" + courses[7]);
				mDinner.setText("\t" + courses[8]);
			}

		} else if ("3".equals(mWay)) {
			menuBar.check(R.id.second_page);
			if (courses != null && courses.length > 13) {
				mBreakfast.setText("\t" + courses[11]);
				mLunch.setText("\t" + courses[12]);
				mDinner.setText("\t" + courses[13]);
			}
		} else if ("4".equals(mWay)) {
			menuBar.check(R.id.third_page);
			if (courses != null && courses.length > 18) {
				mBreakfast.setText("\t" + courses[16]);
				mLunch.setText("\t" + courses[17]);
				mDinner.setText("\t" + courses[18]);
			}
		} else if ("5".equals(mWay)) {
			menuBar.check(R.id.fourth_page);
			if (courses != null && courses.length > 23) {
				mBreakfast.setText("\t" + courses[21]);
				mLunch.setText("\t" + courses[22]);
				mDinner.setText("\t" + courses[23]);
			}
		} else if ("6".equals(mWay)) {
			menuBar.check(R.id.fivth_page);
			if (courses != null && courses.length > 28) {
				mBreakfast.setText("\t" + courses[26]);
				mLunch.setText("\t" + courses[27]);
				mDinner.setText("\t" + courses[28]);
			}
		} else if ("7".equals(mWay)) {
			// Weekend buttons get no text here; the listener blanks the meals only if the
			// selection actually changes.
			menuBar.check(R.id.sixth_page);
		} else if ("1".equals(mWay)) {
			menuBar.check(R.id.seventh_page);
		}
	}

	private void fetchData() {
		// Progress is hidden in either callback, so it does not stay up after the request
		// finishes.
		this.showProgress(true);

		JSONObject params = this.doQuery().getJsonObject();
		LogUtil.d(TAG, params.toString());
		// The request body is the map built by doQuery; a successful reply is handed to showData
		// as a string.
		JsonObjectRequest req = new JsonObjectRequest("http://www.service.example/jsonclient", params,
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
		getApp().addToRequestQueue(req);
	}

	private JsonRequest doQuery() {
		JsonRequest jr = new JsonRequest();
		jr.put("cmd", "48");
		jr.put("action", "1");
		// Without a current child, or when its tid is null, "0" is sent as the tid.
		jr.put("tid",
				getApp().getCurChild() != null
						&& getApp().getCurChild().getTid() != null ? getApp()
						.getCurChild().getTid() : "0");
		jr.put("cid", getApp().getCid());
		return jr;
	}

	@Override
	protected void showData(String html) {
		try {
			JSONObject jo = new JSONObject(html);
			// Only a code of "0" with a non-empty body replaces courses and the cache; any other
			// reply, or an exception, is ignored or logged and leaves the current menu shown.
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
					courses = parseRows(ja);
					saveToData(TAG + getApp().getCid(), html);
					setDateEvent();
				}
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry ", ex);
		}
	}

	/**
	 * Lists every course cell as one grid item, in array order, bound to the item layout's text
	 * view.
	 */
	private void showTab() {
		GridView gridview = (GridView) findViewById(R.id.gridview);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < courses.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", courses[i]);
			lstImageItem.add(map);
		}
		saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.sc_dinneritem, new String[] { "ItemText" },
				new int[] { R.id.tv_item });

		gridview.setAdapter(saImageItems);
	}

	/**
	 * With null input the resource default string is split; with exactly one element its "course"
	 * field replaces the default, and if reading it fails the default stays; with two or more
	 * elements the default is used. A course of "a#null#b" gives ["a", "", "b"]. split drops
	 * trailing empty cells, so "a#b##" gives two cells and may fall below a weekday's bound.
	 */
	public String[] parseRows(JSONArray ja) {
		String menu = getString(R.string.string_food);
		String[] tmp;
		if (ja == null) {
			tmp = menu.split("#");
		} else {
			if (ja.length() == 1) {
				JSONObject jf = null;
				try {
					jf = ja.getJSONObject(0);
					menu = jf.getString("course");
				} catch (Exception ex) {
					LogUtil.d("parse dinner", ex);
				}
			}
			tmp = menu.split("#");
			for (int i = 0; i < tmp.length; i++) {
				if (tmp[i] == null || "null".equals(tmp[i])) {
					tmp[i] = "";
				}
			}

		}
		return tmp;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.grow_food);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_food);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_food);
		MobclickAgent.onPause(this);
	}
}
