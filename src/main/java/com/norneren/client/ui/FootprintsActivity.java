/*
 * Lists a child's footprints for one day, today by default, and opens FootprintActivity on a
 * tapped entry. onCreate works out the weekday first, then the date text and mDay, and only then
 * fetches, because the query sends mDay. fetchData posts a JSON query through the app's Volley
 * queue. doResult turns the reply into FootprintBean objects, replaces the static footprints list
 * and rebuilds the list view. Picking a date in the calendar dialog resets mDay and the weekday
 * and fetches again. FootprintActivity reads footprints directly, so the position passed on a tap
 * indexes this same list.
 */
package com.norneren.client.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.FootprintBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FootprintsActivity extends LemiActivity {
    private String TAG = "FootprintsActivity";
    private String nickname;
    private String tid;
    private ListView listview;
    /**
     * Shared with FootprintActivity. It starts as an empty list, so it is not null before the
     * first reply, and doResult assigns a new list rather than filling this one.
     */
    public static List<FootprintBean> footprints = new ArrayList<>();
    private FootprintItemAdapter adapter;
    private DisplayImageOptions options; // 设置图片显示相关参数
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private TextView datetxt;
    /**
     * Chinese weekday name that showWeek sets and the date text shows.
     */
    private String week;
    /**
     * Query date in yyyy-MM-dd form, sent as the date field of every request.
     */
    private String mDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.footprints);

        Intent it = getIntent();
        nickname = it.getStringExtra("nickname");
        tid = it.getStringExtra("tid");
        // Must run before setName, which puts week into the date text.
        showWeek(Calendar.getInstance());
        setDateEvent();
        setName();
        setBackEvent();
        setGuestureEvent(this, R.id.parentframe);
        setGuestureEvent(this, R.id.mainframe);
        options = ImageUtil.initImageOptions(null, 0);
        // With no network no request is made here. A later date pick still calls fetchData without
        // this check.
        if(checkNetState()){
            fetchData();
        }
    }

    private void fetchData(){
        // The progress indicator is hidden on both success and error. On error nothing else
        // happens, so the list stays as it was.
        showProgress(true);
        JSONObject request=this.doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req=new JsonObjectRequest("https://server.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                doResult(response);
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

    private void setName(){
        TextView name=(TextView)findViewById(R.id.footprint_name);
        datetxt=(TextView)findViewById(R.id.footprint_date);
        name.setText(nickname);

        // Today's date in the device's default time zone becomes mDay.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(c.getTimeInMillis());
        mDay  = sdf.format(d);
        datetxt.setText(" 在" + mDay +"(" + week +")");
    }

    private void showWeek(Calendar calendar) {
        // The zone is set before the field is read, so the weekday follows UTC+8. DAY_OF_WEEK runs
        // from 1 for Sunday to 7 for Saturday, which is why the mapping below looks the way it
        // does.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("2".equals(mWay)) {
            week = "星期一";
        } else if ("3".equals(mWay)) {
            week = "星期二";
        } else if ("4".equals(mWay)) {
            week = "星期三";
        } else if ("5".equals(mWay)) {
            week = "星期四";
        } else if ("6".equals(mWay)) {
            week = "星期五";
        } else if ("7".equals(mWay)) {
            week = "星期六";
        } else if ("1".equals(mWay)) {
            week = "星期日";
        }
    }

    private void setDateEvent(){
        ImageView calendar=(ImageView)findViewById(R.id.footprint_calendar);
        calendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new MyDatePickerDialog(FootprintsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                    // DatePicker months are zero-based, like Calendar's, so month
                                    // passes through unchanged. The time of day is kept from the
                                    // current moment.
                                    Calendar c = Calendar.getInstance();
                                    c.set(year, month, dayOfMonth);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    Date d = new Date(c.getTimeInMillis());
                                    mDay = sdf.format(d);
                                    showWeek(c);
                                    datetxt.setText("在" + mDay + "(" + week + ")");
                                    // A new request for the picked day; its reply replaces the
                                    // list.
                                    fetchData();
                            }
                        },
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });
    }

    /**
     * onStop is overridden with an empty body, so DatePickerDialog's own onStop code does not run
     * when the dialog stops.
     */
    class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack,year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
            // 不调用父类的onStop()
        }
    }

    private void updateListView(){
        showProgress(false);
        // Builds a fresh adapter on footprints on each call, so it always wraps the current list
        // object.
        adapter = new FootprintItemAdapter(footprints, this);
        listview = (ListView) findViewById(R.id.footprint_listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent i = new Intent(FootprintsActivity.this, FootprintActivity.class);
                // The list position is passed as is, and FootprintActivity uses it as an index
                // into footprints.
                i.putExtra("index", position);
                i.putExtra("tid", tid);
                i.putExtra("nickname", nickname);
                startActivity(i);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
            }
        });

        // An empty result hides the list and shows the shared empty item with a message. Otherwise
        // the empty item is hidden and the list is shown.
        if (footprints.isEmpty()) {
            Util.setEmptyListItemVisible(this, "没有查询到足迹信息");
            listview.setVisibility(View.INVISIBLE);
        } else {
            adapter.notifyDataSetChanged();
            listview.setVisibility(View.VISIBLE);
            RelativeLayout empty=(RelativeLayout)findViewById(R.id.empty_list_item);
            empty.setVisibility(View.GONE);
        }
    }


    private JsonRequest doQuery(){
        JsonRequest req=new JsonRequest();
        // cmd and action are fixed values. tid and cid choose whose footprints are returned, and
        // date limits them to mDay.
        req.put("cmd","11");
        req.put("action", "1");
        req.put("tid", tid);
        req.put("cid", getApp().getCid());
        req.put("date",mDay);
        return req;
    }

    /**
     * 处理请求结果
     *
     * @param json
     *            Json对象
     */
    private void doResult(JSONObject json) {
        LogUtil.d("footprints","queryFootData(),tid="+tid+",date="+mDay);
        // The list is built separately and replaces footprints only once parsing succeeds. If code
        // is not "0", the previous list and list view are kept.
        List<FootprintBean> list = new ArrayList<FootprintBean>();
        FootprintBean data = null;
        JSONArray items = null;

        try {
            String code = json.getString("code");
            if ("0".equals(code)) {
                items = json.getJSONArray("body");
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.getJSONObject(index);
                    // optString yields an empty string for a missing key, so an entry whose x is
                    // missing or blank is skipped and never reaches the list.
                    if(item.optString("x").trim().isEmpty()||item.optString("x").trim().isEmpty()){
                        continue;
                    }
                    data = new FootprintBean(item);
                    list.add(data);
                }
                // With no usable items this is an empty list, so updateListView shows the empty
                // message.
                footprints = list;
                updateListView();
                LogUtil.d("footprints","queryFootData(),found data,size="+footprints.size());
            }
        } catch (Exception e) {
            // Any parse failure is only logged. footprints keeps the previous list.
            LogUtil.d("queryFootData", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the shared image loader after the back press is handled.
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release: the activity finishes and the loader's memory cache is
        // cleared. Returning true skips the superclass's onKeyUp for this key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            imageLoader.clearMemoryCache();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page and event tracking here use the fixed track key, not a version-plus-name key like
        // FootprintActivity's.
        MobclickAgent.onPageStart(UmengEventKey.track);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.track);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes the page timing that onResume opened.
        MobclickAgent.onPageEnd(UmengEventKey.track);
        MobclickAgent.onPause(this);
    }
}
