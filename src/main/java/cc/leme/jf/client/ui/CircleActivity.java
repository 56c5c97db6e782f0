/*
 * Shows a pull-to-refresh feed of posts and activities, with a keyword search header, a range
 * radio group and filter bars for category, city, type, price and activity source. Every filter
 * change resets the page number to 1 and calls fetchData2, which builds its request in doQuery
 * from the shared filter fields. The search button and keyword pulls go through
 * requestData/doContentQuery instead. Both paths end in showData, which parses rows, merges them
 * into the inherited mRowsTotal list and settles the refresh flags. Child screens report back
 * through onActivityResult keyed by result code, and those results patch single rows or trigger a
 * reload.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.component.IntegralDialog;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.adapter.CircleListAdapter;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.custom.dialog.HomeShowPublicDialog;
import com.norneren.client.home.activity.GrowthDiaryDetailActivity;
import com.norneren.client.more.PublishThemeActivity;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.ActivityDetailActivity;
import com.norneren.client.ui.CircleTypeActivity;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.ProvinceActivity;
import com.norneren.client.ui.TypeGridActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现频道入口
 */
public class CircleActivity extends LemiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CommonAdapter.CallBack, RadioGroup.OnCheckedChangeListener {
    /**
     * Used as the log tag, as the volley request tag, as a prefix for the cached type-list key,
     * and with UmengEventKey.mxVersion as the analytics page and event name.
     */
    public static final String TAG = CircleActivity.class.getSimpleName();

    /**
     * Category label sent with every list and search request; onActivityResult result 1 replaces
     * it, and the value "10" switches doQuery to action "12" and shows the activity filter bar.
     */
    private String lable = "0";
    /**
     * Time of the last back press that only showed the exit toast; onKeyDown compares the next
     * press against it.
     */
    private long mExitTime = 0;
    /**
     * Set by the search button and cleared once an empty search result has been reported, so only
     * searches get the "no matching content" toast from showData.
     */
    private boolean mSearchFlag = false;

    private PullToRefreshListView listView;
    private CircleListAdapter adapter;
    private EditText search;
    private ImageView mSearchImg;
    private Button mSearchBtn;
    private RelativeLayout empty;
    private RadioGroup radioGroup;
    private ImageView mPublish;

    private HomeShowPublicDialog homeShowPublicDialog;
    private RedPacketDialog mRedPacketDialog;
    private DeleteDialog deleteDialog;
    private IntegralDialog mIntegralDialog = null;

    /**
     * Category rows with "id" and "name" keys, taken from the app-wide cache or from
     * parseTypeRows; the category filter does not open while this is null or empty.
     */
    private List<HashMap<String, String>> typeRows;
    /**
     * Both popups are built on first use and then reused; dismissPopupWindow closes whichever is
     * showing.
     */
    private PopupWindow popupWindow_isMiXin;
    private PopupWindow popupWindow_isFree;

    private LinearLayout ll_activity_type, ll_city, ll_type, ll_type_isfree, ll_type_mixin;
    private TextView tv_city, tv_type, tv_type_isfree, tv_type_mixin;

    /**
     * typeid starts at "0" and is reset to "0" whenever the category label changes; cityid stays
     * null until a city is picked and is set back to null for the nationwide choice.
     */
    private String pid, pname, cityid, cname, typeid = "0", price, typename, issys;
    /**
     * Gates whether doQuery sends the price and issys filters; when false those keys are left out
     * of the request entirely.
     */
    private Boolean isFree = false, isMiXin = false;
    /**
     * Range filter sent on every feed request; onCheckedChanged replaces it with the tag string of
     * the checked radio button.
     */
    private String range="2";
    /**
     * Row index saved by refresh(int) so the reply count returned with result code 2 can be
     * written back to the same row of mRowsTotal.
     */
    private int position;
    private View mType, header;

    /**
     * 搜索框有内容时显示搜索按钮，否则显示搜索图标
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the EditText directly rather than the Editable argument; either reflects the
            // same text after the change.
            if (search.getText().toString().length() > 0) {
                mSearchBtn.setVisibility(View.VISIBLE);
                mSearchImg.setVisibility(View.GONE);
            } else {
                mSearchBtn.setVisibility(View.GONE);
                mSearchImg.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delete and publish dialogs are set up before the list so the adapter callbacks and
        // the publish button can use them straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_circle);

        initDeleteDialog();
        initDialog();
        mType = findViewById(R.id.title_type);
        mType.setOnClickListener(this);
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        mLoadingView = findViewById(R.id.ly_loading);
        // The adapter is built over the inherited mRowsTotal list, and showData also rebinds that
        // same list after every page merge, so row edits elsewhere only need notifyDataSetChanged.
        adapter = new CircleListAdapter(this, mRowsTotal, R.layout.item_circle);
        adapter.setCallBack(this);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        header = LayoutInflater.from(this).inflate(R.layout.head_circle_top_search, null);
        // The search header is added here, before any adapter is set; setAdapter runs later, in
        // showData on page 1.
        listView.getRefreshableView().addHeaderView(header);
        // Touch scrolling clears focus from the search box; see MyListviewScrollListener.
        listView.getRefreshableView().setOnScrollListener(new MyListviewScrollListener());
        search = (EditText) header.findViewById(R.id.et_circle_search);
        mSearchImg = (ImageView) header.findViewById(R.id.iv_search);
        search.addTextChangedListener(textWatcher);
        mSearchBtn = (Button) header.findViewById(R.id.btn_search);
        mSearchBtn.setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        initTypeView();
        initIndicator(listView);
        initListViewRefreshListener(listView);
        listView.setOnItemClickListener(this);
        // Without a network nothing is requested, so the list stays empty until a pull or a filter
        // change.
        if (checkNetState()) {
            //请求网络数据
            fetchData2();
            // Reuses the category list cached on the application object when it has entries;
            // otherwise queryTypeData fetches it and, on success, requests the list again.
            List<HashMap<String, String>> hashMaps = getApp().getTypeList();
            if (hashMaps == null || hashMaps.size() == 0) {
                //获取分类信息
                queryTypeData();
            } else {
                typeRows = hashMaps;
            }
        }
    }

    /**
     * 删除动态dialog
     */
    private void initDeleteDialog() {
        // Built once and reused; the confirm button hands back the row position, which is looked
        // up through the adapter and passed to doDelete together with that position.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getString(R.string.str_ok), getString(R.string.are_you_sure_to_del));
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                doDelete(adapter.getItem(position), position);
            }
        });
    }


    /**
     * Binds the filter bar views; all four clickable cells are routed to onClick.
     */
    private void initTypeView() {
        ll_activity_type = (LinearLayout) findViewById(R.id.ll_activity_type);
        ll_city = (LinearLayout) findViewById(R.id.ll_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ll_type_isfree = (LinearLayout) findViewById(R.id.ll_type_isfree);
        tv_type_isfree = (TextView) findViewById(R.id.tv_type_isfree);
        ll_type_mixin = (LinearLayout) findViewById(R.id.ll_type_mixin);
        tv_type_mixin = (TextView) findViewById(R.id.tv_type_mixin);
        ll_city.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_type_isfree.setOnClickListener(this);
        ll_type_mixin.setOnClickListener(this);
    }

    /**
     * 初始化下拉刷新监听
     */
    public void initListViewRefreshListener(PullToRefreshListView listView) {
        // Both pull directions set isFresh plus their own direction flag before the request,
        // because doQuery and doContentQuery read those flags to pick the page number, and
        // showData reads them to restore the scroll position.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFresh = true;
                isDownFresh = true;
                // An empty or whitespace-only keyword reloads the normal feed; any keyword repeats
                // the search with that keyword.
                if (CircleActivity.this.search.getText().toString().trim().equals("")) {
                    fetchData2();
                    // 综合搜索
                } else {
                    // rows holds only the last parsed page; if it was empty the pull is ended
                    // through the handler instead of sending a new search.
                    if (CircleActivity.this.rows.isEmpty()) {
                        Util.toast(CircleActivity.this.getResources().getString(R.string.sorry_there_is_no_content_associated_with_the_keyword));
                        // Posting message 0 closes the refresh indicator from a later pass of the
                        // main loop rather than from inside this listener.
                        CircleActivity.this.handler.sendEmptyMessage(0);
                        return;
                    } else {
                        requestData();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFresh = true;
                isUpFresh = true;
                if (CircleActivity.this.search.getText().toString().trim().equals("")) {
                    // Pull-up with no keyword loads the next feed page; doQuery advances mPageNum
                    // because isUpFresh is set.
                    fetchData2();
                    // 综合搜索
                } else {
                    requestData();
                }
            }
        });
    }

    /**
     * Main-thread handler whose only message, 0, closes the pull-to-refresh indicator.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message mes) {
            switch (mes.what) {
                case 0:
                    CircleActivity.this.listView.onRefreshComplete();
                    break;
            }
            return true;
        }
    });

    /**
     * 联网请求数据
     */
    @Override
    public void fetchData2() {
        // The request is built at call time, so it always carries the current filters and page
        // number.
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                Util.hideProgress();
                // On success the loading view and any progress dialog from onCheckedChanged are
                // both hidden before the response is parsed.
                showData(response.toString());

            }

            @Override
            public void onMyError(VolleyError error) {
                // On failure all three refresh flags are cleared, so the next pull starts from a
                // clean state and a stale isUpFresh cannot advance the page again.
                mLoadingView.setVisibility(View.GONE);
                Util.hideProgress();
                LogUtil.d(TAG, error);
                listView.onRefreshComplete();
                isFresh = false;
                isDownFresh = false;
                isUpFresh = false;
            }
        });
    }

    /**
     * Builds the feed request from the shared filter fields and also moves mPageNum as a side
     * effect, so it must run once per request.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        if("10".equals(lable)){
            req.put("action", "12");
        }else{
            req.put("action", "9");
        }
        req.put("cid", getApp().getCid());// 当前企业id
        // The target id falls back to the company id when there is no current child or the child's
        // tid is "0"; otherwise the child's tid is sent.
        if (getApp().getCurChild() == null) {
            req.put("tid", getApp().getCid());
        } else if ("0".equals(getApp().getCurChild().getTid())) {// 家长的cid 问题
            req.put("tid", getApp().getCid());
        } else {
            req.put("tid", getApp().getCurChild().getTid());
        }

        // Pull-up moves to the next page unless the last page came back empty. Example: page 3
        // returned 0 rows, so the next pull-up asks for page 3 again; from page 1 it always goes
        // to page 2.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else if (rows.size() != 0) {
                mPageNum++;
            }
        }

        // Checked after the pull-up branch, so a pull-down always ends on page 1 whatever the
        // earlier step did.
        if (isDownFresh) {
            mPageNum = 1;
        }

        req.put("currpage", String.valueOf(mPageNum));
        req.put("querytype", "2");
        req.put("label", lable);
        // cityid may be null here (nationwide or not yet chosen); it is put into the request as
        // is.
        req.put("cityid",cityid);
        req.put("ptid",typeid);

        // price is "0" for the free filter; the "all" choice clears isFree so the key is omitted.
        if(isFree){
            req.put("price",price);
        }
        if(isMiXin){
            req.put("issys",issys);
        }
        req.put("range", range);
        return req;
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                // A missing or empty "body" array yields an empty rows list, not null.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }

                // An empty search result keeps the current list and only shows a toast; the page
                // and refresh flags are left as they are.
                if (mSearchFlag && rows.isEmpty()) {
                    Util.toast(getResources().getString(R.string.sorry_there_is_no_content_associated_with_the_keyword));
                    mSearchFlag = false;
                } else {
                    if (rows != null) {
                        //一般圈子刷新调这里
                        if (mPageNum == 1) {
                            mRowsTotal.clear();
                        }
                        // pos records where the new page begins. Example: 20 rows are shown and
                        // page 2 adds 20, so pos is 20 and the pull-up branch below scrolls to row
                        // 20.
                        pos = mRowsTotal.size();
                        mRowsTotal.addAll(rows);
                        adapter.bindData(mRowsTotal);
                    }
                    // Page 1 re-attaches the adapter and switches between the list and the empty
                    // view based on this page's rows.
                    if (mPageNum == 1) {
                        listView.setAdapter(adapter);
                        initList();
                        adapter.notifyDataSetChanged();
                    }
                    if (isFresh) {
                        listView.onRefreshComplete();
                        if (isDownFresh) {
                            // A pull-down jumps back to the top row after the reload.
                            listView.getRefreshableView().setSelection(0);
                            isDownFresh = false;
                        }

                        if (isUpFresh) {
                            adapter.notifyDataSetChanged();
                            // After a pull-up, the first newly added row is placed 40 pixels below
                            // the top of the list.
                            listView.getRefreshableView().setSelectionFromTop(pos, 40);
                            if (rows.size() == 0) {
                                Toast.makeText(this, getResources().getString(R.string.no_content_can_be_loaded), Toast.LENGTH_SHORT).show();
                            }
                            isUpFresh = false;
                        }
                        isFresh = false;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    /**
     * 解析工作圈 获取获得rows列表
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("uid", json.optString("uid"));
                    hash.put("mobile", json.optString("mobile"));
                    hash.put("address", json.optString("address"));
                    hash.put("content", json.optString("content"));
                    hash.put("rights", json.optString("rights"));
                    hash.put("self", json.optString("self"));
                    // "files" and "praiseusers" are stored only when present, so later lookups can
                    // get null for them.
                    if (json.has("files")) {
                        hash.put("files", json.optString("files"));
                    }
                    hash.put("time", json.optString("time"));
                    hash.put("type", json.optString("type"));
                    hash.put("label", json.optString("label"));
                    hash.put("labelname", json.optString("labelname"));
                    hash.put("price", json.optString("price"));
                    hash.put("opername", json.optString("opername"));
                    hash.put("opertime", json.optString("opertime"));
                    hash.put("praise", json.optString("praise"));
                    hash.put("praisecount", json.optString("praisecount"));
                    hash.put("loc", json.optString("loc"));
                    hash.put("state", json.optString("state"));
                    hash.put("actionlogstate", json.optString("actionlogstate"));
                    hash.put("sponsorstate", json.optString("sponsorstate"));
                    hash.put("ac_apply_time", json.optString("ac_apply_time"));
                    hash.put("endtime", json.optString("endtime"));
                    hash.put("praisestate", json.optString("praisestate"));
                    hash.put("photourl", json.optString("photourl"));
                    // Share and reply totals default to "0" when missing, so views that show them
                    // always get a number string.
                    if (json.has("sharetotal")) {
                        hash.put("sharetotal", json.getString("sharetotal"));
                    } else {
                        hash.put("sharetotal", "0");
                    }
                    if (json.has("praiseusers")) {
                        hash.put("praiseusers", json.getString("praiseusers"));
                    }
                    if (json.has("replytotal")) {
                        hash.put("replytotal", json.getString("replytotal"));
                    } else {
                        hash.put("replytotal", "0");
                    }
                    hash.put("reality_num",json.optString("reality_num"));
                    hash.put("outsideurl", json.optString("outsideurl"));
                    // 缺少该字段时默认为 "1"
                    if (json.has("oper")) {
                        hash.put("oper", json.getString("oper"));
                    } else {
                        hash.put("oper", "1");
                    }
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("lemi", TAG, ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts newest first by comparing opertime as plain strings, which only matches
                // time order when all values share one fixed-width format.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2
                                .get("opertime").compareTo(
                                        object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * Shows the empty view instead of the list when the latest page has no rows.
     */
    private void initList() {
        LogUtil.d(TAG, "" + rows.size());
        if (rows == null || rows.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            empty.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms to leave. The first press only shows a toast,
        // records the time and consumes the event; repeated key events from holding the button are
        // ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - mExitTime) > 2000) {
                Util.toast(getResources().getString(R.string.pro_then_once_exit_system));
                mExitTime = currentTime;
                return true;
            }
            // On the second press the analytics profile is signed off and the activity finishes,
            // and the key event still goes on to the superclass.
            MobclickAgent.onProfileSignOff();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.title_type:
                Intent intent = new Intent(this, CircleTypeActivity.class);
                // Opens the category picker; its answer arrives in onActivityResult as result code
                // 1.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.show_menu_dialog_iv:
                // The publish button is hidden while the publish screen is open; onResume shows it
                // again.
                mPublish.setVisibility(View.GONE);
                Intent _intent = new Intent(this, GrowupLogNewActivity.class);
                _intent.putExtra("type", "0");
                _intent.putExtra("title", getString(R.string.txt_publish_circle));
                startActivityForResult(_intent, 4112);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            case R.id.ll_city:
                Intent goProvince = new Intent(this, ProvinceActivity.class);
                // Asks the province screen to offer a nationwide choice and passes the current
                // city label; the answer arrives as result code 105.
                goProvince.putExtra("All",true);//是否全国
                goProvince.putExtra("city", tv_city.getText());
                startActivityForResult(goProvince, 105);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.ll_type:
                if (typeRows == null || typeRows.isEmpty()) {
                    LogUtil.d(TAG, "typelist null");
                } else {
                    // Hands the category list to the application object so the grid screen can
                    // read it; the choice comes back as result code 106.
                    getApp().setTypeList(typeRows);
                    Intent goTypeGrid = new Intent(this, TypeGridActivity.class);
                    goTypeGrid.putExtra("classname", tv_type.getText());
                    startActivityForResult(goTypeGrid, 106);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.ll_type_isfree:
                // Any open popup is closed first, so at most one filter popup shows at a time.
                dismissPopupWindow();
                showIsFreePopupWindow();
                break;
            case R.id.ll_type_mixin:
                dismissPopupWindow();
                showMixinPopupWindow();
                break;
            case R.id.btn_search:
                // A new search starts from page 1, and the search flag makes an empty result show
                // a toast instead of clearing the list.
                mPageNum = 1;
                mLoadingView.setVisibility(View.VISIBLE);
                mSearchFlag = true;
                search.clearFocus();
                hideSoftInputView();
                requestData();
                break;
            case R.id.tv_menu_type_free_yes: //免费
                dismissPopupWindow();
                isFree = true;
                // Free means price "0"; the type and page reset and the feed reloads.
                price = "0";
                tv_type_isfree.setText(getResources().getString(R.string.free));
                mPageNum = 1;
                mLoadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
            case R.id.tv_menu_type_free_no://收费查询
                dismissPopupWindow();
                // The charged choice only changes the label; price, isFree and the list are left
                // untouched.
                tv_type_isfree.setText(getResources().getString(R.string.charge));
                break;
            case R.id.tv_menu_type_free_all://【全部】查询
                dismissPopupWindow();
                tv_type_isfree.setText(getResources().getString(R.string.type_all));
                isFree = false;
                mPageNum = 1;
                price = "";
                mLoadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;

            case R.id.tv_menu_type_mixin_yes://官方活动
                dismissPopupWindow();
                tv_type_mixin.setText(getResources().getString(R.string.mixin_activity));
                isMiXin = true;
                mPageNum = 1;
                // The official and external choices send issys "1" and "0"; the all choice clears
                // isMiXin so issys is left out of the request.
                issys = "1";
                mLoadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
            case R.id.tv_menu_type_mixin_other://外部活动
                dismissPopupWindow();
                tv_type_mixin.setText(getResources().getString(R.string.other_activity));
                isMiXin = true;
                mPageNum = 1;
                issys = "0";
                mLoadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
            case R.id.tv_menu_type_mixin_all://全部活动
                dismissPopupWindow();
                tv_type_mixin.setText(getResources().getString(R.string.all_activity));
                isMiXin = false;
                issys = "";
                mPageNum = 1;
                mLoadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
            default:
                break;
        }
    }

    //请求
    private void queryTypeData() {
        JSONObject request = queryType().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                // 获取活动类型成功
                showTypeData(response.toString());
                //----请求列表数据
                fetchData2();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
            }
        });
    }

    /**
     * Category request; it uses the logged-in user's id as tid, not the child-based id that
     * doQuery uses.
     */
    private JsonRequest queryType() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "15");
        req.put("tid", getApp().getMy().getId());
        req.put("cid", getApp().getCid());
        return req;
    }

    /**
     * Only a non-empty body is cached under TAG + "-ACTIVETYPE"; an empty body leaves typeRows as
     * an empty list, which keeps the category filter closed.
     */
    protected void showTypeData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0) {
                    typeRows = parseTypeRows(ja);
                    saveToData(TAG + "-ACTIVETYPE", response);
                } else {
                    typeRows = parseTypeRows(null);
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Maps each body object's pid and typename to the "id" and "name" keys; an entry missing
     * either one is logged and skipped.
     */
    public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("pid"));
                    hash.put("name", json.getString("typename"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("activity", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts descending by id as strings, so "2" comes before "10" because the
                // character "2" is greater than "1".
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("id").compareTo(object1.get("id"));
                    }
                });
            }
        }
        return listvalue;
    }

    // ------------search
    private void requestData() {
        JSONObject request = doContentQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(response.toString());

            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                Util.toast(getResources().getString(R.string.no_connection_title));
                listView.onRefreshComplete();
                isFresh = false;
                isDownFresh = false;
                isUpFresh = false;
            }
        });
    }

    /**
     * Builds the search request. It uses the same page stepping as doQuery but sends only the
     * label and the trimmed keyword; the city, category, price, source and range filters are not
     * included.
     */
    private JsonRequest doContentQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "9");
        req.put("cid", getApp().getCid());// 当前企业id
        req.put("tid", getApp().getMy().getId());

        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else if (rows.size() != 0) {
                mPageNum++;
            }
        }

        if (isDownFresh) {
            mPageNum = 1;
        }

        req.put("currpage", String.valueOf(mPageNum));
        req.put("content", search.getText().toString().trim());// 搜索关键字
        req.put("querytype", "2");

        req.put("label", lable);

        return req;
    }

    // ----------end

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1: // 点击分类后 返回数据
                if (data != null) {
                    // Label "10" shows the activity filter bar; any other label hides it. The
                    // category id is reset to "0" and page 1 is reloaded.
                    if ("10".equals(data.getStringExtra("label"))) {
                        ll_activity_type.setVisibility(View.VISIBLE);
                    } else {
                        ll_activity_type.setVisibility(View.GONE);
                    }
                    lable = data.getStringExtra("label");
                    typeid = "0";
                    mLoadingView.setVisibility(View.VISIBLE);
                    mPageNum = 1;
                    fetchData2();
                }
                break;
            case 2:
                if (data != null) {
                    // Writes the reply count returned by the reply screen into the row saved in
                    // position; a missing count becomes "0".
                    HashMap<String, String> hash = mRowsTotal.get(this.position);
                    String replytotal = String.valueOf(data.getIntExtra("count", 0));
                    hash.put("replytotal", replytotal);
                    mRowsTotal.set(this.position, hash);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 17:
                showIntegralDialog(this, "+" + data.getStringExtra("integralnum"));
                break;
            case 105://选择城市
                mRowsTotal.clear();
                mPageNum = 1;
                pid = data.getStringExtra("pid");
                pname = data.getStringExtra("pname");
                // Pid "0" is the nationwide choice: it is saved per company, the city filter is
                // cleared and the feed reloads. Any other province opens the city picker, which
                // answers with result code 107.
                if ("0".equals(pid)) {//全国
                    saveToData("FIND_CHANNEL_CID" + getApp().getCid(), pid);
                    saveToData("FIND_CHANNEL_CNAME" + getApp().getCid(), pname);
                    cityid=null;
                    setItemText(R.id.city, pname);
                    mLoadingView.setVisibility(View.VISIBLE);
                    fetchData2();
                } else {
                    Intent intent = new Intent(this, CityActivity.class);
                    intent.putExtra("pid", pid);
                    intent.putExtra("city", pname);
                    startActivityForResult(intent, 107);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }

                break;

            case 106:

                // The list is cleared before the category is saved; showType then reads typeid and
                // the label back from those preferences.
                mRowsTotal.clear();
                mPageNum = 1;
                typeid = data.getStringExtra("typeid");
                typename = data.getStringExtra("typename");
                saveToData("FIND_CHANNEL_TYPE_ID" + getApp().getCid(), typeid);
                saveToData("FIND_CHANNEL_TYPE_NAME" + getApp().getCid(), typename);
                showType();
                if (checkNetState()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    fetchData2();
                }

                break;
            case 107:
                mRowsTotal.clear();
                mPageNum = 1;
                // A chosen city is shown, saved per company under the same keys as the nationwide
                // choice, and used for a page-1 reload.
                cityid = data.getStringExtra("cid");
                cname = data.getStringExtra("cname");
                tv_city.setText(cname);
                saveToData("FIND_CHANNEL_CID" + getApp().getCid(), cityid);
                saveToData("FIND_CHANNEL_CNAME" + getApp().getCid(), cname);
                mLoadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
            case 4097:
                // The detail screen returns a row position plus updated reply, praise-count and
                // praise-state strings, and these are written into that row in place.
                int position = data.getIntExtra("position", -1);
                String replytotal = data.getStringExtra("replytotal");
                String praisecount = data.getStringExtra("praisecount");
                String praisestate = data.getStringExtra("praisestate");
                mRowsTotal.get(position).put("replytotal", replytotal);
                mRowsTotal.get(position).put("praisecount", praisecount);
                mRowsTotal.get(position).put("praisestate", praisestate);
                adapter.notifyDataSetChanged();
                break;
            case 4112:
                // 弹窗效果
                if (data.hasExtra("lm")){
                    mRedPacketDialog = new RedPacketDialog(this,data.getStringExtra("type"));
                    mRedPacketDialog.setCanceledOnTouchOutside(false);
                    mRedPacketDialog.setData(data.getStringExtra("lm"));
                    mRedPacketDialog.show();
                    mRedPacketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            mPageNum = 1;
                            fetchData2();
                        }
                    });
                    break;
                }
            case 4113:
                mPageNum = 1;
                fetchData2();
                break;
            default:
                break;
        }
    }

    /**
     * 显示奖励小红花的dialog
     *
     * @param context 上下文
     * @param integralNum 奖励的小红花数量
     */
    private void showIntegralDialog(Context context, String integralNum) {
        // The dialog is created once and reused; setData refreshes the shown amount each time it
        // is called.
        if (mIntegralDialog == null)
            mIntegralDialog = new IntegralDialog(context, integralNum);
        mIntegralDialog.setCanceledOnTouchOutside(false);
        mIntegralDialog.setData(integralNum);
        mIntegralDialog.show();
        // After 2000 ms the dialog is dismissed and page 1 reloads, so the list can show what
        // earned the reward.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != mIntegralDialog) {
                    mIntegralDialog.dismiss();
                    mPageNum = 1;
                    fetchData2();
                }
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    private void showIsFreePopupWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
        layout.findViewById(R.id.tv_menu_type_free_yes).setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_no).setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
        if (popupWindow_isFree == null) {
            // The background drawable together with outside-touchable and focusable lets a tap
            // outside or the back key close the popup.
            popupWindow_isFree = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow_isFree.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int densityDpi = dm.densityDpi;
            popupWindow_isFree.setOutsideTouchable(true);
            popupWindow_isFree.setFocusable(true);
            popupWindow_isFree.setContentView(layout);
            popupWindow_isFree.showAsDropDown(tv_type_isfree);
        } else {
            // Later calls reuse the window built on first use and only show it when it is not
            // already showing.
            if(!popupWindow_isFree.isShowing()){
                popupWindow_isFree.showAsDropDown(tv_type_isfree);
            }
        }
    }

    private void showMixinPopupWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_type_ismixin, null);
        layout.findViewById(R.id.tv_menu_type_mixin_yes).setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_mixin_other).setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_mixin_all).setOnClickListener(this);
        if (popupWindow_isMiXin == null) {
            popupWindow_isMiXin = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow_isMiXin.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int densityDpi = dm.densityDpi;
            popupWindow_isMiXin.setOutsideTouchable(true);
            popupWindow_isMiXin.setFocusable(true);
            popupWindow_isMiXin.setContentView(layout);
            popupWindow_isMiXin.showAsDropDown(tv_type_mixin);
        } else {
            if(!popupWindow_isMiXin.isShowing()) {
                popupWindow_isMiXin.showAsDropDown(tv_type_mixin);
            }
        }
    }

    /**
     * 关闭弹窗
     */
    private void dismissPopupWindow(){
        // Closes whichever filter popup is showing; called before either popup opens and from
        // finish.
        if (popupWindow_isMiXin!=null && popupWindow_isMiXin.isShowing()){
            popupWindow_isMiXin.dismiss();
        }
        if (popupWindow_isFree!=null && popupWindow_isFree.isShowing()){
            popupWindow_isFree.dismiss();
        }
    }

    /**
     * 显示标题
     */
    private void showType() {
        //使用id+cid作为key
        String typeid = getApp().getSharedPreferencesValues("FIND_CHANNEL_TYPE_ID" + getApp().getCid(), null);
        String typename = getApp().getSharedPreferencesValues("FIND_CHANNEL_TYPE_NAME" + getApp().getCid(), null);
        // Only non-null saved values replace the current category id and label.
        if (typeid != null)
            this.typeid = typeid;
        if (typename != null) {
            this.typename = typename;
            tv_type.setText(typename);
        }
    }

    /**
     * 点击图标，弹出发布类型的dialog
     */
    private void initDialog() {
        // The publish button's click is handled in onClick. The dialog's cancel listener shows the
        // button again, and each dialog choice opens its publish screen with request code 4112.
        mPublish = (ImageView) findViewById(R.id.show_menu_dialog_iv);
        mPublish.setOnClickListener(this);
        homeShowPublicDialog = new HomeShowPublicDialog(this);
        homeShowPublicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                LogUtil.d(TAG, "dialog销毁了 ");
                mPublish.setVisibility(View.VISIBLE);
            }
        });

        homeShowPublicDialog.setListenerCallback(new HomeShowPublicDialog.ShowTreePublicDialogCallback() {

            @Override
            public void photoCallback() {
                Intent intent = new Intent(CircleActivity.this, GrowupLogNewActivity.class);
                intent.putExtra("type", "3");
                intent.putExtra("title", getResources().getString(R.string.published_photos));
                startActivityForResult(intent,4112);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

            }

            @Override
            public void diaryCallback() {
                Intent intent = new Intent(CircleActivity.this, GrowupLogNewActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("title", getResources().getString(R.string.journal_of_growth));
                startActivityForResult(intent,4112);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }

            @Override
            public void acitvityCallback() {
                Intent intent = new Intent(CircleActivity.this, PublishThemeActivity.class);
                startActivityForResult(intent,4112);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Rows with label "10" open the activity detail screen with their fields copied into
        // extras; all others open the diary detail screen.
        if (mRowsTotal.get(arg2-2).get("label").equals("10")) {
            Intent intent = new Intent(CircleActivity.this, ActivityDetailActivity.class);
            intent.putExtra("id", mRowsTotal.get(arg2-2).get("id"));
            intent.putExtra("replytotal",mRowsTotal.get(arg2-2).get("replytotal"));
            intent.putExtra("praisecount",mRowsTotal.get(arg2-2).get("praisecount"));
            intent.putExtra("praisestate",mRowsTotal.get(arg2-2).get("praisestate"));
            intent.putExtra("state",mRowsTotal.get(arg2-2).get("state"));
            intent.putExtra("actionlogstate",mRowsTotal.get(arg2-2).get("actionlogstate"));
            intent.putExtra("sponsorstate", mRowsTotal.get(arg2-2).get("sponsorstate"));
            intent.putExtra("position",position);
            intent.putExtra("price", mRowsTotal.get(arg2-2).get("price"));
            intent.putExtra("time", mRowsTotal.get(arg2-2).get("time"));
            intent.putExtra("opername", mRowsTotal.get(arg2-2).get("opername"));
            intent.putExtra("loc", mRowsTotal.get(arg2-2).get("loc"));
            intent.putExtra("name", mRowsTotal.get(arg2-2).get("content"));
            intent.putExtra("mobile", mRowsTotal.get(arg2-2).get("mobile"));
            intent.putExtra("endtime", mRowsTotal.get(arg2-2).get("endtime"));
            intent.putExtra("applytime", mRowsTotal.get(arg2-2).get("ac_apply_time"));
            intent.putExtra("mixinUrl", mRowsTotal.get(arg2-2).get("outsideurl"));
            intent.putExtra("type", mRowsTotal.get(arg2-2).get("type"));
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        } else {
            Intent intent = new Intent(CircleActivity.this, GrowthDiaryDetailActivity.class);
            String type=mRowsTotal.get(arg2-2).get("type");
            // Post types "0" to "3" each pick a screen title and pass growthType; other types pass
            // neither.
            if (type.equals("0")) {
                intent.putExtra("title", getResources().getString(R.string.growth_diary));
                intent.putExtra("growthType",type);
            }else if (type.equals("1")) {
                intent.putExtra("title", getResources().getString(R.string.home_honor_work_tv));
                intent.putExtra("growthType",type);
            }else if (type.equals("2")) {
                intent.putExtra("title", getResources().getString(R.string.home_work_street_tv));
                intent.putExtra("growthType",type);
            }else if (type.equals("3")) {
                intent.putExtra("title", getResources().getString(R.string.home_photo));
                intent.putExtra("growthType",type);
            }
            intent.putExtra("masterid", mRowsTotal.get(arg2-2).get("id"));
            intent.putExtra("content",mRowsTotal.get(arg2-2).get("content"));
            intent.putExtra("photourl", mRowsTotal.get(arg2-2).get("photourl"));
            intent.putExtra("labelname", mRowsTotal.get(arg2-2).get("labelname"));
            intent.putExtra("label", mRowsTotal.get(arg2-2).get("label"));
            intent.putExtra("opername", mRowsTotal.get(arg2-2).get("opername"));
            // The ";"-joined files string becomes a list of URLs, or null when the row has no
            // files.
            intent.putStringArrayListExtra("files", getphotoUrl(mRowsTotal.get(arg2-2).get("files")));
            intent.putExtra("location", "");
            intent.putExtra("replytotal", mRowsTotal.get(arg2-2).get("replytotal"));
            intent.putExtra("praisecount", mRowsTotal.get(arg2-2).get("praisecount"));
            intent.putExtra("praisestate", mRowsTotal.get(arg2-2).get("praisestate"));
            intent.putExtra("opertime", mRowsTotal.get(arg2-2).get("opertime"));
            intent.putExtra("position",arg2-2);
            startActivityForResult(intent,100);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    /**
     * Splits a ";"-separated URL string and drops empty pieces. Example: "a.jpg;;b.jpg" gives
     * [a.jpg, b.jpg]; null or empty input gives null rather than an empty list.
     */
    private ArrayList<String> getphotoUrl(String url) {
        ArrayList<String> result;
        if (TextUtils.isEmpty(url)) {
            result = null;
        } else {
            result = new ArrayList<String>();
            if (url.indexOf(";") == -1) {
                result.add(url);
            } else {
                String[] temp = url.split(";");
                for (int i = 0; i < temp.length; i++) {
                    if (!TextUtils.isEmpty(temp[i])) {
                        result.add(temp[i]);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void refresh(int pos) {
        this.position = pos;
        Intent i = new Intent(CircleActivity.this, GrowuplogReplyActivity.class);
        i.putExtra("masterid", mRowsTotal.get(pos).get("id"));
        i.putExtra("position", pos);
        startActivityForResult(i, 2);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void refresh(int type, int pos) {
        switch (type) {
            case R.id.delete_linear:
                deleteDialog.showDeleteDialog(pos);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The range value is the tag of the checked radio button, which must be a String for this
        // cast to succeed.
        range = (String) group.findViewById(checkedId).getTag();
        mPageNum = 1;
        // A progress dialog replaces the loading view here; fetchData2 hides it on both success
        // and error.
        Util.showProgress(this,getString(R.string.submit_request_please_wait),false);
        mLoadingView.setVisibility(View.GONE);
        fetchData2();
    }

    /**
     * 删除列表指定条目 的动态说说
     */
    private void doDelete(HashMap<String, String> data, final int position) {
        JSONObject request = doDeleteReq(data).getJsonObject();
        Util.showProgress(this,getString(R.string.loading_server),false);
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, "103", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                try {
                    if (response.getString("code").equals("0")) {
                        // Removes by the position captured when the dialog opened, so the list
                        // must not have been reordered or reloaded in between.
                        mRowsTotal.remove(position);
                        adapter.notifyDataSetChanged();
                        Util.toast(getString(R.string.suc_delete));
                    }
                } catch (JSONException e) {
                    // A reply without a code shows the failure toast, the same as a network error.
                    e.printStackTrace();
                    Util.toast(R.string.fail_delete);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                Util.toast(R.string.fail_delete);
            }
        });
    }

    private JsonRequest doDeleteReq(HashMap<String, String> data) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "14"); //删除动态
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("id",data.get("id"));
        return req;
    }

    @Override
    protected void onResume() {
        // Restores the publish button that onClick hid when the publish screen opened; mPublish is
        // null only before initDialog has run.
        if (mPublish!=null){
            mPublish.setVisibility(View.VISIBLE);
        }
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);
        // Records a page view and an event under the same name on every resume.
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);//--【发现】
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Page end is recorded after super.onPause, and before MobclickAgent.onPause.
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        // Closes any open filter popup so it does not outlive the activity window.
        dismissPopupWindow();
        super.finish();
    }
    /**
     * Only the touch-scroll state is handled: whatever view holds focus, typically the search box
     * in the header, loses it when the user starts dragging the list.
     */
    protected class MyListviewScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 手指拖动列表时清除焦点
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
