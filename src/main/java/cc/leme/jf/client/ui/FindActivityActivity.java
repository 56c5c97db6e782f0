/*
 * Shows a paged, filterable list of activities loaded from a JSON service and lets the user open
 * each one as a detail or web page. onCreate restores the saved city and type for the current
 * channel from preferences, lets category-page extras override them, wires the pickers, the
 * free-price button and pull-to-refresh, then, if the network is up, requests the type list and
 * the first page. Every list request goes through fetchData, which asks doQuery for the body;
 * doQuery turns the shared refresh flags and the static mPageNum into the page to send. showData
 * appends each page into mRowsTotal, which the inner adapter renders. Picker and detail screens
 * report back through onActivityResult, which is keyed on result codes and resets paging before
 * refetching.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.ProvinceActivity;
import com.norneren.client.ui.TypeGridActivity;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the list's item-click listener, so row taps arrive in onItemClick.
 */
public class FindActivityActivity extends LemiActivity implements AdapterView.OnItemClickListener {

    private String TAG = "localactivity";
    private PullToRefreshListView listView;
    private FindActivityAdapter adapter;
    private DisplayImageOptions options;
    /**
     * Static, so the page number outlives a single instance and is shared by all of them; it is
     * sent as currpage and is reset to 1 in onStop only when the screen is finishing or being
     * recreated.
     */
    private static int mPageNum = 1;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * infoRows holds only the most recent page as parsed, while typeRows holds the type list from
     * showTypeData and stays null until that response arrives.
     */
    public List<HashMap<String, String>> infoRows, typeRows;

    /**
     * pid and pname come from the province picker (result 105), and did and dname from result 3;
     * cityid and typeid are the filters that doQuery sends.
     */
    private String pid, did, typeid, cityid, pname, cname, dname, typename, price;
    /**
     * isFree is set to true only by the fee button and is not cleared in this class, so every
     * later query keeps the price filter.
     */
    private Boolean isFree = false;
    /**
     * isFresh marks a pull-to-refresh in flight; showData or the error listener clears it after
     * stopping the refresh animation.
     */
    private boolean isFresh = false;
    /**
     * These two flags pick the direction: doQuery uses them to reset or advance mPageNum, and
     * showData uses them to choose between scrolling to the top and keeping the new rows in view.
     */
    private boolean isDownFresh = false, isUpFresh = false;
    /**
     * Index in mRowsTotal of the first row of the newest page; pull-up scrolls there.
     */
    public int pos = 0;
    /**
     * All rows loaded so far, across pages; the adapter is bound to this same list object, so
     * clearing it and calling notifyDataSetChanged empties the screen at once.
     */
    private List<HashMap<String, String>> mRowsTotal = new ArrayList<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localactivity);
        // The adapter is attached to the list only in showData, after bindData has given it rows,
        // because getCount reads data.size().
        adapter = new FindActivityAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        initIndicator();
        // 初始化侦听器
        initRefreshListener();
        setBackEvent();

        options = ImageUtil.initImageOptions(null, 0);

        // 初始化缓存
        showLocalData(TAG);
        // 获取地址
        showCity(); 
        setCityEvent();
        //获取类型
        showType();
        // 分类页带来的类型和城市
        if (getIntent().hasExtra("ptid")) {
            typeid = getIntent().getStringExtra("ptid");
            cityid = getIntent().getStringExtra("cityid");
            setItemText(R.id.tv_typename, getIntent().getStringExtra("title"));
            setItemText(R.id.city, getIntent().getStringExtra("cityname"));
        }
        setTypeEvent();
        setPriceEvent();

        // 网络访问
        if (checkNetState()) {
            // The two requests are independent and may finish in either order; the type button
            // does nothing until typeRows has been filled.
            queryTypeData();
            fetchData();
        }

    }

    private void initRefreshListener() {
        // OnRefreshListener2 reports pull-down and pull-up separately, which is what lets the two
        // flags below differ.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label holds the current date and time in abbreviated form, shown as the
                // last-updated text under the header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // With isDownFresh set, doQuery resets mPageNum to 1, so showData clears
                // mRowsTotal and replaces the list.
                isFresh = true;
                isDownFresh = true;
                fetchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With isUpFresh set, doQuery advances mPageNum, so showData appends the next page
                // below the existing rows.
                isFresh = true;
                isUpFresh = true;

                fetchData();
            }
        });
    }

    private void initIndicator() {

        // The proxy with (true, false) styles only the pull-down header, and the proxy with
        // (false, true) below styles only the pull-up footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT); // 设置字样
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放立即刷新");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("释放立即加载");

    }

    // 免费事件
    private void setPriceEvent() {
        // Turns on the price filter and reloads from page 1; since mPageNum is 1, showData
        // replaces the rows instead of appending.
        TextView tvcity = (TextView) findViewById(R.id.tv_fee);
        tvcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFree = true;
                price = "免费";
                mPageNum = 1;
                fetchData();
            }
        });
    }


    /**
     * 类型查询
     */
    private void queryTypeData() {
        // Every showProgress(true) here is matched by showProgress(false) in both the success and
        // error listeners.
        showProgress(true);

        JsonRequest request = this.queryType();

        JSONObject jsonObject = request.getJsonObject();

        LogUtil.d(TAG, jsonObject.toString());

        // The request body comes from queryType (action 3); the reply goes to showTypeData.
        JsonObjectRequest req = new JsonObjectRequest("http://www.app-server.example/jsonclient", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                showTypeData(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
            }
        });

        // Volley runs the request on the app-wide queue and delivers both callbacks on the main
        // thread, so they may touch views directly.
        getApp().addToRequestQueue(req);
    }

    /**
     * doQuery runs each time a request is built, so the page arithmetic happens once per fetch,
     * before the request is sent.
     */
    private void fetchData() {
        showProgress(true);

        JsonRequest request = this.doQuery();

        JSONObject jsonObject = request.getJsonObject();

        LogUtil.d(TAG, jsonObject.toString());

        JsonObjectRequest req = new JsonObjectRequest("http://www.app-server.example/jsonclient", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                showData(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the refresh animation is stopped and all three flags are cleared so
                // the next pull starts from a clean state.
                showProgress(false);
                LogUtil.d(TAG, error);
                listView.onRefreshComplete();
                isFresh = false;
                isDownFresh = false;
                isUpFresh = false;
            }
        });

        getApp().addToRequestQueue(req);
    }

    /**
     * 获取城市
     */
    private void showCity() {

        // Keys carry getCid() as a suffix, so each channel keeps its own saved city; "" is the
        // default passed for a missing key.
        String cid = getApp().getSharedPreferencesValues("FIND_CHANNEL_CID" + getApp().getCid(), "");
        String cityname = getApp().getSharedPreferencesValues("FIND_CHANNEL_CNAME" + getApp().getCid(), "");

        if (cid != null)
            cityid = cid;

        if (cityname != null) {
            cname = cityname;
            setItemText(R.id.city, cname);
        }

    }

    /**
     * 获取类型
     */
    private void showType() {
        // The locals shadow the fields of the same names, which is why the assignments below use
        // this.
        String typeid = getApp().getSharedPreferencesValues("FIND_CHANNEL_TYPE_ID" + getApp().getCid(), "");
        String typename = getApp().getSharedPreferencesValues("FIND_CHANNEL_TYPE_NAME" + getApp().getCid(), "");

        if (typeid != null)
            this.typeid = typeid;

        if (typename != null) {
            this.typename = typename;
            setItemText(R.id.tv_typename, typename);
        }
    }

    /**
     * 设置城市
     */
    private void setCityEvent() {
        View tvcity = findViewById(R.id.tvcity);
        tvcity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Request code 1; the province picker's answer arrives with result code 105 and is
                // handled in onActivityResult.
                Intent intent = new Intent(FindActivityActivity.this, ProvinceActivity.class);
                intent.putExtra("All", true);
                intent.putExtra("city", getItemText(R.id.city));
                intent.putExtra("mPageNum", mPageNum);

                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    /**
     * 设置类型
     */
    private void setTypeEvent() {
        View tvcity = findViewById(R.id.tv_type);
        tvcity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // typeRows is filled only by showTypeData, so until the type response has rows the
                // tap is ignored.
                if (typeRows == null || typeRows.isEmpty()) {
                    LogUtil.d(TAG, "typelist null");
                    return;
                }

                // The type list is handed to the application object before the picker starts, not
                // put in the intent.
                getApp().setTypeList(typeRows);
                Intent intent = new Intent(FindActivityActivity.this, TypeGridActivity.class);
                intent.putExtra("classname", getItemText(R.id.tv_typename));
                intent.putExtra("mPageNum", mPageNum);
                // Request code 4; onActivityResult handles the picker's answer under result code 4
                // or 106.
                startActivityForResult(intent, 4);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

            }
        });
    }

    /**
     * Builds the list query. For a pull-up, page 1 becomes 2, while a later page advances only if
     * the previous page returned rows; for example, if page 3 came back empty, the next pull-up
     * asks for page 3 again. A pull-down forces page 1. With neither flag set, mPageNum is sent
     * unchanged, such as the 1 set after a filter change.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","41");
        req.put("action","1");
        req.put("tid",getApp().getMy().getId());
        req.put("cid",getApp().getCid());

        // A null cityid, which the "all provinces" choice in onActivityResult produces, is sent as
        // "0".
        if (cityid != null)
            req.put("cityid", cityid);
        else
            req.put("cityid", "0");

        // A null typeid or "0" omits ptid, so no type filter is sent.
        if (typeid != null && !"0".equals(typeid))
            req.put("ptid", typeid);

        if (isFree && price != null) {
            req.put("price", price);
        }

        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else {
                if (infoRows.size() != 0)
                    mPageNum++;

            }
        }

        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));


        return req;
    }

    private JsonRequest queryType() {
        JsonRequest req = new JsonRequest();
        req.put("cmd","41");
        req.put("action","3");
        req.put("tid",getApp().getMy().getId());
        req.put("cid",getApp().getCid());
        return req;
    }

    /**
     * Copies each JSON element into a string map. getString throws on a missing key, so an element
     * lacking any required field is logged and skipped without affecting the others. A null array
     * gives an empty list. The sort compares time values as strings, newest first, which matches
     * chronological order only when all times share one fixed-width format.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            // 处理json数据
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("name", json.getString("name"));
                    hash.put("time", json.getString("time"));
                    hash.put("institutional", json.getString("institutional"));
                    hash.put("principal", json.getString("principal"));
                    hash.put("shape", json.getString("shape"));
                    hash.put("flow", json.getString("flow"));
                    hash.put("criterion", json.getString("criterion"));
                    hash.put("address", json.getString("address"));
                    hash.put("content", json.getString("content"));
                    hash.put("apply_way", json.getString("apply_way"));
                    hash.put("apply_time", json.getString("apply_time"));
                    hash.put("price", json.getString("price"));
                    hash.put("urltype", json.getString("urltype"));
                    hash.put("consult", json.getString("consult"));
                    if (json.getString("logo") != null) {
                        hash.put("logo", json.getString("logo"));
                    }
                    // outsideurl is optional and is copied only when present; onItemClick reads it
                    // for rows whose urltype is "1".
                    if (json.has("outsideurl")) {
                        hash.put("outsideurl", json.getString("outsideurl"));
                    }
                    hash.put("actionlognum", json.getString("actionlognum"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("activity", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorting is per page, so mRowsTotal is a run of pages that are each sorted on
                // their own, not one list sorted as a whole.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return (object2.get("time").compareTo(object1.get("time")));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * Maps ptid to id and activitytype to name so the type picker sees the same keys as a list
     * row. The descending sort compares ids as strings, so "9" comes before "10" because '9' is
     * greater than '1'.
     */
    public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            // 处理json数据
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("ptid"));
                    hash.put("name", json.getString("activitytype"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("activity", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return (object2.get("id").compareTo(object1.get("id")));
                    }
                });
            }
        }
        return listvalue;
    }


    /**
     * Called only when page 1 arrives: an empty first page shows the placeholder text and hides
     * the list, and a non-empty one hides the placeholder.
     */
    private void initList() {
        if (infoRows == null || infoRows.isEmpty()) {
            Util.setEmptyListItemVisible(this, "抱歉，没查询到数据！");
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.empty_list_item);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when code is "0"; any other code leaves the screen unchanged. A missing or empty
     * body is parsed as null, which yields an empty page.
     */
    @Override
    protected void showData(String response) {

        try {
            JSONObject jo = new JSONObject(response);

            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    infoRows = parseRows(ja);
                } else {
                    infoRows = parseRows(null);
                }

                if (infoRows != null) {
                    pos = mRowsTotal.size();

                    // Page 1 means a pull-down, a filter change or the first load, so earlier rows
                    // are dropped rather than kept under the new ones.
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }

                    // pos is taken after any clearing and before appending; for example, with 20
                    // rows on screen and a 10-row page 2, pos is 20, the index of the first new
                    // row.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(infoRows);
                    adapter.bindData(mRowsTotal);

                }
                // Reattaching the adapter refreshes the list for page 1; later pages rely on the
                // notifyDataSetChanged in the pull-up branch.
                if(mPageNum==1){
                    listView.setAdapter(adapter);
                    initList();
                }

                if (isFresh) {
                    listView.onRefreshComplete();

                    if (isDownFresh) {

                        listView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }

                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();

                        // Keeps the first newly loaded row 40 pixels below the top, so the user
                        // sees the new page start rather than jumping to the top.
                        listView.getRefreshableView().setSelectionFromTop(pos, 40);

                        // An empty page leaves mPageNum unchanged in doQuery, so the next pull-up
                        // asks for the same page again.
                        if (infoRows.size() == 0) {
                            Toast.makeText(this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
                        }

                        isUpFresh = false;
                    }

                    isFresh = false;
                }

            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    /**
     * A response with rows is parsed and cached raw under TAG plus "-ACTIVETYPE" through
     * saveToData; an empty body gives an empty typeRows, which keeps the type button inert. A
     * missing body throws and is logged, leaving typeRows as it was.
     */
    protected void showTypeData(String response) {

        try {

            JSONObject jo = new JSONObject(response);

            if ("0".equals(jo.getString("code"))) {

                JSONArray ja = jo.getJSONArray("body");

                if (ja.length() > 0) {
                    typeRows = parseTypeRows(ja);

                    // 保存缓存
                    saveToData(TAG + "-ACTIVETYPE", response);
                } else {
                    typeRows = parseTypeRows(null);
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops pending image loads once the screen is leaving.
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here: the activity finishes and the image loader's memory cache
        // is cleared, and true is returned so no other handler sees the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            imageLoader.clearMemoryCache();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {

        // Dispatch below is keyed on the result code each picker returns, not on the request code;
        // a cancel leaves the filters alone.
        if (result == RESULT_CANCELED)
            return;

        if (105 == result) {

            // Clearing the rows and notifying the adapter empties the list before the new page
            // arrives, and mPageNum 1 makes showData replace rather than append.
            mRowsTotal.clear();
            adapter.notifyDataSetChanged();
            mPageNum = 1;
            pid = data.getStringExtra("pid");
            pname = data.getStringExtra("pname");
            // pid "0" means all provinces: it is saved, cityid is cleared so doQuery sends "0",
            // and the list is refetched. Any other province opens the city picker, whose choice
            // comes back as result 107.
            if ("0".equals(pid)) {
                saveToData("FIND_CHANNEL_CID" + getApp().getCid(), pid);
                saveToData("FIND_CHANNEL_CNAME" + getApp().getCid(), pname);
                cityid = null;
                setItemText(R.id.city, pname);
                fetchData();
            } else {

                Intent lIntent = new Intent(this, CityActivity.class);
                lIntent.putExtra("pid", pid);
                lIntent.putExtra("city", getItemText(R.id.tv_typename));
                lIntent.putExtra("mPageNum", mPageNum);
                startActivityForResult(lIntent, 2);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

        }


        if (107 == result) {
            mRowsTotal.clear();
            adapter.notifyDataSetChanged();
            mPageNum = 1;
            cityid = data.getStringExtra("cid");
            cname = data.getStringExtra("cname");
            setItemText(R.id.city, cname);
            saveToData("FIND_CHANNEL_CID" + getApp().getCid(), cityid);
            saveToData("FIND_CHANNEL_CNAME" + getApp().getCid(), cname);
            fetchData();
        }

        // A district choice only stores its id and name; no fetch follows.
        if (3 == result) {
            did = data.getStringExtra("did");
            dname = data.getStringExtra("dname");
        }


        // Result 4 or 106 carries a new type. It is saved per channel, then showType reads it back
        // from preferences and updates the label, and the list is refetched only when the network
        // is up.
        if (4 == result || 106 == result) {
            mRowsTotal.clear();
            adapter.notifyDataSetChanged();
            mPageNum = 1;
            typeid = data.getStringExtra("typeid");
            typename = data.getStringExtra("typename");

            saveToData("FIND_CHANNEL_TYPE_ID" + getApp().getCid(), typeid);
            saveToData("FIND_CHANNEL_TYPE_NAME" + getApp().getCid(), typename);
            showType();

            if (!checkNetState()) {
                return;
            }

            fetchData();
        }

        // A detail screen hands back its page number; a missing extra gives 0.
        if (10 == result) {
            if (data != null) {
                mPageNum = data.getIntExtra("mPageNum", 0);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // When the click position is ahead of the adapter id, which happens when the list counts a
        // header row, it is shifted down so it indexes mRowsTotal; getItemAtPosition adds the one
        // back to read the same row through the list.
        if (position > id) {
            position = position - 1;
        }

        //在适配器中取得数据
        HashMap<String, String> hashMap = (HashMap<String, String>) parent.getItemAtPosition(position + 1);
        if (hashMap != null && hashMap.containsKey("urltype")) {

            // urltype "1" opens outsideurl in a web view; any other value, or a row without
            // urltype, opens the detail screen with request code 10, whose result code 10 returns
            // mPageNum.
            if (hashMap.get("urltype").equals("1")) {
                // 跳转到WEB页面

                Intent i = new Intent(this, WebViewActivity.class);
                i.putExtra("outsideurl", hashMap.get("outsideurl"));
                startActivity(i);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            } else {
                Intent i = new Intent(this, FindActivityDetailActivity.class);
                i.putExtra("id", mRowsTotal.get(position).get("id"));
                i.putExtra("price", mRowsTotal.get(position).get("price"));
                i.putExtra("mPageNum", mPageNum);
                startActivityForResult(i, 10);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        } else {
            Intent i = new Intent(this, FindActivityDetailActivity.class);
            i.putExtra("id", mRowsTotal.get(position).get("id"));
            i.putExtra("price", mRowsTotal.get(position).get("price"));
            i.putExtra("mPageNum", mPageNum);
            startActivityForResult(i, 10);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a screen that is going away starts over; one under a detail or web page keeps its page.
        if (isFinishing() || isChangingConfigurations()) {
            mPageNum = 1;
        }
    }

    /**
     * Renders the bound list of maps, one row per map, reading the same keys that parseRows
     * writes.
     */
    private final class FindActivityAdapter extends BaseAdapter {
        private List<? extends Map<String, ?>> data;

        /**
         * Keeps a reference to the caller's list rather than a copy, so later changes to
         * mRowsTotal show up after notifyDataSetChanged.
         */
        public void bindData(List<? extends Map<String, ?>> data) {
            LogUtil.d(TAG, "bindData() " + data);
            this.data = data;
        }

        /**
         * Holds the child views of one inflated row, so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            public ImageView logo;
            public TextView name;
            public TextView time;
            public TextView price;
            public TextView nums;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.localactivityitem, parent, false);

                holder = new ViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.price = (TextView) convertView.findViewById(R.id.tv_privce);
                holder.nums = (TextView) convertView.findViewById(R.id.tv_actionlognum);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //固定图片显示比例
            Util.setImageViewWight(holder.logo, 1, 1.6f);

            // An image is requested only when the row has a logo URL.
            if ((String) data.get(position).get("logo") != null) {
                ImageLoader.getInstance().displayImage((String) data.get(position).get("logo"), holder.logo, options);
            }
            holder.name.setText((String) data.get(position).get("name"));
            holder.time.setText((String) data.get(position).get("time"));
            // "0.00" is shown only if reading the price throws; otherwise the stored string
            // follows the yuan sign.
            String price = "0.00";
            try {
                price = (String) data.get(position).get("price");
            } catch (Exception ex) {
                LogUtil.d(TAG, ex);
            }
            holder.price.setText("¥ " + price);

            // The literal "null" is what getString gives for a JSON null, so it is hidden just
            // like a zero count; any other value is shown with the sign-up suffix.
            if ("0".equals(data.get(position).get("actionlognum")) || "null".equals(data.get(position).get("actionlognum"))) {
                holder.nums.setText("");
            } else {
                holder.nums.setText(data.get(position).get("actionlognum") + "人报名 ");
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row index in data; onItemClick compares it with the click position to
            // detect a row shifted by a header.
            return position;
        }

    }
    @Override
    protected void onResume() {
         super.onResume();
         // Starts page tracking and logs a visit event each time the screen comes to the front;
         // onPause below ends the page in a matching way.
         MobclickAgent.onPageStart(UmengEventKey.discovery_localAct);
         MobclickAgent.onResume(this);
         MobclickAgent.onEvent(this, UmengEventKey.discovery_localAct);
    }

    @Override
    protected void onPause() {
         super.onPause();
            MobclickAgent.onPageEnd(UmengEventKey.discovery_localAct);
            MobclickAgent.onPause(this);
    }
    String[] eventStrings = new String[]{ UmengEventKey.discovery_localAct_kid,
            UmengEventKey.discovery_localAct_mom,
            UmengEventKey.discovery_localAct_home,
    };


}
