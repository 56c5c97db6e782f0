/*
 * Lists the user's shop orders page by page and lets the user filter them by state through a radio
 * group, cancel an order or pay for it. fetchData2 builds a query with doQuery and posts it; on
 * success showData parses the rows with parseRows and appends them to the shared mRowsTotal list
 * that OrderAdapter displays. The page counter and the pull-to-refresh flags isFresh, isDownFresh
 * and isUpFresh are shared by doQuery, showData and the error path, which clear the flags once a
 * refresh finishes. Cancelling runs from the adapter callback through the confirmation dialog to
 * cancle, which removes the row locally once the server answers with code 0.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.more.adapter.OrderAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.ShopPayActivity;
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
 * 我的订单
 */

public class MyOrderActivity extends LemiActivity implements CommonAdapter.CallBack, AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String STATE_RETURN = "3";
    /**
     * State filter sent as "state" with each query; it starts at QUERY and is replaced by the tag
     * of the checked radio button in onCheckedChanged, so those tags must carry the server's state
     * codes.
     */
    private String ctype = QUERY;
    // 已付款且完成
    private static final String STATE_PAY_SUCC = "4";
    // 已修改
    private static final String STATE_MODIFY = "2";
    // 取消
    private static final String STATE_CANCEL = "1";
    // 查询
    private static final String QUERY = "0";

    private static final String PAY_CHANNEL_ZFB = "支付宝";

    private String TAG = "MyOrderActivity";

    private DeleteDialog deleteDialog;

    private RadioGroup mGroup;

    private PullToRefreshListView listView;

    private OrderAdapter adapter;

    private Button btnBuy;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder);
        initDialog();
        initView();
        initClick();
        // 初始化指示器
        initIndicator(listView);
        // 初始化下拉刷新事件
        initRefreshListener(listView);
        // The first page is only requested when checkNetState reports a connection.
        if (checkNetState()) {
            fetchData2();
        }

    }

    private RelativeLayout empty;

    private void initView() {
        mLoadingView = findViewById(R.id.ly_loading);
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btnBuy = (Button) findViewById(R.id.btn_new);
        // The adapter is built over mRowsTotal, the same list that showData appends to and cancle
        // removes from, so those changes appear after notifyDataSetChanged.
        adapter = new OrderAdapter(MyOrderActivity.this, mRowsTotal, R.layout.myorderitem);
        adapter.setCallBack(this);
    }

    private void initClick() {
        setBackEvent();
        // 更多的监听事件
        listView.setOnItemClickListener(this);
        btnBuy.setOnClickListener(this);
        mGroup.setOnCheckedChangeListener(this);
    }

    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.showOneButtonSetText(getResources().getString(R.string.str_ok),
                getResources().getString(R.string.confirm_cancel_order));
        // The dialog hands back the row position it was opened with in refresh; the progress
        // indicator shown here is hidden in both the success and error branches of cancle.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                Util.showProgress(MyOrderActivity.this, getResources().getString(R.string.performing_cancel_operation), false);
                cancle(position);

            }
        });
    }

    /**
     * Reads mobile and orderid from the row at position, so that position must still index the
     * same order in mRowsTotal when this runs.
     */
    public void cancle(final int position) {

        JSONObject o = doCancel(mRowsTotal.get(position).get("mobile"), mRowsTotal.get(position).get("orderid")).getJsonObject();
        LogUtil.d(TAG, o.toString());
        MyRequest.requestPost("http://api.example/smc/jsonclient", o, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, result.toString());
                try {
                    // Only code "0" counts as success, and the row is then dropped locally without
                    // reloading; any other code leaves the list as it was.
                    if (result.get("code").equals("0")) {
                        Util.toast(getResources().getString(R.string.this_order_has_been_cancelled));
                        mRowsTotal.remove(position);
                        adapter.notifyDataSetChanged();
                    } else
                        Util.toast(getResources().getString(R.string.cancel_operation_failed));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.cancel_operation_failed));
            }
        });


    }

    @Override
    public void fetchData2() {

        // The page number is saved before doQuery, which may advance it on a pull-up; if the
        // request fails, the counter is put back so the next pull-up asks for that page again.
        final int prevPage = mPageNum;
        JSONObject o = doQuery().getJsonObject();
        LogUtil.d(TAG, o.toString());
        MyRequest.requestPost("http://api.example/smc/jsonclient", o, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(result.toString());
                Util.hideProgress();
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                LogUtil.d(TAG, error);
                Util.hideProgress();
                if (isUpFresh)
                    mPageNum = prevPage;
                // The flags are cleared and the refresh animation ended only when a pull gesture
                // started this request; a plain load leaves them as they are.
                if (isFresh) {
                    listView.onRefreshComplete();
                    isDownFresh = false;
                    isUpFresh = false;
                    isFresh = false;
                }
            }
        });
    }

    /**
     * Uses the same command 56 as doQuery but with action 3, and the order's mobile and orderid
     * pick which order is cancelled.
     */
    private JsonRequest doCancel(String mobile, String orderid) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "56");
        req.put("action", "3");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("mobile", mobile);
        req.put("orderid", orderid);
        req.put("opertype", "1");
        return req;
    }

    /**
     * The date window is fixed, so only the state filter and the page number narrow the result.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "56");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("datetime", "2000-01-01");
        req.put("datetime1", "2099-01-01");
        if (ctype != null)
            req.put("state", ctype);

        // A pull-up advances the page: from page 1 it always moves to 2, while from page 2 or
        // later it moves only if the previous batch in rows was non-empty, so pulling up on page 3
        // after an empty reply asks for page 3 again.
        if (isUpFresh) {
            if (mPageNum != 1) {
                if (rows.size() != 0)
                    mPageNum += 1;
            } else {
                mPageNum += 1;
            }
        }
        // A pull-down always restarts at page 1, which makes showData clear the list before
        // appending.
        if (isDownFresh) {
            mPageNum = 1;
        }
        req.put("currpage", String.valueOf(mPageNum));

        return req;
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                // A missing or empty body gives an empty list through parseRows(null), so rows is
                // never null after this branch.
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                } else {
                    rows = parseRows(null);
                }
                // 如果数据是空的或者是错的，那么就不必添加到集合里面去了
                if (rows != null) {
                    if (mPageNum == 1)
                        mRowsTotal.clear();
                    // pos marks where the new batch begins; for example, 20 rows already shown
                    // gives pos 20, which is used below to scroll the first new order into view
                    // after a pull-up.
                    pos = mRowsTotal.size();
                    mRowsTotal.addAll(rows);
                    adapter.bindData(mRowsTotal);
                }

                // 如果是第一次刷新的话，那么第一次请求还是没有数据就显示您还没有订单消息了，就是那个图
                if (mPageNum == 1) {
                    listView.setAdapter(adapter);
                    initList();
                    adapter.notifyDataSetChanged();
                }

                if (isFresh) {
                    listView.onRefreshComplete();
                    // 下拉刷新回滚到第一行数据
                    if (isDownFresh) {
                        listView.getRefreshableView().setSelection(0);
                        isDownFresh = false;
                    }

                    // 判断上拉刷新的开关，如果是的话就刷新适配器并定位到新加载的数据
                    if (isUpFresh) {
                        adapter.notifyDataSetChanged();
                        // Scrolls so that the first appended row sits 40 pixels below the top of
                        // the list; an empty batch also shows the no-more-data toast.
                        listView.getRefreshableView().setSelectionFromTop(pos, 40);
                        if (rows.size() == 0)
                            Toast.makeText(this, getResources().getString(R.string.nodata_can_load), Toast.LENGTH_SHORT).show();
                        isUpFresh = false;
                    }

                    isFresh = false;
                }
            }
        } catch (Exception ex) {
            // Parse errors are only logged, and the list, the flags and the refresh animation stay
            // as they were at the point of failure.
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Turns each body element into a map of string fields read by the adapter and by refresh,
     * storing productname under "title" and a readable state label under "states".
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            // Labels are indexed by the numeric order state, so state 0 maps to the no_payment
            // string and state 7 to return_goods.
            String[] states = new String[]{
                    getResources().getString(R.string.no_payment)
                    , getResources().getString(R.string.paid)
                    , getResources().getString(R.string.already_shipped)
                    , getResources().getString(R.string.done)
                    , getResources().getString(R.string.close)
                    , getResources().getString(R.string.str_cancel)
                    , getResources().getString(R.string.repair)
                    , getResources().getString(R.string.return_goods)};

            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);

                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.optString("id"));
                    hash.put("orderid", json.optString("orderid"));
                    hash.put("opertime", json.optString("opertime"));

                    hash.put("title", json.optString("productname"));
                    hash.put("mobile", json.optString("mobile"));
                    hash.put("nums", json.optString("nums"));
                    hash.put("price", json.optString("price"));
                    hash.put("amount", json.optString("amount"));
                    hash.put("color", json.optString("color"));
                    hash.put("address", json.optString("address"));
                    hash.put("name", json.optString("name"));
                    hash.put("state", json.optString("state"));
                    if (json.has("photourl"))
                        hash.put("photourl", json.getString("photourl"));
                    // A state that is not an integer or lies outside 0 to 7 throws here, and the
                    // catch below drops just that order while the loop goes on.
                    int state = Integer.parseInt(json.getString("state"));
                    hash.put("states", states[state]);

                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("parseRows", ex);
                }

            }

            if (!listvalue.isEmpty())
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return (object2.get("opertime").compareTo(object1.get("opertime")));
                    }
                });

        }
        return listvalue;

    }

    private void initList() {
        LogUtil.d(TAG, rows.size() + "");
        // Chooses the placeholder or the list from the latest batch in rows, not from the whole of
        // mRowsTotal.
        if (rows == null || rows.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);

        } else {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(UmengEventKey.my_order);
        MobclickAgent.onEvent(MyOrderActivity.this, UmengEventKey.my_order);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(UmengEventKey.my_order);
    }

    @Override
    public void refresh(int pos) {

    }

    @Override
    public void refresh(int type, int pos) {
        switch (type) {
            case 0:
                deleteDialog.showDeleteDialog(pos);
                break;
            case 1:
                Intent i = new Intent(MyOrderActivity.this,
                        ShopPayActivity.class);
                i.putExtra("productname", mRowsTotal.get(pos).get("title"));
                // The description joins the fields; for example, color red and nums 2 give "red,"
                // then the number label, "2", the sets label and "(name,mobile,address)".
                i.putExtra("desc", mRowsTotal.get(pos).get("color") + "," + getResources().getString(R.string.number) + mRowsTotal.get(pos).get("nums") + getResources().getString(R.string.how_many_sets) + "(" + mRowsTotal.get(pos).get("name") + "," + mRowsTotal.get(pos).get("mobile") + "," + mRowsTotal.get(pos).get("address") + ")");
                i.putExtra("amounts", mRowsTotal.get(pos).get("amount"));
                i.putExtra("orderid", mRowsTotal.get(pos).get("orderid"));
                i.putExtra("shop", "1");
                // Request code 1 is not checked on return, because onActivityResult reacts to the
                // result code instead.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btn_new:
                i = new Intent(MyOrderActivity.this, ShopActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's tag becomes the new state filter; page 1 together with an emptied
        // list makes the next showData rebind the adapter and refresh the placeholder.
        int radioButtonId = group.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(radioButtonId);
        ctype = (String) rb.getTag();
        mPageNum = 1;
        mRowsTotal.clear();
        adapter.notifyDataSetChanged();
        mLoadingView.setVisibility(View.VISIBLE);
        fetchData2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "onActivityResult" + requestCode + "," + resultCode);
        // Switches on the result code, not the request code: result 1 from either the shop screen
        // or the pay screen re-requests with the current page counter, and other results leave the
        // list unchanged.
        switch (resultCode) {
            case 1:
                if (checkNetState()) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    fetchData2();
                }
                break;
            case 2:
                break;
            default:
                break;
        }
    }
}
