/*
 * Shows a class's contact list, fetched page by page from a JSON endpoint, and lets the user
 * filter it by nickname and dial a tapped contact. Each response goes through the adapter, and the
 * adapter's data is then copied into rows. Typing in the header's search box filters rows, sorts
 * the matches by nickname and rebinds the adapter. Pull-down reloads page 1, and pull-up asks for
 * the next page only once loading has finished. PageNum is shared by the refresh listeners, the
 * request builder and the response handler.
 */
package cc.leme.jf.client.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.study.adapter.ClassContactAdapter;
import com.norneren.client.study.bean.ClassContactBean;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ClassContactActivity extends LemePLVBaseActivity {

    private String TAG = "ClassContactActivity";

    private EditText msgText;
    /**
     * Full, unfiltered contact list as it stood after the last successful response; the search
     * filter always works from this list, never from the adapter's current contents.
     */
    public List<ClassContactBean> rows = new ArrayList<ClassContactBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        initActivity();
    }

    protected void initView() {
        back = findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // The header is inflated with no parent and added before setAdapter, because older
        // ListView versions reject header views added after an adapter is set.
        View detailHeader = LayoutInflater.from(this).inflate(R.layout.classcontactsheader,
                null);
        refreshListView.getRefreshableView().addHeaderView(detailHeader);
        msgText = (EditText) detailHeader.findViewById(R.id.et_keywords);
        msgText.addTextChangedListener(textWatcher);
        // The adapter starts with no data; rows are bound only after the first response or a
        // keyword change.
        commonAdapter = new ClassContactAdapter(this, null, R.layout.contactsitem);
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
    }

    /**
     * 按关键字过滤联系人列表
     *
     * @return List
     */
    private List<ClassContactBean> searchList() {
        // An empty keyword returns rows itself rather than a copy. A non-empty one returns a new
        // list of contacts whose nickname contains the keyword, case-sensitively: "abc" matches
        // "b" but not "B".
        String keyword = msgText.getText().toString();
        List<ClassContactBean> listvalue;
        if (keyword.length() < 1) {
            listvalue = rows;
        } else {
            listvalue = new ArrayList<ClassContactBean>();
            if (rows != null && !rows.isEmpty()) {
                for (ClassContactBean bean : rows) {
                    if (bean.nickname.contains(keyword)) {
                        listvalue.add(bean);
                    }
                }
            }
        }
        return listvalue;
    }

    /**
     * 初始化列表数据
     */
    private void initList() {
        // Copying into a fresh list keeps the sort below from reordering rows, which searchList
        // returns as-is when the keyword is empty.
        List<ClassContactBean> listvalue = new ArrayList<ClassContactBean>();
        listvalue.addAll(searchList());

        if (!listvalue.isEmpty()) {
            Collections.sort(listvalue, new Comparator<ClassContactBean>() {
                public int compare(ClassContactBean lhs, ClassContactBean rhs) {
                    // Orders by String.compareTo, which compares UTF-16 code units, so uppercase
                    // Latin names sort before lowercase ones.
                    return lhs.nickname.compareTo(rhs.nickname);
                }
            });
        }

        ((ClassContactAdapter) commonAdapter).bindData(listvalue);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While a keyword is present, pulling is disabled because the shown list is a local
            // filter of rows. Clearing the keyword restores both pull directions before the list
            // is rebuilt.
            if (s.length() > 0) {
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            initList();
        }
    };

    /**
     * 侦听器 Listener 设置
     */
    protected void setListenerToView() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from the first page.
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is requested only when loadFinish is set. Otherwise message 4098
                // is sent to httpHandler instead of starting a request.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // The tapped position is shifted down by one when it exceeds the item id, and one
                // more is subtracted when indexing the adapter data. For example, pos 3 with id 1
                // gives i = 2 and reads item 1.
                int i = pos;
                if (pos > id) {// 跳过列表头部视图占用的位置
                    i = pos - 1;
                }
                call(((ClassContactBean) commonAdapter.getDatas().get(i - 1)).tmobile);
            }
        });
    }

    protected void call(final String phone) {
        // Null numbers or numbers shorter than three characters are ignored, and no dialog is
        // shown.
        if (phone == null || phone.length() < 3) {
            return;
        }

        final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(this);
        alertDialogUtil.setTitle(getString(R.string.menu_call));
        alertDialogUtil.setContent(getString(R.string.call_, phone));
        alertDialogUtil.setConfirmClickListener(getString(R.string.str_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogUtil.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + phone));

                        // If CALL_PHONE is not granted, the permission is requested with code 123
                        // and this click returns without dialing.
                        if (ActivityCompat.checkSelfPermission(ClassContactActivity.this,
                                Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ClassContactActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 123);
                            return;
                        }

                        //拨号：激活系统的拨号组件
                        startActivity(intent);
                    }
                });
        alertDialogUtil.setCancelClickListener(getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogUtil.cancel();
                    }
                });
        alertDialogUtil.show();
    }

    @Override
    protected void reqeustNetworkData() {
        // The progress indicator is shown here and hidden in both the success and error callbacks.
        showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://server.example/smc/jsonclient",
                request, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);

                ((ClassContactAdapter) commonAdapter).handleHttpResult(response, PageNum,
                        ClassContactBean.class, httpHandler);
                rows.clear();
                rows.addAll(((ClassContactAdapter) commonAdapter).getDatas());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                Util.toast(getString(R.string.exception_network));
                // Message 4097 tells httpHandler that the request failed.
                httpHandler.sendEmptyMessage(4097);
            }
        });
        // Adding request to volley request queue
        getApp().addToRequestQueue(req);
    }

    // 查询班级通讯录
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "62");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        // The page number is sent as a string, like the other fields.
        req.put("currpage", PageNum + "");
        // The school and class ids are sent only when a current child is selected; otherwise the
        // request carries only cid and the page.
        if (getApp().getCurChild() != null) {
            req.put("sid", getApp().getCurChild().getSchoolid());
            req.put("classid", getApp().getCurChild().getClassid());
        }
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is opened here and closed in onPause, so the two calls must stay paired.
        MobclickAgent.onPageStart(UmengEventKey.grow_classAddressList);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.grow_classAddressList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.grow_classAddressList);
        MobclickAgent.onPause(this);
    }
}
