/*
 * Shows the current child's class timetable one weekday at a time, with eight period slots and a
 * seven-button day bar. On create it renders cached data and posts a query. showData takes the
 * first body element, splits its comma-separated course string into the shared courses array, sets
 * the title from the class name, caches the reply and selects today's tab. Any tab change, whether
 * made in code or by the user, runs the checked-change listener: the first five buttons fill the
 * slots from courses for Monday to Friday, and the last two blank them. Until courses is loaded,
 * the listener ignores changes.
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

/**
 * 课程表
 * 
 */
public class SyllabusActivity extends LemiActivity {
	private String TAG = "syllabus";
	private SimpleAdapter saImageItems;
	/**
	 * This stays null until the first reply with rows is parsed; setDateEvent and the listener
	 * check it before indexing.
	 */
	private String[] courses;
	private String className;
	private String updateTime;
	private RadioGroup menuBar;
	private RadioButton[] menuButtons;
	private TextView classOne, classTwo, classThree, classFour, classFive,
			classSix, classSeven, classEight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_syllabus);

		menuBar = (RadioGroup) findViewById(R.id.menu_bar);

		classOne = (TextView) findViewById(R.id.classOne);
		classTwo = (TextView) findViewById(R.id.classTwo);
		classThree = (TextView) findViewById(R.id.classThree);
		classFour = (TextView) findViewById(R.id.classFour);
		classFive = (TextView) findViewById(R.id.classFive);
		classSix = (TextView) findViewById(R.id.classSix);
		classSeven = (TextView) findViewById(R.id.classSeven);
		classEight = (TextView) findViewById(R.id.classEight);

		menuBar.setOnCheckedChangeListener(listener);

		this.setBackEvent();

		this.setGuestureEvent(this, R.id.parentframe);

		final int[] menuIds = new int[] { R.id.first_page, R.id.second_page,
				R.id.third_page, R.id.fourth_page, R.id.fivth_page,
				R.id.sixth_page, R.id.seventh_page };
		menuButtons = new RadioButton[menuIds.length];
		int i = 0;
		for (int id : menuIds) {
			menuButtons[i++] = (RadioButton) findViewById(id);
		}
		showLocalData(TAG);
		fetchData();
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Monday (2) maps to the first button
	 * and Sunday to the seventh. RadioGroup.check fires the listener only when the selection
	 * changes, so the direct setClassEvent call refreshes the slots even when today's button is
	 * already checked. On weekends the slots are blanked only through the listener.
	 */
	private void setDateEvent() {
		// 获取当前日历
		final Calendar calendar = Calendar.getInstance();
		// A fixed GMT+8 offset decides which day counts as today, whatever the device's own time
		// zone.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		if ("2".equals(mWay)) {
			menuBar.check(R.id.first_page);
			if (courses != null) {
				setClassEvent(2);
			}

		} else if ("3".equals(mWay)) {
			menuBar.check(R.id.second_page);
			if (courses != null) {
				setClassEvent(3);
			}

		} else if ("4".equals(mWay)) {
			menuBar.check(R.id.third_page);
			if (courses != null) {
				setClassEvent(4);
			}

		} else if ("5".equals(mWay)) {
			menuBar.check(R.id.fourth_page);
			if (courses != null) {
				setClassEvent(5);
			}

		} else if ("6".equals(mWay)) {
			menuBar.check(R.id.fivth_page);
			if (courses != null) {
				setClassEvent(6);
			}

		} else if ("7".equals(mWay)) {
			menuBar.check(R.id.sixth_page);
		} else if ("1".equals(mWay)) {
			menuBar.check(R.id.seventh_page);
		}
	}

	/**
	 * courses is a flat grid with six entries per period. The entry for day week and period p sits
	 * at week + 5 + 6 * (p - 1). Monday (2) reads 7, 13, ... 49; Friday (6) reads 11, ... 53. For
	 * every period, an index past the end leaves that period blank.
	 */
	private void setClassEvent(int week) {
		// Each read is bounds-checked on its own, so a short array still fills the early periods.
		// With 20 entries, Monday reads 7, 13 and 19, then blanks from 25 onward; trim strips
		// spaces left around the comma split.
		if (week + 5 < courses.length) {
			classOne.setText(courses[week + 5].trim());
		} else
			classOne.setText("");
		if (week + 11 < courses.length)
			classTwo.setText(courses[week + 11].trim());
		else
			classTwo.setText("");
		if (week + 17 < courses.length)
			classThree.setText(courses[week + 17].trim());
		else
			classThree.setText("");
		if (week + 23 < courses.length)
			classFour.setText(courses[week + 23].trim());
		else
			classFour.setText("");
		if (week + 29 < courses.length)
			classFive.setText(courses[week + 29].trim());
		else
			classFive.setText("");
		if (week + 35 < courses.length)
			classSix.setText(courses[week + 35].trim());
		else
			classSix.setText("");
		if (week + 41 < courses.length)
			classSeven.setText(courses[week + 41].trim());
		else
			classSeven.setText("");
		if (week + 47 < courses.length)
			classEight.setText(courses[week + 47].trim());
		else
			classEight.setText("");
	}

	/**
	 * Unlike the list screen, this runs without a network check and has no refresh indicators to
	 * stop.
	 */
	private void fetchData() {
		this.showProgress(true);
		JsonRequest re = doQuery();
		JSONObject req = re.getJsonObject();
		LogUtil.d(TAG,req.toString());
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				"https://api.campus.example/jsonclient", req,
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

		getApp().addToRequestQueue(jsObjRequest);

	}

	/**
	 * tid falls back to "0" when there is no current child or it has no tid.
	 */
	private JsonRequest doQuery() {
		JsonRequest rq = new JsonRequest();
		rq.put("cmd", "45");
		rq.put("action", "1");
		rq.put("tid", (getApp().getCurChild() != null && getApp().getCurChild().getTid() != null)?getApp()
				.getCurChild().getTid():"0");
		rq.put("cid", getApp().getCid());
		return rq;
	}

	@Override
	protected void showData(String txt) {

		try {
			JSONObject json = new JSONObject(txt);
			String mCode = json.getString("code");
			if ("0".equals(mCode)) {
				JSONArray result = json.getJSONArray("body");
				// An empty body changes nothing, so any earlier schedule stays on screen; only the
				// first element of the body is read.
				if (result.length() > 0) {
					JSONObject item = result.getJSONObject(0);
					courses = parseRows(item.getString("course"));
					className = item.getString("cname");
					updateTime = item.getString("time");
					setItemText(R.id.tv_title, getString(R.string._syllabus, className));
					saveToData(TAG + getApp().getCid(), txt);
					setDateEvent();
				}
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry ", ex);
		}

	}

	/**
	 * Builds a grid adapter with one cell per course entry, in array order.
	 */
	private void showTab() {
		GridView gridview = (GridView) findViewById(R.id.gridview);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < courses.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", courses[i]);
			lstImageItem.add(map);
		}
		saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.sc_syllabusitem, new String[] { "ItemText" },
				new int[] { R.id.tv_item });
		gridview.setAdapter(saImageItems);
	}

	/**
	 * Null input returns the current courses unchanged. String.split drops trailing empty strings,
	 * so "a,b,," gives two entries, which is why setClassEvent checks each index.
	 */
	public String[] parseRows(String in) {
		if (in == null)
			return courses;
		String[] result = in.split(",");
		return result;
	}

	/**
	 * Monday to Friday map to setClassEvent values 2 to 6, matching DAY_OF_WEEK; the sixth and
	 * seventh buttons clear all eight slots.
	 */
	private final RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			if (courses == null)
				return;
			switch (arg1) {
			case R.id.first_page:
				menuBar.check(R.id.first_page);
				setClassEvent(2);
				break;
			case R.id.second_page:
				setClassEvent(3);
				break;

			case R.id.third_page:
				setClassEvent(4);
				break;

			case R.id.fourth_page:
				setClassEvent(5);
				break;

			case R.id.fivth_page:
				setClassEvent(6);
				break;

			case R.id.sixth_page:
				classOne.setText("");
				classTwo.setText("");
				classThree.setText("");
				classFour.setText("");
				classFive.setText("");
				classSix.setText("");
				classSeven.setText("");
				classEight.setText("");
				break;
			case R.id.seventh_page:
				classOne.setText("");
				classTwo.setText("");
				classThree.setText("");
				classFour.setText("");
				classFive.setText("");
				classSix.setText("");
				classSeven.setText("");
				classEight.setText("");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 应用统计接入
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts and ends the analytics page under a fixed key, paired with the end call in
		// onPause.
		MobclickAgent.onPageStart(UmengEventKey.grow_syllabus);
	    MobclickAgent.onResume(this);
	    MobclickAgent.onEvent(this, UmengEventKey.grow_syllabus );
		
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.grow_syllabus);
	    MobclickAgent.onPause(this);
		
	}
}
