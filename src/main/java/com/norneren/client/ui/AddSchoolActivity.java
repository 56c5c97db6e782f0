/*
 * Lets the user pick a region, school, enrolment year and class, then sends them to the server to
 * create a student identity that then awaits approval. On create, a background task loads a
 * three-level region tree from the local database into the area picker, while the year and class
 * pickers are filled locally. Each picker stores its choice as the text of a TextView plus an id
 * in that view's tag, and those tags become the fields of the school-list query and the final
 * submit. Network callbacks post message codes to a Handler that drives progress views, the school
 * picker and dialogs. Coming back from the add-school detail screen marks the cached school list
 * as stale.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.ProvinceBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSchoolActivity extends LemiActivity implements
        View.OnClickListener {
    /**
     * Used both as the log tag and, with a version prefix, as the analytics page and event name in
     * onResume and onPause.
     */
    private static String TAG = AddSchoolActivity.class.getSimpleName();

    private RelativeLayout school_add_rl_area, school_add_rl_class,
            school_add_rl_sel, school_add_rl_year, school_add_rl_addschool;

    private TextView school_add_area, school_add_class, school_add_school,
            school_add_year;
    private OptionsPickerView pvPickerView, yearPickerView, schoolPickerView,
            classPickerView;
    /**
     * Filled once in initOptionsPickerView with the last thirteen years, oldest first.
     */
    private ArrayList<String> yearsList = new ArrayList<String>();
    private String sname;
    /**
     * The three region lists run in parallel: options2Items.get(i) holds the cities of
     * provinces.get(i), and options3Items.get(i).get(j) holds the districts of that province's
     * j-th city, so picker indexes map straight onto them.
     */
    private ArrayList<City> provinces = new ArrayList<City>();
    private ArrayList<ArrayList<City>> options2Items = new ArrayList<ArrayList<City>>();
    private ArrayList<ArrayList<ArrayList<City>>> options3Items = new ArrayList<ArrayList<ArrayList<City>>>();

    /**
     * Cleared and refilled on each successful school query; the school picker listener reads the
     * chosen entry from here by index.
     */
    private ArrayList<ProvinceBean> schoolArrayList = new ArrayList<ProvinceBean>();
    /**
     * Fixed list of classes 1 to 25, built in initOptionsPickerView.
     */
    private ArrayList<City> classList = new ArrayList<City>();
    /**
     * Message codes posted by the network callbacks and dispatched in the handler below.
     */
    private final int WHAT_QUERY_SCHOOL_SUCC = 0x00;
    private final int WHAT_QUERY_SCHOOL_FAILED = 0x01;

    private final int WHAT_ADD_STUDENT_SUCC = 0x02;
    private final int WHAT_ADD_STUDENT_FAILED = 0x03;
    /**
     * Area id sent with the last school query, set in doQuerySchool. onClick compares it with the
     * current area tag to decide whether the cached school list can be reused; the empty string
     * means no valid query yet.
     */
    private String currendPid = "";

    /**
     * Set when the add-school detail screen returns, forcing the next school click to query again
     * even for an unchanged area.
     */
    private boolean hasAddSchool = false;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and its UI
     * work runs there, whichever thread the network callbacks post from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QUERY_SCHOOL_SUCC:
                    Util.hideProgress();
                    // An empty result shows a "no school found" dialog rather than an empty
                    // picker.
                    if (schoolArrayList.size() > 0) {
                        // Closes a picker that is already open so the new list is loaded and shown
                        // fresh.
                        if (schoolPickerView.isShowing()) {
                            schoolPickerView.dismiss();
                        }
                        schoolPickerView.setPicker(schoolArrayList);
                        schoolPickerView.setLabels(null, null, null);
                        schoolPickerView.setTitle("选择学校");
                        schoolPickerView.setCyclic(false);
                        schoolPickerView.show();
                    } else {
                        showDialogOne(AddSchoolActivity.this, "提示", "未查询到学校信息");
                    }
                    break;
                case WHAT_QUERY_SCHOOL_FAILED:
                    // Resetting the id means the next tap on the school row queries again, even
                    // for the same area.
                    currendPid = "";
                    Util.hideProgressView();
                    showDialogOne(AddSchoolActivity.this, "提示", "查询失败");
                    break;
                case WHAT_ADD_STUDENT_SUCC:
                    Util.hideProgressView();
                    showDialogOneWithClose(AddSchoolActivity.this, "提示", "身份创建成功，等待审核...");
                    break;
                case WHAT_ADD_STUDENT_FAILED:
                    Util.hideProgress();
                    showDialogOne(AddSchoolActivity.this, "提示", "身份创建失败");
                    break;
                default:
                    break;
            }
            // Runs after every message. It also hides the progress view, and it only acts further
            // on the query-failure code; because failures are posted as empty messages, obj is
            // null there and the "add school failed" dialog is shown.
            doResult(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_school);
        setBackEvent();
        setAddEvent();
        setGuestureEvent(this, R.id.parentframe);
        initView();
        Util.showProgress(this, "数据加载中……请稍等", false);
        initOptionsPickerView();
        new QueryProvincesDataTask().execute();
    }

    /**
     * 初始化picker视图
     */
    private void initOptionsPickerView() {
        // The area listener writes the name of the deepest level that exists into the text and
        // that level's id into the tag, which later becomes the "did" field.
        pvPickerView = new OptionsPickerView(this);
        pvPickerView
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        String pv = provinces.get(options1).getPickerViewText();
                        String pvid = provinces.get(options1).getId();
                        // A province with no cities falls through to the last branch, which uses
                        // the province's own name and id.
                        if (options2Items.get(options1).size() > 0) {
                            // 确保存在二级地址才进行如下赋值
                            String city = options2Items.get(options1)
                                    .get(option2).getPickerViewText();
                            String cityid = options2Items.get(options1)
                                    .get(option2).getId();
                            if (options3Items.get(options1).get(option2).size() > 0) {
                                String area = options3Items.get(options1)
                                        .get(option2).get(options3)
                                        .getPickerViewText();
                                String id = options3Items.get(options1)
                                        .get(option2).get(options3).getId();
                                // When the province and city names match, the province is left out
                                // of the text; for example province "A", city "A", district "B"
                                // gives "AB" instead of "AAB".
                                if (pv.equals(city)) {
                                    school_add_area.setText(city + area);
                                } else {
                                    school_add_area.setText(pv + city + area);
                                }
                                // A district with a null id keeps whatever tag the view held
                                // before.
                                if (id != null) {
                                    school_add_area.setTag(id);
                                }
                            } else {
                                school_add_area
                                        .setText(pv.equals(city) ? city
                                                : pv + city);
                                school_add_area.setTag(cityid);
                            }
                        } else {
                            school_add_area.setText(pv);
                            school_add_area.setTag(pvid);
                        }

                    }
                });
        // The year choice is stored only as text; doAddStudent sends that text as the enrolment
        // year.
        yearPickerView = new OptionsPickerView(this);
        yearPickerView
                .setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        school_add_year.setText(yearsList.get(options1));

                    }
                });

        // The school choice puts the name in the text and the server id in the tag, and
        // doAddStudent reads both.
        schoolPickerView = new OptionsPickerView(this);
        schoolPickerView.setOnoptionsSelectListener(
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        String schoolId = schoolArrayList.get(options1).getId();
                        String schoolName = schoolArrayList.get(options1)
                                .getPickerViewText();
                        school_add_school.setText(schoolName);
                        school_add_school.setTag(schoolId);
                    }
                });

        // The class tag holds the number as a string, "1" to "25", and is sent as the class id.
        classPickerView = new OptionsPickerView(this);
        classPickerView.setOnoptionsSelectListener(
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2,
                                                int options3) {
                        String id = classList.get(options1).getId();
                        String name = classList.get(options1).getPickerViewText();
                        school_add_class.setText(name);
                        school_add_class.setTag(id);
                    }
                });

        // For current year Y the loop adds Y-12 up to Y, thirteen entries; if the formatted year
        // is null the list stays empty and the year picker is never set up.
        String yearString = Util.getCurrentTime("yyyy");
        if (yearString != null) {
            int year = Integer.parseInt(yearString);
            for (int i = 12; i >= 0; i--) {
                yearsList.add((year - i) + "");
            }
        }

        // Each entry uses the number as both id and parent id, with the label being the number
        // followed by the class suffix.
        for (int i = 1; i < 26; i++) {
            classList.add(new City(i + "", i + "", i + "班"));
        }
        if (yearsList.size() > 0) {
            yearPickerView.setPicker(yearsList);
            yearPickerView.setLabels(null, null, null);

            yearPickerView.setTitle("选择年份");
            yearPickerView.setCyclic(false);
            yearPickerView.setSelectOptions(yearsList.size());
        }

        classPickerView.setPicker(classList);
        classPickerView.setLabels(null, null, null);

        classPickerView.setTitle("选择班级");
        classPickerView.setCyclic(false);
    }

    /**
     * Binds the four text fields that hold the choices and routes taps on all five rows to
     * onClick.
     */
    private void initView() {
        school_add_area = (TextView) findViewById(R.id.school_add_area);
        school_add_class = (TextView) findViewById(R.id.school_add_class);
        school_add_school = (TextView) findViewById(R.id.school_add_school);
        school_add_year = (TextView) findViewById(R.id.school_add_year);

        school_add_rl_area = (RelativeLayout) findViewById(R.id.school_add_rl_area);
        school_add_rl_class = (RelativeLayout) findViewById(R.id.school_add_rl_class);
        school_add_rl_sel = (RelativeLayout) findViewById(R.id.school_add_rl_sel);
        school_add_rl_year = (RelativeLayout) findViewById(R.id.school_add_rl_year);
        school_add_rl_addschool = (RelativeLayout) findViewById(R.id.school_add_rl_addschool);

        school_add_rl_area.setOnClickListener(this);
        school_add_rl_class.setOnClickListener(this);
        school_add_rl_sel.setOnClickListener(this);
        school_add_rl_year.setOnClickListener(this);
        school_add_rl_addschool.setOnClickListener(this);

    }

    /**
     * The save button is looked up with a null check, so a layout without it just has no submit
     * action.
     */
    private void setAddEvent() {
        Button add = (Button) findViewById(R.id.save);

        if (add != null) {
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fields are checked in screen order and only the first blank one is reported;
                    // the request is built only when all four have text.
                    if (Util.isBlank(school_add_area.getText().toString())) {
                        Util.toast("请选择学校所在地");
                    } else if (Util.isBlank(school_add_school.getText()
                            .toString())) {
                        Util.toast("请选择学校");
                    } else if (Util.isBlank(school_add_year.getText()
                            .toString())) {
                        Util.toast("请选择入学年份");
                    } else if (Util.isBlank(school_add_class.getText()
                            .toString())) {
                        Util.toast("请选择班级");
                    } else {
                        Util.showProgressView(AddSchoolActivity.this,
                                "正在创建身份中...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                addStudent();
                            }
                        }).run();
                    }
                }
            });

        }
    }

    /**
     * The send is done through the app's request queue. Response code "0" posts success; any other
     * code, a reply with no code (JSONException) or a network error posts failure.
     */
    protected void addStudent() {
        JsonRequest request = doAddStudent();
        JSONObject json = request.getJsonObject();
        LogUtil.d(TAG, json.toString());
        // The request body is the JSON built from the current picker tags and texts in
        // doAddStudent.
        JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient",
                json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                try {
                    if ("0".equals(response.getString("code"))) {
                        handler.sendEmptyMessage(WHAT_ADD_STUDENT_SUCC);
                    } else {
                        handler.sendEmptyMessage(WHAT_ADD_STUDENT_FAILED);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(WHAT_ADD_STUDENT_FAILED);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(WHAT_ADD_STUDENT_FAILED);
                LogUtil.d(TAG, error);
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * query province
     */
    class QueryProvincesDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d(TAG, "query province");
            try {
                DBManager db = new DBManager(AddSchoolActivity.this);
                // Provinces are the rows whose parent id is "0"; cities and districts are loaded
                // by passing each parent's id down, one query per parent.
                provinces = db.queryCityByPid("0");
                for (City p : provinces) {
                    // Only provinces is replaced; options2Items and options3Items are appended to,
                    // which keeps the indexes aligned for the single run started in onCreate.
                    ArrayList<ArrayList<City>> cityAreas = new ArrayList<ArrayList<City>>();
                    ArrayList<City> cityDataFromProvinces = db.queryCityByPid(p
                            .getId());
                    options2Items.add(cityDataFromProvinces);
                    for (City c : cityDataFromProvinces) {
                        ArrayList<City> cityAreas01 = db.queryCityByPid(c
                                .getId());
                        cityAreas.add(cityAreas01);
                    }
                    options3Items.add(cityAreas);
                }
                db.closeDB();
            } catch (Exception ex) {
                // Any database error is only logged, so the picker receives whatever was loaded
                // before the failure.
                LogUtil.d("province", "query db", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pvPickerView.setPicker(provinces, options2Items, options3Items, true);
            pvPickerView.setLabels(null, null, null);
            pvPickerView.setTitle("选择区域");
            pvPickerView.setCyclic(false);

            // Closes the loading progress opened in onCreate once the area picker has its data.
            Util.hideProgress();
        }
    }

    /**
     * query school
     */
    private void querySchoolData() {
        LogUtil.d(TAG, "query School");
        try {
            JsonRequest request = doQuerySchool();
            JSONObject json = request.getJsonObject();
            LogUtil.d(TAG, json.toString());
            JsonObjectRequest req = new JsonObjectRequest(
                    "http://www.server.example/jsonclient", json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.d(TAG, response.toString());
                            try {
                                if ("0".equals(response.getString("code"))) {
                                    // Each body entry becomes a ProvinceBean with "id" as its id
                                    // and "sname" as its display name.
                                    JSONArray ja = response.optJSONArray("body");
                                    // Cleared first so schools of a previous area never remain in
                                    // the list.
                                    schoolArrayList.clear();
                                    for (int i = 0; i < ja.length(); i++) {
                                        ProvinceBean school = new ProvinceBean();
                                        school.setId(ja.getJSONObject(i)
                                                .optString("id"));
                                        school.setPname(ja.getJSONObject(i)
                                                .optString("sname"));
                                        schoolArrayList.add(school);
                                    }
                                    handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_SUCC);
                                } else {
                                    handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
                    LogUtil.d(TAG, error);
                }
            });
            getApp().addToRequestQueue(req);
        } catch (Exception ex) {
            handler.sendEmptyMessage(WHAT_QUERY_SCHOOL_FAILED);
            LogUtil.d("province", "query db", ex);
        }
    }

    /**
     * Handles the add-school result: code "1022" leaves the screen, "0" returns the new school id
     * and the name via setResult(1, ...) and shows a success dialog, and anything else shows a
     * failure dialog.
     */
    private void doResult(Message msg) {
        hideProgress();
        if (msg != null) {
            if (msg.what == WHAT_QUERY_SCHOOL_FAILED) {
                if (msg.obj == null) {
                    showDialogOne(this, "提示信息", "添加学校失败");
                } else {
                    JSONObject jo = null;
                    try {
                        // Parse errors in the result are only logged and no dialog is shown.
                        jo = new JSONObject((String) msg.obj);
                        if ("1022".equals(jo.getString("code"))) {
                            onBackPressed();
                        } else if ("0".equals(jo.getString("code"))) {
                            Intent i = new Intent();
                            i.putExtra("sid", jo.getString("schoolid"));
                            i.putExtra("sname", sname);
                            // 返回接收码
                            setResult(1, i);
                            showDialogOneWithClose(this, "提示信息", "添加学校成功");
                        } else {
                            showDialogOne(this, "提示信息", "添加学校失败");
                        }
                    } catch (Exception ex) {
                        LogUtil.d("lemi", "add school", ex);
                    }
                }
            }
        }
    }

    /**
     * Besides building the request, this records the area id in currendPid, which onClick later
     * uses to detect an area change.
     */
    public JsonRequest doQuerySchool() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "24");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        // With no current child or no child tid, the literal "0" is sent as the tid.
        if (getApp().getCurChild() != null
                && getApp().getCurChild().getTid() != null)
            req.put("tid", getApp().getCurChild().getTid());
        else
            req.put("tid", "0");
        if (school_add_area.getTag() != null) {

        }
        currendPid = school_add_area.getTag().toString();
        req.put("did", currendPid);
        return req;
    }

    /**
     * Uses action "3" of the same command as the school query; "did", "sid" with "sname", and
     * "classid" are only added when the matching tag is set, while the year text is always sent.
     */
    private JsonRequest doAddStudent() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "24");
        req.put("action", "3");
        req.put("tid", getApp().getCurChild().getTid());
        req.put("cid", getApp().getCid());
        if (school_add_area.getTag() != null) {
            req.put("did", school_add_area.getTag().toString());
        }
        if (school_add_school.getTag() != null) {
            req.put("sid", school_add_school.getTag().toString());
            req.put("sname", school_add_school.getText().toString());
        }

        req.put("enrol_year", school_add_year.getText().toString());
        if (school_add_class.getTag() != null) {
            req.put("classid", school_add_class.getTag().toString());
        }
        // 加入了学生名称
        req.put("nickname", getApp().getCurChild().getNickname());
        return req;
    }

    @Override
    public void onClick(View v) {
        // Each row opens its picker; an open picker is dismissed first so show() starts fresh, and
        // the keyboard is hidden before the picker appears.
        switch (v.getId()) {
            case R.id.school_add_rl_area:
                if (pvPickerView.isShowing()) {
                    pvPickerView.dismiss();
                }
                hideSoftInputView();
                pvPickerView.show();
                break;
            case R.id.school_add_rl_sel:
                // Choosing a school needs an area, because its tag is the district id sent in the
                // query.
                Object tagObject = school_add_area.getTag();
                if (tagObject == null) {
                    showDialogOne(this, "提示", "请先选择学校所在地");
                    break;
                }
                // Queries again when the area differs from the last queried one or a school was
                // just added; otherwise the cached list is reused with no network call.
                if (currendPid == null
                        || !currendPid.equals(tagObject.toString())
                        || hasAddSchool) {
                    hasAddSchool = false;
                    Util.showProgress(AddSchoolActivity.this, "正在查询学校信息中……",
                            true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            querySchoolData();
                        }
                    }).run();
                } else {
                    if (schoolArrayList.size() > 0) {
                        if (schoolPickerView.isShowing()) {
                            schoolPickerView.dismiss();
                        }
                        Util.hideSoftInputView(this);
                        schoolPickerView.show();
                    } else {
                        showDialogOne(this, "提示", "未查询到学校信息");
                    }
                }

                break;
            case R.id.school_add_rl_year:
                if (yearPickerView.isShowing()) {
                    yearPickerView.dismiss();
                }
                Util.hideSoftInputView(this);
                yearPickerView.show();
                break;
            case R.id.school_add_rl_class:
                if (classPickerView.isShowing()) {
                    classPickerView.dismiss();
                }
                Util.hideSoftInputView(this);
                classPickerView.show();
                break;
            case R.id.school_add_rl_addschool:
                // Adding a school also needs an area, whose id and display text are passed to the
                // detail screen.
                Object tagObject1 = school_add_area.getTag();
                if (tagObject1 == null) {
                    showDialogOne(this, "提示", "请先选择学校所在地");
                    break;
                }
                Intent intent = new Intent(this, AddSchoolDetailActivity.class);
                intent.putExtra("did", tagObject1.toString());
                intent.putExtra("cname", school_add_area.getText().toString());
                // Request code 100 is matched in onActivityResult to mark the school list stale.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 100, whatever its result code, makes the next school tap query
        // the server again.
        if (requestCode == 100)
            hasAddSchool = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing under the same key that onPause ends, so the two calls must stay
        // paired.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
