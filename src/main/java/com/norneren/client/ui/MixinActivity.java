/*
 * Shows a pull-to-refresh list of activities loaded from a JSON service, which the user can filter
 * by city, type and price or search by keyword. On startup, reqeustNetworkData loads the type list
 * and then calls fetchData2. The filter state lives in the fields cityid, typeid, isFree and
 * price, and is sent by fetchData2 through getParams_2. The keyword search goes through
 * requestData and sets the adapter's search flag, and the pull handlers read that flag to choose
 * which request to repeat. Results are passed to the adapter's handleHttpResult with the current
 * PageNum, so each page change must set PageNum before the request is sent.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.MixinActivityAdapter;
import com.norneren.client.home.bean.MixinActivityBean;
import com.norneren.client.service.JsonRequest;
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
import org.json.JSONObject;

/**
 * 混约活动页界面
 */
public class MixinActivity extends LemePLVBaseActivity implements AdapterView.OnItemClickListener{
    /**
     * TAG serves as the log tag, the request tag, the suffix of the analytics page name, and the
     * prefix of the type cache key.
     */
    private static String TAG = MixinActivity.class.getSimpleName();
    private View header,mCity,mType;
    private LinearLayout ll_type_isfree;
    private TextView mCityText ,mTypeText,tv_type_isfree;
    private Button mSearchBtn;
    /**
     * cityid null makes the list request send cityid "0", typeid null or "0" leaves out ptid, and
     * price is only sent while isFree is true.
     */
    private String cityid,typeid,cname,price,pid,pname,typename;
    private ImageView back,mSearchImg,iv_activity_share;
    /**
     * Stays null until queryTypeData gets a response with code "0". Each map holds "id" and
     * "name", and the list is handed to the app before TypeGridActivity opens.
     */
    public List<HashMap<String, String>> typeRows;
    private EditText search;
    /**
     * One-based page number sent as currpage. Pull-down and the filter and search branches reset
     * it to 1, and a pull-up adds one.
     */
    private int PageNum=1;
    /**
     * Created on the first tap of the free filter and reused after that.
     */
    private PopupWindow popupWindow_isFree;
    private Boolean isFree=false;
    /**
     * Message 0 only ends the pull-to-refresh animation. The pull handlers post it when they
     * decide not to send any request, so the spinner does not stay visible. Returning true marks
     * the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0)
                refreshListView.onRefreshComplete();
            return true;
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixin_activity);
        initActivity();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        iv_activity_share = (ImageView)findViewById(R.id.iv_activity_share);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter starts with no rows and is filled later by handleHttpResult after each
        // request.
        commonAdapter = new MixinActivityAdapter(this, null,R.layout.item_mixin_activity);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        back = (ImageView)findViewById(R.id.back);
        ll_type_isfree = (LinearLayout) findViewById(R.id.ll_type_isfree);
        tv_type_isfree = (TextView) findViewById(R.id.tv_type_isfree);
        mCity = findViewById(R.id.tvcity);
        mType = findViewById(R.id.tv_type);
        mCityText = (TextView)findViewById(R.id.city);
        mTypeText = (TextView)findViewById(R.id.type);
        // The search header is inflated without a parent and added as a list header, so it scrolls
        // with the rows. This shifts list positions by the header count.
        header = LayoutInflater.from(this).inflate(R.layout.head_circle_top_search, null);
        search = (EditText) header.findViewById(R.id.et_circle_search);
        mSearchImg = (ImageView)header.findViewById(R.id.iv_search);
        mSearchBtn = (Button)header.findViewById(R.id.btn_search);
        refreshListView.getRefreshableView().addHeaderView(header);
        initIndicator(refreshListView);
        showData();
    }

    private void showData() {

    }

    @Override
    protected void setListenerToView() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, in abbreviated form, as the last-updated label
                // of the pull indicator.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down always reloads from page 1, whichever request is chosen below.
                PageNum = 1;
                //如果listview的数据是搜索的，没有数据，给予提示
                if (search.getText().toString().trim().equals("")){
                    fetchData2();
                }else if (((MixinActivityAdapter)commonAdapter).getSearchFlag()){
                    Util.toast(getString(R.string.sorry_nodata_target));
                    handler.sendEmptyMessage(0);
                }else {
                    requestData();//下拉刷新搜索数据
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // fetchData2 clears loadFinish, so the page only advances when loadFinish is true.
                // Otherwise message 4098 goes to httpHandler and PageNum stays the same.
                if (loadFinish) {
                    PageNum++;
                    if (search.getText().toString().trim().equals("")){
                        fetchData2();
                    }else if (((MixinActivityAdapter)commonAdapter).getSearchFlag()){
                        Util.toast(getString(R.string.sorry_nodata_target));
                        handler.sendEmptyMessage(0);
                    }else {
                        requestData();
                    }
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }

            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header views so that the logged index counts from the first data
                // row.
                int realPosition = position - refreshListView.getRefreshableView().getHeaderViewsCount();
                Log.i(TAG,"onItemClick: position=" + realPosition + ",id="+id);

            }
        });
        // These views, the popup items and the search button are all dispatched through onClick by
        // view id.
        back.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mType.setOnClickListener(this);
        ll_type_isfree.setOnClickListener(this);
        refreshListView.setOnItemClickListener(this);
        mSearchBtn.setOnClickListener(this);
        search.addTextChangedListener(textWatcher);
        // Clears the current focus as soon as the user starts dragging the list.
        refreshListView.getRefreshableView().setOnScrollListener(new RefreshListViewScrollListener());
    }

    @Override
    protected void reqeustNetworkData() {
        // Types are loaded first. queryTypeData then calls fetchData2 on both success and error,
        // so the list loads even when the type request fails.
        queryTypeData();
    }

    @Override
    protected void checkListItemCount(){
        LogUtil.d(TAG,"检查数据了！——————————");
        // An empty result while in search mode only shows a toast and leaves the list visible. In
        // any other case, the empty view and the list swap visibility depending on the adapter
        // count.
        if (((MixinActivityAdapter)commonAdapter).getRows().size() ==0 && ((MixinActivityAdapter)commonAdapter).getSearchFlag()){//判断是否是搜索状态下返回的空数据
            Util.toast(getString(R.string.sorry_nodata_target));
            LogUtil.d(TAG,"检查数据了！——————————是搜索状态");
        }else {
            if (commonAdapter.getCount() == 0){
                emptyView.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
            }
            LogUtil.d(TAG,"检查数据了！——————————不是搜索状态");
        }
    }

    /**
     * 获取分类
     */
    private void queryTypeData() {
        // Sends the type query built by queryType. Its response is parsed and cached by
        // showTypeData before the first list fetch starts.
        JSONObject request = queryType().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showTypeData(response.toString());
                fetchData2();
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
                fetchData2();
            }
        });
    }

    /**
     * 按关键字搜索活动列表
     */
    private void requestData() {
        ((MixinActivityAdapter)commonAdapter).setSearchFlag(true);
        // Marks the adapter as holding search results before sending, so that pull handlers and
        // checkListItemCount treat later loads as searches. Unlike fetchData2, it leaves
        // loadFinish unchanged.
        JSONObject request = doContentQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service-host.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess( JSONObject response) {
                Log.d(TAG, "onMySuccess: response=" + response);
                ((MixinActivityAdapter)commonAdapter).handleHttpResult(
                        response,
                        PageNum,
                        MixinActivityBean.class,
                        httpHandler);

                // A first-page load scrolls back to the top. Later pages keep the current scroll
                // position.
                if(PageNum ==1){
                    refreshListView.getRefreshableView().setSelection(0);
                }
            }

            @Override
            public void onMyError( VolleyError error) {
                Log.e(TAG, "onMyError: ", error);
                Util.toast(getString(R.string.exception_network));
                // A failed request shows a network toast and posts message 4097 to httpHandler.
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    /**
     * 按城市、分类、是否免费获取活动列表
     */
    private void fetchData2(){
        ((MixinActivityAdapter)commonAdapter).setSearchFlag(false);
        // Clears the search flag and loadFinish, then requests the current page with the city,
        // type and free filters from getParams_2.
        loadFinish = false;
        JSONObject jsonObject = getParams_2();
        Log.d(TAG,"requestNetworkData: requestParams=" + jsonObject);

        MyRequest.requestPost("http://www.service-host.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess( JSONObject response) {
                Log.d(TAG, "onMySuccess: response=" + response);
                ((MixinActivityAdapter)commonAdapter).handleHttpResult(
                        response,
                        PageNum,
                        MixinActivityBean.class ,
                        httpHandler);

                // As in requestData, the list scrolls back to the top only for page 1.
                if(PageNum ==1){
                    refreshListView.getRefreshableView().setSelection(0);
                }
            }

            @Override
            public void onMyError( VolleyError error) {
                Log.e(TAG, "onMyError: ", error);
                Util.toast(getString(R.string.exception_network));
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    /**
     * 列表搜索
     * @return
     */
    private JsonRequest doContentQuery(){
        JsonRequest req = new JsonRequest();
        // The keyword search sends the trimmed box text as content, together with the current page
        // and the ids taken from the app.
        req.put("cmd", "41");
        req.put("action", "19");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getMy().getId());
        req.put("currpage",String.valueOf(PageNum));
        req.put("content",search.getText().toString().trim());
        return  req;
    }

    /**
     * 类型选择
     * @return
     */
    private JsonRequest queryType() {
        // The type query carries only the command and action codes plus the app's user id and cid.
        // It has no paging.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "15");
        req.put("tid", getApp().getMy().getId());
        req.put("cid", getApp().getCid());
        return req;
    }

    private JSONObject getParams_2() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "1");
        req.put("tid", getApp().getMy().getId());
        req.put("cid", getApp().getCid());
        // issys is always sent as "1". The optional filters below are added to the request only
        // when they are set.
        req.put("issys", "1");

        // When no city is chosen, cityid "0" is sent. This is also the case after a province
        // result with pid "0".
        if (cityid != null) {
            req.put("cityid", cityid);
        } else {
            req.put("cityid", "0");
        }
        // A type id of "0" is treated as no type filter, so ptid is left out.
        if (typeid != null && !"0".equals(typeid)) {
            req.put("ptid", typeid);
        }
        // Tapping the free option sets price to "0" and isFree to true, so the request carries
        // price "0". Tapping the all option only clears isFree, so price stays set but is no
        // longer sent.
        if(isFree && price != null){
            req.put("price",price);
        }
        req.put("currpage", String.valueOf(PageNum));
        return req.getJsonObject();
    }

    /**
     * 显示后台返回的类型（缓存）
     * @param response
     */
    protected void showTypeData(String response) {
        // Only a code of "0" changes typeRows. Other codes and parse errors keep the previous
        // list, and exceptions are only logged.
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                // A non-empty body is parsed and the raw response string is passed to saveToData
                // under TAG plus "-ACTIVETYPE". An empty body gives an empty list and is not
                // cached.
                if (ja.length() > 0) {
                    typeRows = parseTypeRows(ja);
                    saveToData(TAG+"-ACTIVETYPE", response);
                } else {
                    typeRows = parseTypeRows(null);
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Turns each element of ja into a map with "id" taken from pid and "name" taken from typename.
     * An element missing either key throws, is logged and skipped. A null array returns an empty
     * list, and the rows are sorted by id in descending order.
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
                // The ids are compared as strings, so ids "2", "10" and "9" sort as "9", "2",
                // "10", not in numeric order.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1,
                                       HashMap<String, String> object2) {
                        return object2.get("id").compareTo(object1.get("id"));
                    }
                });
            }
        }
        return listvalue;
    }

    private void showIsFreePopupWindow(){
        // 加载popupWindow的布局文件
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_type_isfree, null);
        // The three menu items send their clicks to the activity's onClick. Only the yes and all
        // ids have a case there.
        layout.findViewById(R.id.tv_menu_type_free_yes).setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_no).setOnClickListener(this);
        layout.findViewById(R.id.tv_menu_type_free_all).setOnClickListener(this);
        // The first call builds the window. With a background drawable, outside-touchable and
        // focusable set, a tap outside it or the back key dismisses it.
        if(popupWindow_isFree == null) {
            popupWindow_isFree = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_isFree.setBackgroundDrawable(new BitmapDrawable());
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            popupWindow_isFree.setOutsideTouchable(true);
            popupWindow_isFree.setFocusable(true);
            popupWindow_isFree.setContentView(layout);
            // 在免费筛选按钮下方显示
            popupWindow_isFree.showAsDropDown(tv_type_isfree);
        }else{
            // Later calls reuse the existing window and only show it again when it is hidden, so
            // it is never shown twice.
            if(!popupWindow_isFree.isShowing())
                popupWindow_isFree.showAsDropDown(tv_type_isfree);
        }
    }

    private void dismissPopupWindow(){
        // Checks for null because the window only exists after the first tap on the free filter.
        if(popupWindow_isFree != null && popupWindow_isFree.isShowing())
            popupWindow_isFree.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is UmengEventKey.mxVersion plus TAG, paired with onPageEnd in
        // onPause. Each resume also logs an event under the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps list position p to adapter item p - 2, so a tap at position 2 opens item 0. The
        // selected bean's fields are copied into extras for ActivityDetailActivity.
        MixinActivityBean bean = ((MixinActivityAdapter)commonAdapter).getItem(position-2);
        Intent intent = new Intent(MixinActivity.this, ActivityDetailActivity.class);
        intent.putExtra("id",bean.getId());
        intent.putExtra("replytotal",bean.getReplytotal());
        intent.putExtra("praisecount",bean.getPraisecount());
        intent.putExtra("praisestate",bean.getPraisestate());
        intent.putExtra("loc",bean.getAddress());
        intent.putExtra("content",bean.getContent());
        intent.putExtra("time",bean.getTime());
        intent.putExtra("endtime",bean.getEndtime());
        intent.putExtra("applytime",bean.getApply_time());
        intent.putExtra("name",bean.getName());
        intent.putExtra("opername",bean.getOpername());
        intent.putExtra("price",bean.getPrice());
        intent.putExtra("state",bean.getState());
        intent.putExtra("actionlogstate",bean.getActionlogstate());
        intent.putExtra("sponsorstate",bean.getSponsorstate());
        intent.putExtra("mobile",bean.getMobile());
        intent.putExtra("mixinUrl",bean.getOutsideurl());
        intent.putExtra("type",bean.getType());
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
                break;
            // The type picker only opens after typeRows has loaded with at least one entry. The
            // rows reach it through the app object, and the current type text is passed as
            // classname.
            case R.id.tv_type:
                if (typeRows != null && !typeRows.isEmpty()) {
                    getApp().setTypeList(typeRows);
                    Intent intent2 = new Intent(this,TypeGridActivity.class);
                    intent2.putExtra("classname",mTypeText.getText().toString().trim());
                    startActivityForResult(intent2, 106);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                }else{
                    LogUtil.d(TAG, "typelist null");
                }
                break;
            // Opens the free filter menu as a drop-down under its label.
            case R.id.ll_type_isfree:
                showIsFreePopupWindow();
                break;
            // Opens the province picker with request code 105 and passes the current city text.
            // Its result is handled in onActivityResult.
            case R.id.tvcity:
                Intent intent = new Intent(this, ProvinceActivity.class);
                intent.putExtra("All", true);
                intent.putExtra("city", mCityText.getText().toString().trim());
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.enter_righttoleft,
                        R.anim.exit_righttoleft);
                break;
            // Starts a fresh keyword search from page 1. Focus is cleared and the keyboard hidden
            // first, and the loading view stays shown until the adapter reports back.
            case R.id.btn_search:
                PageNum = 1;
                loadingView.setVisibility(View.VISIBLE);
                search.clearFocus();
                hideSoftInputView();
                requestData();
                break;
            // Sets the free filter with price "0", updates the label and reloads the filtered list
            // from page 1.
            case R.id.tv_menu_type_free_yes:
                dismissPopupWindow();
                isFree=true;
                price="0";
                tv_type_isfree.setText(getString(R.string.free));
                PageNum = 1;
                loadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
            // Removes the free filter and reloads from page 1. The price field keeps its old value
            // but is no longer sent.
            case R.id.tv_menu_type_free_all:
                dismissPopupWindow();
                tv_type_isfree.setText(getString(R.string.type_all));
                isFree=false;
                PageNum = 1;
                loadingView.setVisibility(View.VISIBLE);
                fetchData2();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode. Each branch reads extras from data, so
        // the pickers must return an Intent with these result codes.
        if (resultCode == 105) {
            pid = data.getStringExtra("pid");
            pname = data.getStringExtra("pname");
            // A pid of "0" clears cityid, shows pname, saves both under keys that end with the app
            // cid, and reloads the list.
            if ("0".equals(pid)) {
                saveToData("FIND_CHANNEL_CID" + getApp().getCid(), pid);
                saveToData("FIND_CHANNEL_CNAME" + getApp().getCid(), pname);
                cityid = null;
                mCityText.setText(pname);
                PageNum = 1;
                loadingView.setVisibility(View.VISIBLE);
                fetchData2();
            } else {
                // Any other province opens CityActivity with its pid. The city it returns comes
                // back as result code 107.
                LogUtil.d(TAG, "选择了省份");
                Intent intent = new Intent(this, CityActivity.class);
                intent.putExtra("pid", pid);
                intent.putExtra("city", mCityText.getText().toString().trim());
                startActivityForResult(intent, 107);
                overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
            }

        } else if (resultCode == 107) {
            // The chosen city id and name are shown, saved under the same keys as the province
            // branch, and used for a reload from page 1.
            cityid = data.getStringExtra("cid");
            cname = data.getStringExtra("cname");
            mCityText.setText(cname);
            saveToData("FIND_CHANNEL_CID" + getApp().getCid(), cityid);
            saveToData("FIND_CHANNEL_CNAME" + getApp().getCid(), cname);
            PageNum = 1;
            loadingView.setVisibility(View.VISIBLE);
            fetchData2();
            LogUtil.d(TAG, "选择了城市");
        } else if (resultCode == 106) {
            // A returned typeid of "0" clears the ptid filter in getParams_2. Any other value
            // filters the list by that type.
            typeid = data.getStringExtra("typeid");
            typename = data.getStringExtra("typename");
            mTypeText.setText(typename);
            PageNum = 1;
            loadingView.setVisibility(View.VISIBLE);
            fetchData2();
            LogUtil.d(TAG, "选择了分类");
        }
    }

    /**
     * Only afterTextChanged does any work. Typing swaps the search icon for the search button, and
     * clearing the box swaps them back.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            if (search.getText().toString().length() > 0) {
                mSearchBtn.setVisibility(View.VISIBLE);
                mSearchImg.setVisibility(View.GONE);
            } else {
                mSearchBtn.setVisibility(View.GONE);
                mSearchImg.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 列表开始滚动时清除当前焦点
     */
    protected class RefreshListViewScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A value of 1 equals AbsListView.SCROLL_STATE_TOUCH_SCROLL, so focus is cleared only
            // when a finger drag begins, not during a fling or when scrolling stops.
            if (1 == scrollState) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }

    }
}
