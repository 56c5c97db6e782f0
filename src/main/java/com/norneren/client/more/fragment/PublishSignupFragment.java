/*
 * Shows the sign-up list for one item together with three summary figures taken from the reply's
 * "count" array: sign-up count, paid count and price total. The item id travels from newInstance
 * through the arguments into masterid, which is also handed to the adapter. fetchData sends the
 * query from doQuery and passes the reply to showData, which refreshes the summary in temMap and,
 * unless a deletion triggered the request, parses, merges and displays the page of rows. The
 * adapter calls back through refresh(int) after deleting an entry, which sets isDelete so the
 * following fetch updates only the summary figures and leaves the loaded rows alone.
 */
package com.norneren.client.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.fragment.SingleFragment;
import com.norneren.client.more.adapter.PublishSignupAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishSignupFragment extends SingleFragment implements AdapterView.OnItemClickListener, CommonAdapter.CallBack {

    private static final String TAG = PublishSignupFragment.class.getSimpleName();

    /**
     * Holds mRowsTotal and reports deletions back through the CommonAdapter.CallBack interface.
     */
    private PublishSignupAdapter adapter;

    /**
     * Summary views filled from temMap after every successful reply.
     */
    private TextView mPayMoney, mSignup, mPayTotal;
    private String masterid;
    /**
     * Latest summary from the "count" array; stays null until a reply contains one, and keeps its
     * old values when a later reply has none.
     */
    private HashMap<String, String> temMap;
    /**
     * Set by refresh(int) just before fetchData and cleared by the next successful "0" reply,
     * which then skips the row handling.
     */
    private boolean isDelete = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            masterid = bundle.getString("id");
        }
    }

    /**
     * Carries the "id" extra into the arguments so onCreate can restore it into masterid.
     */
    public static PublishSignupFragment newInstance(Intent argument) {
        Bundle bundle = new Bundle();
        bundle.putString("id", argument.getStringExtra("id"));
        PublishSignupFragment publishSignupFragement = new PublishSignupFragment();
        publishSignupFragement.setArguments(bundle);
        return publishSignupFragement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_more_publish_signup, null);
        mLoadingView = view.findViewById(R.id.ly_loading);

        empty = (RelativeLayout) view.findViewById(R.id.empty_list_item);

        mSignup = (TextView) view.findViewById(R.id.tv_publish_signup_total);
        mPayMoney = (TextView) view.findViewById(R.id.tv_publish_pay_money);
        mPayTotal = (TextView) view.findViewById(R.id.tv_publish_pay_total);

        // masterid is already set here because onCreate runs before onCreateView, so the adapter
        // receives the item id.
        adapter = new PublishSignupAdapter(getActivity(), mRowsTotal, R.layout.item_more_signup);
        // 报名名单传授数据和接口回调
        adapter.setIntentData(masterid);
        adapter.setCallBack(this);

        // 该子类的listView
        mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);

        // 指定刷新图标UI为上拉刷新
        initIndicator(mListView);
        // 刷新数据
        initRefreshListener(mListView);

        // 检查网络状况，并加载数据
        if (checkNetState()) {
            fetchData();
        }
        return view;
    }

    @Override
    public void fetchData() {
        // Captured before doQuery moves mPageNum, so a network error can put the page back, e.g.
        // from 3 back to 2 after a failed up-refresh.
        final int prevPage = mPageNum;
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://api.server.example/jsonclient", request, "70", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                mLoadingView.setVisibility(View.GONE);
                showData(response.toString());
                // The summary views are updated only once some reply has supplied "count"; until
                // then they keep the layout's text.
                if (null != temMap) {
                    // Sign-up count, paid count and price total, each shown as the raw string the
                    // server sent.
                    mSignup.setText(temMap.get("actionnum"));
                    mPayMoney.setText(temMap.get("paynum"));
                    mPayTotal.setText(temMap.get("priceTotal"));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                // isFresh is cleared only together with completing the widget; the direction flags
                // and page are always reset.
                if (isFresh) {
                    mListView.onRefreshComplete();
                    isFresh = false;
                }
                isUpFresh = false;
                isDownFresh = false;
                mPageNum = prevPage;
                LogUtil.d(TAG, error);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "70");
        req.put("action", "5");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("masterid", masterid);

        // Page 1 always advances on an up-refresh; later pages advance only if the previous page
        // had rows, so page 5 that came back empty is asked for again as page 5.
        if (isUpFresh) {
            if (mPageNum == 1) {
                mPageNum += 1;
            } else if (rows.size() != 0) {
                mPageNum += 1;
            }
        }

        // Checked last, so a pull-down overrides any up-refresh step and restarts at page 1.
        if (isDownFresh) {
            mPageNum = 1;
        }

        // The page is sent as a string, as the request's other values are.
        req.put("currpage", String.valueOf(mPageNum));

        return req;
    }

    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja;

                // 得到count
                if (jo.has("count") && jo.getJSONArray("count").length() >= 1) {
                    JSONObject jsonObject = jo.getJSONArray("count").getJSONObject(0);
                    temMap = new HashMap<>();

                    temMap.put("priceTotal", jsonObject.optString("price"));
                    temMap.put("paynum", jsonObject.optString("paynum"));
                    temMap.put("actionnum", jsonObject.optString("actionnum"));
                }

                // A delete-triggered reply stops here, after the summary was updated, so the list
                // keeps its current rows and scroll position.
                if (isDelete) {
                    isDelete = false;
                } else {
                    // 得到body
                    if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                        ja = jo.getJSONArray("body");
                        rows = parseRows(ja);
                    } else {
                        rows = parseRows(null);
                    }

                    if (rows != null) {
                        // 下拉刷新的时候清空数据
                        if (mPageNum == 1) {
                            mRowsTotal.clear();
                        }
                        // Position of this page's first row, kept so an up-refresh can scroll to
                        // it.
                        pos = mRowsTotal.size();
                        mRowsTotal.addAll(rows);
                        adapter.bindData(mRowsTotal);
                    }
                    // 第一次加载显示
                    if (mPageNum == 1) {
                        mListView.setAdapter(adapter);
                        initList();
                        adapter.notifyDataSetChanged();
                    }
                    // 下拉刷新数据
                    if (isFresh) {
                        mListView.onRefreshComplete();
                        if (isDownFresh) {
                            mListView.getRefreshableView().setSelection(0);
                            isDownFresh = false;
                        }
                        // 上拉刷新数据
                        if (isUpFresh) {
                            adapter.notifyDataSetChanged();
                            // Scrolls so the first appended row sits 40 pixels below the list top.
                            mListView.getRefreshableView().setSelectionFromTop(pos, 40);
                            if (rows.size() == 0) {
                                // The text comes from a string resource, unlike the hard-coded
                                // message in the sibling lists.
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_content_can_be_loaded), Toast.LENGTH_SHORT).show();
                            }
                            isUpFresh = false;
                        }
                        isFresh = false;
                    }
                }
            }
        } catch (Exception ex) {
            // Parse failures are only logged; page and flags are not rolled back here.
            LogUtil.d("showData", ex);
        }
    }

    /**
     * Every field is read with optString, so a missing key becomes "" and the row is kept; only a
     * non-object element is skipped. Null input returns an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<>();
                    hash.put("id", json.optString("id"));
                    hash.put("reservemobile", json.optString("reservemobile"));
                    hash.put("price", json.optString("price"));
                    hash.put("opertime", json.optString("opertime"));
                    hash.put("cphotourl", json.optString("cphotourl"));
                    hash.put("state", json.optString("state"));
                    hash.put("userid", json.optString("userid"));
                    hash.put("usertype", json.optString("usertype"));
                    hash.put("name", json.optString("name"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d("announce", ex);
                }
            }

            if (!listvalue.isEmpty()) {
                // Descending string comparison of opertime, newest first when all times share one
                // fixed-width format; rows with "" sort last.
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        return object2.get("opertime").compareTo(object1.get("opertime"));
                    }
                });
            }
        }
        return listvalue;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void refresh(int pos) {
        // 从接口删除数据，需要主动刷新界面数据
        isDelete = true;
        fetchData();
    }

    @Override
    public void refresh(int type, int pos) {

    }
}
