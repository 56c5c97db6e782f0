/*
 * Shows today's weather and a three-day forecast for the city passed in the intent's "city" extra.
 * onCreate binds the views, looks the city up in the local database to get a City whose pid goes
 * into the request, picks a day or night background from the current hour, and posts the query.
 * doResult parses the reply into mWeathInfoList, and initData copies it into the views. initView
 * must run before anything touches the views, and initData relies on doResult having filled all
 * four list entries.
 */
package com.norneren.client.more;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.more.bean.WeatherInfo;
import com.norneren.client.service.City;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多 --天气预报
 *
 */
public class WeatherActivity extends LemiActivity {

	private static final String TAG = WeatherActivity.class.getSimpleName();
	/**
	 * The views form one group per screen area. Today's block is tv_fengxiang, fengli, tv_curTemp
	 * and type; each forecast day has a date, a weekday and two type/temp/fengli rows.
	 */
	private TextView mTitle,tv_date, tv_date2, tv_date3, tv_week, tv_week2, tv_week3, tv_type, tv_type2, tv_type3, tv_type4,
			tv_type5, tv_type6, tv_temp, tv_temp2, tv_temp3, tv_temp4, tv_temp5, tv_temp6, tv_fengli, tv_fengli2, tv_fengli3,
			tv_fengli4, tv_fengli5, tv_fengli6, tv_fengxiang, fengli, tv_curTemp, type;
	/**
	 * Index 0 holds today, which carries curTemp but no hightemp. Indices 1 to 3 hold the first
	 * three forecast entries, which carry hightemp and lowtemp.
	 */
	private List<WeatherInfo> mWeathInfoList;
	private ImageView mWeatherImg;
	private String city;
	/**
	 * The database row matched by city name; doQuery sends its pid only when the lookup returned a
	 * City.
	 */
	private City pid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_weather);
		initView();
		city = getIntent().getStringExtra("city");
        LogUtil.i("mTitle="+mTitle+"city="+city);

        /**
         * 根据城市名称从sqlite获取对应pid
         */
        DBManager manager = new DBManager(this);
        // The database is closed straight after this single lookup, and only the returned City
        // object is kept.
        pid = manager.queryCityByName(city);
        manager.closeDB();

		setBackEvent();
		mTitle.setText(city);
		initWeatherImg();
		queryWeather();
	}
	private void initView() {
		mWeatherImg = (ImageView) findViewById(R.id.iv_weather_bg);
		tv_fengxiang = (TextView) findViewById(R.id.tv_fengxiang);
		fengli = (TextView) findViewById(R.id.fengli);
		tv_curTemp = (TextView) findViewById(R.id.tv_curTemp);
		type = (TextView) findViewById(R.id.type);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_fengli = (TextView) findViewById(R.id.tv_fengli);
		tv_type2 = (TextView) findViewById(R.id.tv_type2);
		tv_temp2 = (TextView) findViewById(R.id.tv_temp2);
		tv_fengli2 = (TextView) findViewById(R.id.tv_fengli2);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
		tv_week2 = (TextView) findViewById(R.id.tv_week2);
		tv_type3 = (TextView) findViewById(R.id.tv_type3);
		tv_temp3 = (TextView) findViewById(R.id.tv_temp3);
		tv_fengli3 = (TextView) findViewById(R.id.tv_fengli3);
		tv_type4 = (TextView) findViewById(R.id.tv_type4);
		tv_temp4 = (TextView) findViewById(R.id.tv_temp4);
		tv_fengli4 = (TextView) findViewById(R.id.tv_fengli4);
		tv_date3 = (TextView) findViewById(R.id.tv_date3);
		tv_week3 = (TextView) findViewById(R.id.tv_week3);
		tv_type5 = (TextView) findViewById(R.id.tv_type5);
		tv_temp5 = (TextView) findViewById(R.id.tv_temp5);
		tv_fengli5 = (TextView) findViewById(R.id.tv_fengli5);
		tv_type6 = (TextView) findViewById(R.id.tv_type6);
		tv_temp6 = (TextView) findViewById(R.id.tv_temp6);
		tv_fengli6 = (TextView) findViewById(R.id.tv_fengli6);
		mTitle=(TextView)findViewById(R.id.tv_common_title);
	}

	/**
	 * 动态设置图片高度
	 */
	private void initHeaderHeigh() {
		// Sizes the background image to the full screen width at a 15:9 ratio. For example, a
		// width of 1080 px gives 1080 / 15 * 9 = 648 px high, truncated to an int.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenWidth = displayMetrics.widthPixels;
		@SuppressWarnings("deprecation")
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 15f * 9));
		mWeatherImg.setLayoutParams(layoutParams);
	}

	/**
	 * 根据系统时间改变天气背景
	 */
	private void initWeatherImg() {
		// Hours 18 to 23 and 0 to 6 count as night, so 6:59 still shows the night image and 7:00
		// switches to the day image.
		int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if ((time >= 18 && time <= 23) || (time >= 0 && time <= 6)) {
			mWeatherImg.setImageResource(R.drawable.more_my_night);
		} else {
			mWeatherImg.setImageResource(R.drawable.more_my_daytime);
		}
    }

	private void queryWeather() {
		// On error the failure is only logged, and the views keep whatever the layout gave them.
		JSONObject jo = doQuery().getJsonObject();
		LogUtil.d(TAG, jo.toString());
		MyRequest.requestPost("http://api.example/jsonclient", jo, "82", new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				doResult(result.toString());
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error.toString());
			}
		});

	}

	private JsonRequest doQuery() {
		JsonRequest params = new JsonRequest();
		params.put("cmd", "82");
		params.put("action", "1");
		params.put("cid", getApp().getCid());
		params.put("tid", getApp().getMy().getId());
        // city and pid are each optional, so a request may carry either, both or neither.
        if(city!=null){
            params.put("city",city);
		}
        if(pid!=null){
            params.put("pid",pid.getPid());
		}
		return params;
	}

	private void doResult(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			// Any other errNum leaves the screen untouched. Every listed key must be present, or
			// getString throws and nothing is shown.
			if (obj.getString("errNum").equals("0")) {
				JSONObject retData = obj.getJSONObject("retData");
				mWeathInfoList = new ArrayList<WeatherInfo>();
				WeatherInfo info = new WeatherInfo();
				JSONObject today = retData.getJSONObject("today");
				info.setFengli(today.getString("fengli"));
				info.setCurTemp(today.getString("curTemp"));
				info.setDate(today.getString("date"));// 日期
				info.setFengxiang(today.getString("fengxiang"));
				info.setType(today.getString("type"));
				info.setWeek(today.getString("week"));
				info.setLowtemp(today.getString("lowtemp"));
				mWeathInfoList.add(info);
				JSONArray forecast = retData.getJSONArray("forecast");
				// Exactly the first three forecast entries are read. A shorter array throws
				// JSONException before initData is reached, so a partial forecast shows nothing at
				// all.
				for (int i = 0; i < 3; i++) {
					JSONObject tomorrow = forecast.getJSONObject(i);
					WeatherInfo info2 = new WeatherInfo();
					info2.setFengli(tomorrow.getString("fengli"));
					info2.setHightemp(tomorrow.getString("hightemp"));
					info2.setDate(tomorrow.getString("date"));
					info2.setFengxiang(tomorrow.getString("fengxiang"));
					info2.setType(tomorrow.getString("type"));
					info2.setWeek(tomorrow.getString("week"));
					info2.setLowtemp(tomorrow.getString("lowtemp"));
					mWeathInfoList.add(info2);
				}
				// initData runs only once all four entries are in the list, because it reads
				// indices 0 to 3 without checks.
				initData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initData() {
		//今日天气
		WeatherInfo info = mWeathInfoList.get(0);
		tv_fengxiang.setText(info.getFengxiang());
		fengli.setText(info.getFengli());
		// The degree sign is stripped from the current temperature, so "23℃" becomes "23".
		String temp = info.getCurTemp().replace("℃", "");
		tv_curTemp.setText(temp);
		type.setText(info.getType());
		//明日天气
		WeatherInfo info2 = mWeathInfoList.get(1);
		// Each forecast day fills two rows that repeat its type and wind force: the first row
		// shows hightemp and the second lowtemp. Days two and three follow the same pattern with
		// their own views.
		tv_date.setText(info2.getDate());
		tv_week.setText(info2.getWeek());
		tv_type.setText(info2.getType());
		tv_temp.setText(info2.getHightemp());
		tv_fengli.setText(info2.getFengli());
		tv_type2.setText(info2.getType());
		tv_temp2.setText(info2.getLowtemp());
		tv_fengli2.setText(info2.getFengli());
		//后天天气
		WeatherInfo info3 = mWeathInfoList.get(2);
		tv_date2.setText(info3.getDate());
		tv_week2.setText(info3.getWeek());
		tv_type3.setText(info3.getType());
		tv_temp3.setText(info3.getHightemp());
		tv_fengli3.setText(info3.getFengli());
		tv_type4.setText(info3.getType());
		tv_temp4.setText(info3.getLowtemp());
		tv_fengli4.setText(info3.getFengli());
		//大后天天气
		WeatherInfo info4 = mWeathInfoList.get(3);
		tv_date3.setText(info4.getDate());
		tv_week3.setText(info4.getWeek());
		tv_type5.setText(info4.getType());
		tv_temp5.setText(info4.getHightemp());
		tv_fengli5.setText(info4.getFengli());
		tv_type6.setText(info4.getType());
		tv_temp6.setText(info4.getLowtemp());
		tv_fengli6.setText(info4.getFengli());
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // The page start here pairs with the page end in onPause under the same key of
	        // mxVersion plus TAG.
	        MobclickAgent.onPageStart(UmengEventKey.mxVersion +TAG); //统计页面
	        MobclickAgent.onResume(this);          //统计时长
	        MobclickAgent.onEvent(this, UmengEventKey.mxVersion +TAG);
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(UmengEventKey.mxVersion +TAG);
	        MobclickAgent.onPause(this);
	    }
}
