/*
 * Shows a shop screen with a category list beside a pull-to-refresh grid of products, both loaded
 * from the same JSON endpoint. On create, if the network check passes, it requests the categories
 * first, and only that request's success handler goes on to request the first product page.
 * Category taps, the search icon and pull gestures each reset or advance mPageNum and then call
 * fetchData, whose response showData parses into rows and merges into mRowsTotal. The isFresh,
 * isDownFresh and isUpFresh flags carry the kind of gesture from the refresh listener through
 * doQuery into showData, which clears them once the grid stops refreshing. Tapping a product opens
 * either a web page or an order screen, passing the product's fields as extras.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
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
import org.json.JSONObject;

public class ShopActivity extends LemiActivity implements View.OnClickListener {
    public static final String TAG = "ShopActivity";
    private ImageView mSearch;
    private PullToRefreshGridView mGridView;
    private EditText msgText;
    /**
     * Current category id and search keyword, where null means no filter. Both pull gestures
     * resend these fields, so paging stays within whichever filters they last held.
     */
    private String type;
    private String name;
    private ShopAdapter adapter;
    private ListView mTypeListView;
    private TypeAdapter mTypeAdapter;
    /**
     * Category rows, each a map with "id" and "typename", where index 0 is always the "all" entry
     * from parseTypeRows. The field is null until showTypeData assigns it, so onCreate builds the
     * adapter with null and showTypeData rebinds it later.
     */
    protected List<HashMap<String, String>> mTypeRows;
    private View mLoadingView;
    /**
     * Read only by fetchTypeData, which uses it to decide whether the loading view is stretched
     * over its parent before the category request.
     */
    private boolean isFirst=true;
    /**
     * Views are looked up before the adapters and listeners that use them are created. ShopAdapter
     * is handed mRowsTotal itself, the same list showData later clears and appends to. If
     * checkNetState fails, no request is made and the screen stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_shopping);
        msgText = (EditText) findViewById(R.id.et_keywords);
        mLoadingView = findViewById(R.id.ly_loading);
        mSearch = (ImageView)findViewById(R.id.iv_search);
        mTypeListView =  (ListView) findViewById(R.id.lv_type);
        mGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        findViewById(R.id.iv_search).setOnClickListener(this);
        setBackEvent();
        msgText.addTextChangedListener(textWatcher);
        mTypeAdapter = new TypeAdapter(this, mTypeRows, R.layout.item_shop_type);
        adapter = new ShopAdapter(this,  mRowsTotal, R.layout.shopitem);
        initIndicator();
        initRefreshListener();
        setTypeItemClickEvent();
        setItemClickEvent();
        if(checkNetState()){
            fetchTypeData();
        }
    }
    private TextWatcher textWatcher = new TextWatcher() { 
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        // The icon is shown whenever the field holds any character, including only spaces. The
        // text is not trimmed here, so "  " shows the icon, and searchClick then sends an empty
        // keyword.
        @Override
        public void afterTextChanged(Editable s) {
            if(msgText.getText().toString().length()>0){
                mSearch.setVisibility(View.VISIBLE);
            }else{
                mSearch.setVisibility(View.GONE);
            }
        } 
    }; 
    /**
     * Restarts at page 1 and searches by the trimmed keyword with no category. The type field
     * itself is left as it was, so a later pull sends both the old type and the new name. The post
     * waits for the list's layout pass, then paints every visible category row in the unselected
     * colours.
     */
    private void searchClick(){
        mPageNum=1;
        name = msgText.getText().toString().trim();
        fetchData(null,name);
        mTypeListView.post(new Runnable() {
            
            @Override
            public void run() {
                for(int i=0;i<mTypeListView.getChildCount();i++){
                    TextView text = (TextView) mTypeListView.getChildAt(i).findViewById(R.id.tv_shop_type);
                    text.setBackgroundResource(R.color.common_bg);
                    text.setTextColor(getResources().getColor(R.color.common_gray_title));
                }
            }
        });
    }
    private void setTypeItemClickEvent() {
        mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only on-screen rows exist as children, so child i maps to adapter position
                // getFirstVisiblePosition()+i. For example, with first visible 3 and a tap on
                // position 5, child 2 is highlighted. Rows scrolled off screen are not recoloured.
                for(int i=0;i<parent.getChildCount();i++){
                    TextView text = (TextView) parent.getChildAt(i).findViewById(R.id.tv_shop_type);
                    if(position==parent.getFirstVisiblePosition()+i){
                        text.setBackgroundResource(R.color.common_white);
                        text.setTextColor(getResources().getColor(R.color.red_light));
                    }else{
                        text.setBackgroundResource(R.color.common_bg);
                        text.setTextColor(getResources().getColor(R.color.common_gray_title));
                    }
                }
                // The "all" row carries id "0". When its typename matches the type_all string,
                // both fields are cleared, so the request carries neither producttype nor
                // productname.
                type = mTypeRows.get(position).get("id");
                if(mTypeRows.get(position).get("typename").equals(getString(R.string.type_all))){
                    name=null;
                    type=null;
                }
                //条目点击事件
                mPageNum=1;
                // The keyword is passed as null, so this request ignores it. The name field keeps
                // the keyword for later pulls unless "all" was chosen.
                fetchData(type,null);
            }
        });
    }
    private void fetchTypeData() {
        if(isFirst){
            // The loading view gets MATCH_PARENT in both directions with zero weight, so it fills
            // the area while the first category request runs.
            mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
        // Builds the category query: cmd 68, action 2, tid set to the current user's id. Success
        // hides the loading view, fills the category list and only then fetches products, so
        // products never load before the categories arrive. Failure just hides the loading view,
        // and no product request follows.
        JSONObject dataJson = doTypeQuery().getJsonObject();
        LogUtil.d(TAG, dataJson.toString());
        MyRequest.requestPost("http://www.api.example/jsonclient", dataJson, TAG, new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject response) {
                //请求成功
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                showTypeData(response.toString());
                fetchData(type,name);
            }

            @Override
            public void onMyError(VolleyError error) {
                // 请求失败
                LogUtil.d(TAG, error.toString());
                mLoadingView.setVisibility(View.GONE);
            }

        });
        
    }
    /**
     * Binds only the typename into tv_shop_type. Its onItemClick is empty because taps are handled
     * by the ListView listener in setTypeItemClickEvent.
     */
    private class TypeAdapter extends CommonAdapter<HashMap<String, String>>{

        public TypeAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, HashMap<String, String> item) {
            helper.setText(R.id.tv_shop_type, item.get("typename"));
        }

        @Override
        public void onItemClick(int rId, HashMap<String, String> data, int position) { 

        }

    }
    /**
     * Shares cmd 68 with doQuery but uses action 2 and the user's id as tid. doQuery uses action 1
     * and tid "0".
     */
    private JsonRequest doTypeQuery(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "68");
        req.put("action", "2");
        String cid = getApp().getCid();
        req.put("cid", cid);
        req.put("tid", getApp().getMy().getId());
        return req;
    }
    /**
     * Only code "0" changes anything; any other code leaves the category list as it was, with no
     * message. A missing or empty body still yields the single "all" row. The posted runnable
     * highlights child 0, the "all" row, after layout, which matches the unfiltered product
     * request that follows.
     */
    private void showTypeData(String response){
        try {
            JSONObject jo = new JSONObject(response);
            String code = jo.getString("code");
            if ("0".equals(code) ) {
                if(jo.has("body")&&jo.getJSONArray("body").length()>=1){
                    JSONArray ja = jo.getJSONArray("body");
                    mTypeRows = parseTypeRows(ja);
                }else{
                    mTypeRows = parseTypeRows(null);
                }
                mTypeAdapter.bindData(mTypeRows);
                mTypeListView.setAdapter(mTypeAdapter);
                mTypeListView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        TextView text = (TextView) mTypeListView.getChildAt(0).findViewById(R.id.tv_shop_type);
                        text.setBackgroundResource(R.color.common_white);
                        text.setTextColor(getResources().getColor(R.color.red_light));
                    }
                });

            }
        } catch (Exception ex) {
            LogUtil.d("showTypeData", ex);
        }
    }

    /**
     * Always starts with the "all" row (id "0"), so the result is never empty. An entry missing
     * "id" or "typename" throws, is logged and is skipped. For example, a body of three entries
     * where one lacks typename gives three rows: "all" plus two.
     */
    public List<HashMap<String, String>> parseTypeRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> firstMap = new HashMap<String, String>();
        firstMap.put("typename", getString(R.string.type_all));
        firstMap.put("id", "0");
        listvalue.add(firstMap);
        if (null != ja) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject json = null;
                try {
                    json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("typename", json.getString("typename"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
        }
        return listvalue;
    }

    /**
     * Pull-down stamps the header with the current date and time and sets isDownFresh, so doQuery
     * resets to page 1. Pull-up sets isUpFresh, so doQuery may advance the page. Both set isFresh
     * so showData knows to end the refresh animation.
     */
    private void initRefreshListener() {
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFresh = true;
                isDownFresh = true;
                fetchData(type, name);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                isFresh = true;
                isUpFresh = true;
                fetchData(type, name);
            }

        });

    }

    private void initIndicator() {
        // The proxy for (true, false) is the header shown on pull-down. The proxy for (false,
        // true) below is the footer shown on pull-up.
        ILoadingLayout startLabels = mGridView.getLoadingLayoutProxy(true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
        startLabels.setRefreshingLabel(getString(R.string.xlistview_header_refreshing));
        startLabels.setReleaseLabel(getString(R.string.xlistview_header_release_refresh));

        ILoadingLayout endLabels = mGridView.getLoadingLayoutProxy(false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel(getString(R.string.xlistview_footer_loadmore));
        endLabels.setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
        endLabels.setReleaseLabel(getString(R.string.xlistview_footer_release_load));

    }

    /**
     * On success, showData does the parsing, merging and refresh completion. On error, the loading
     * view is hidden and the grid shown. If a pull was pending, the animation is also ended and
     * all three flags cleared, so the next gesture starts from a clean state.
     */
    private void fetchData(String type, String name) {
        JSONObject dataJson = doQuery(type, name).getJsonObject();
        LogUtil.d(TAG, dataJson.toString());
        MyRequest.requestPost("http://www.api.example/jsonclient", dataJson, TAG, new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject response) {
                //请求成功
                LogUtil.d(TAG, response.toString());
                showData(response.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                // 请求失败
                mLoadingView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                if (isFresh) {
                    mGridView.onRefreshComplete();
                    isDownFresh = false;
                    isUpFresh = false;
                    isFresh = false;
                }
                LogUtil.d(TAG, error);
            }

        });

    }

    /**
     * Each filter is added only when non-null, so null type and name give an unfiltered query.
     * Page rule: a pull-up always moves from page 1 to 2, and beyond that advances only if the
     * previous response's rows were non-empty. For example, if pages 1 and 2 loaded and page 3
     * came back empty, further pull-ups keep requesting page 3. A pull-down forces page 1.
     * Searches, category taps and the first load send mPageNum exactly as their callers set it.
     */
    private JsonRequest doQuery(String type, String name) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "68");
        req.put("action", "1");
        String cid = getApp().getCid();
        req.put("cid", cid);
        req.put("tid", "0");
        if (type != null) {
            req.put("producttype", type);
        }
        if (name != null) {
            req.put("productname", name);
        }
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum++;
            } else {
                if (rows.size() != 0) {
                    mPageNum++;
                }
            }
        }
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));
        return req;
    }

    /**
     * Every entry needs id, title, types, content, image, color, price and urltype; an entry
     * missing any of them is logged and dropped. outsideurl is copied only when present. The sort
     * compares ids as strings, so "10" comes before "9". Null or empty input gives an empty list,
     * never null.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (null != ja) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject json = null;
                try {
                    json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("title", json.getString("title"));
                    hash.put("types", json.getString("types"));
                    hash.put("content", json.getString("content"));
                    hash.put("image", json.getString("image"));
                    hash.put("color", json.getString("color"));
                    hash.put("price", json.getString("price"));
                    hash.put("urltype", json.getString("urltype"));
                    if (json.has("outsideurl")) {
                        hash.put("outsideurl", json.getString("outsideurl"));
                    }
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {

                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object1.get("id").compareTo(object2.get("id"));
                    }
                });
            }
        }
        return listvalue;
    }

    /**
     * Called only for page 1. A non-empty rows shows the grid and hides empty_list_item. Otherwise
     * the sorry_to_not_query_data message is shown and the grid hidden.
     */
    private void initList() {
        if (rows != null && !rows.isEmpty()) {
            mGridView.setVisibility(View.VISIBLE);
            RelativeLayout empty = (RelativeLayout) findViewById(R.id.empty_list_item);
            empty.setVisibility(View.GONE);
        } else {
            Util.setEmptyListItemVisible(this, getString(R.string.sorry_to_not_query_data));
            mGridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            String code = jo.getString("code");
            if ("0".equals(code) ) {
                if(jo.has("body")&&jo.getJSONArray("body").length()>=1){
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                }else{
                    rows = parseRows(null);
                }
                //将其它页面的数据追加到本页面
                if (rows != null) {
                    pos = mRowsTotal.size();// 首先标记滑动到第二页的第一个item的位置
                    // 下拉刷新或者第一次加载的时候需要清空数据
                    if (mPageNum == 1) {
                        mRowsTotal.clear();
                    }
                    pos = mRowsTotal.size();// 首先标记滑动到第二页的第一个item的位置
                    // 将服务器返回的数据添加到本地集合
                    mRowsTotal.addAll(rows);
                    // 通知数据源改变，及时刷新界面
                    adapter.bindData(mRowsTotal);
                }
                // 将适配器设置给页面
                if (mPageNum == 1) {
                    mGridView.setAdapter(adapter);
                    initList();
                }

                // 加载完成后，隐藏footer和header
                if (isFresh) {
                    // Reached only after a pull gesture, never after the first load, a search or a
                    // category tap. A pull-down scrolls back to the top. A pull-up refreshes the
                    // grid and jumps to pos, the first item of the page just added.
                    mGridView.onRefreshComplete();

                    if (isDownFresh) {
                        mGridView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }

                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        mGridView.getRefreshableView().setSelection(pos);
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
     * The price is shown after a "¥ " prefix. The image is loaded from its URL only when the value
     * is longer than 10 characters. Anything shorter, such as an empty string, gets the shop_bg
     * colour instead.
     */
    private class ShopAdapter extends CommonAdapter<HashMap<String, String>>{

        public ShopAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, HashMap<String, String> item) {
            helper.setText(R.id.tv_title, item.get("title"));
            helper.setText(R.id.tv_price, "¥ "+item.get("price"));
            if(item.get("image")!=null&&item.get("image").length()>10){
                helper.setImageByUrl(R.id.iv_picture, item.get("image"));
            }else{
                helper.setImageResource(R.id.iv_picture, R.color.shop_bg);
            }
                
        }

        @Override
        public void onItemClick(int rId, HashMap<String, String> data, int position) { 

        }

    }
    private void setItemClickEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                int position = pos;
                // When the reported position exceeds the row id, the position is shifted down by
                // one. The adjusted value then indexes both mRowsTotal and the adapter through
                // getItemAtPosition.
                if (pos>id) {
                    position = pos - 1;
                }
                LogUtil.d("shop","tag clicked:"+view.getTag()+","+mRowsTotal.get(position).get("content"));
                HashMap<String, String> hashMap = (HashMap<String, String>) parent.getItemAtPosition(position);
                // urltype "1" opens WebViewActivity with outsideurl, but only when that key exists
                // and is non-null. If the key is absent, the tap opens nothing. Any other urltype
                // opens OrderActivity with the product's fields. Both use request code 1 and pass
                // the current mPageNum.
                if(hashMap.get("urltype").equals("1")){
                    Intent i = new Intent(ShopActivity.this, WebViewActivity.class);
                    if(hashMap.containsKey("outsideurl")){
                        if(hashMap.get("outsideurl")!=null){
                            i.putExtra("outsideurl", hashMap.get("outsideurl"));
                            i.putExtra("mPageNum", mPageNum);
                            startActivityForResult(i, 1);
                            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                        }else{
                            Intent intent = new Intent(ShopActivity.this, OrderActivity.class);
                            intent.putExtra("id", mRowsTotal.get(position).get("id"));
                            intent.putExtra("title", mRowsTotal.get(position).get("title"));
                            intent.putExtra("content", mRowsTotal.get(position).get("content"));
                            intent.putExtra("color", mRowsTotal.get(position).get("color"));
                            intent.putExtra("price", mRowsTotal.get(position).get("price"));
                            intent.putExtra("image", mRowsTotal.get(position).get("image"));
                            intent.putExtra("types", mRowsTotal.get(position).get("types"));
                            intent.putExtra("mPageNum", mPageNum);
                            startActivityForResult(i, 1);
                            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                        }
                    }
                }else{
                    Intent i = new Intent(ShopActivity.this, OrderActivity.class);
                    i.putExtra("id", mRowsTotal.get(position).get("id"));
                    i.putExtra("title", mRowsTotal.get(position).get("title"));
                    i.putExtra("content", mRowsTotal.get(position).get("content"));
                    i.putExtra("color", mRowsTotal.get(position).get("color"));
                    i.putExtra("price", mRowsTotal.get(position).get("price"));
                    i.putExtra("image", mRowsTotal.get(position).get("image"));
                    i.putExtra("types", mRowsTotal.get(position).get("types"));
                    i.putExtra("mPageNum", mPageNum);
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }

            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (data != null) {
                mPageNum = data.getIntExtra("mPageNum", 0);
            } else {
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_search:
            searchClick();
            break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.discovery_shop);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.discovery_shop);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.discovery_shop);
        MobclickAgent.onPause(this);
    }
}
