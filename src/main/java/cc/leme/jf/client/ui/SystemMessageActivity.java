/*
 * Lists system messages for the current cid, with pull-to-refresh paging. onCreate wires up the
 * views and shows cached data under TAG through showLocalData, then calls fetchData2 only when the
 * network is up. fetchData2 builds its request with doQuery and passes the response text to
 * showData, which fills the adapter. The inherited isFresh, isUpFresh and isDownFresh flags,
 * mPageNum and hasNextPage are shared by doQuery, the request callbacks and showData. Each path
 * clears the flags it has consumed, so the next pull starts clean.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.more.adapter.SystemMessageAdapter;
import com.norneren.client.more.bean.SystemMessageBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemMessageActivity extends LemiActivity{

    private static final String TAG = SystemMessageActivity.class.getSimpleName();
    private SystemMessageAdapter adapter;
    private PullToRefreshListView mListView;
    /**
     * Rows currently bound to the adapter; showData replaces this list with each non-empty page,
     * and the item click handler indexes into it.
     */
    private List<SystemMessageBean> data = new ArrayList<SystemMessageBean>();
    private List<SystemMessageBean> totalData = new ArrayList<SystemMessageBean>();
    RelativeLayout rlEmpty;

    /**
     * Cleared when a pull-up returns no rows or fails, which stops doQuery from advancing mPageNum
     * on the next pull-up; set again whenever a page with rows arrives.
     */
    private boolean hasNextPage = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice);
        setBackEvent();

        // The loading view must be found before any fetch starts, because both request callbacks
        // hide it.
        mLoadingView = this.findViewById(R.id.ly_loading);
        rlEmpty =(RelativeLayout)findViewById(R.id.empty_list_item);
        mListView = (PullToRefreshListView) this.findViewById(R.id.listview);

        TextView textView = (TextView)findViewById(R.id.tv_title);
        textView.setText(this.getResources().getString(R.string.de_actionbar_sub_system));

        initIndicator(mListView);
        initRefreshListener(mListView);
        setItemClickEvent();
        // Cached content is shown first, so the list is not blank while offline or while the
        // request is in flight.
        showLocalData(TAG);
        setNewEvent();

        if (checkNetState())
            fetchData2();
    }

    /**
     * 初始化或者刷新数据
     */
    public void fetchData2(){
        // doQuery also moves mPageNum as a side effect, so it must run exactly once per request.
        final JSONObject object = doQuery().getJsonObject();
        LogUtil.d(TAG,object.toString());
        MyRequest.requestPost("http://www.server.example/jsonclient", object, "9", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.d(TAG,jsonObject.toString());
                mLoadingView.setVisibility(View.GONE);
                // showData re-parses this text and handles the code check, the refresh state and
                // the empty view.
                showData(jsonObject.toString());
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                if (isFresh) {   // 刷新中发生异常
                    isFresh = false;
                    mListView.onRefreshComplete();
                    if (isDownFresh)
                        isDownFresh = false;
                    // A failed pull-up has already advanced mPageNum; clearing hasNextPage means
                    // the next pull-up asks for that same page again instead of skipping one.
                    if (isUpFresh) {
                        isUpFresh = false;
                        hasNextPage = false;
                    }
                }
                LogUtil.d(TAG, volleyError);
            }
        });
    }
    // 设置添加事件
    private void setNewEvent() {
        Button btnNew = (Button)findViewById(R.id.btn_new);
        // The add button from the shared layout is hidden on this screen.
        btnNew.setVisibility(View.INVISIBLE);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
    }

    // 设置list监听
    private void setItemClickEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position can be offset by a header row, so when position exceeds id
                // it is shifted back by one; for example, position 1 with id 0 gives index 0 in
                // data.
                int pos = position > id ? position - 1 : position;
                LogUtil.d(TAG, data.get(pos).toString());
            }
        });
    }



     /*获取查询的json
     */
    private JsonRequest doQuery() {
        JsonRequest reqObj = new JsonRequest();
        reqObj.put("cmd", "113");
        reqObj.put("action", "2");
        reqObj.put("cid", getApp().getCid());
        reqObj.put("tid", "0");
        if (isUpFresh && hasNextPage) {// 加载完成后，刷新的时候，才去增加页数
            mPageNum++;
        }
        // A pull-down steps back one page but never below 1: page 3 becomes 2, while page 1 stays
        // 1.
        if (isDownFresh && mPageNum > 1) {
            mPageNum--;
        }
        // The page is sent as a string and is read after the adjustments above, so it reflects the
        // current pull.
        reqObj.put("currpage", String.valueOf(mPageNum));
        return reqObj;
    }
    /**
     * Maps each body element to a SystemMessageBean, where optString gives an empty string for a
     * missing field. An element that cannot be read as an object is logged and skipped. A null
     * array yields an empty list, which showData relies on when the body is absent.
     */
    public List<SystemMessageBean> parseRows(JSONArray JsonArray) {
        List<SystemMessageBean> lists = new ArrayList<SystemMessageBean>();
        if (JsonArray != null) {
            for (int i = 0; i < JsonArray.length(); i++) {
                try {
                    JSONObject json = JsonArray.getJSONObject(i);
                    SystemMessageBean nb = new SystemMessageBean();
                    nb.setId(json.optString("id"));
                    nb.setContent(json.optString("content"));
                    nb.setMsgtype(json.optString("msgtype"));
                    nb.setMsgtypestr(json.optString("msgtypestr"));
                    nb.setOpername(json.optString("opername"));
                    nb.setOpertime(json.optString("opertime"));
                    nb.setOperuser(json.optString("operuser"));
                    lists.add(nb);
                } catch (Exception e) {
                    LogUtil.d(TAG,e);
                }
            }
            LogUtil.d(TAG,"System message size "+lists.size());
        }

        return lists;
    }

    @Override
    protected void showData(String json) {
        try {
            JSONObject jsonobj = new JSONObject(json);
            List<SystemMessageBean> tempData = new ArrayList<SystemMessageBean>();
            // Any code other than "0" leaves the list, the flags and the empty view untouched.
            if("0".equals(jsonobj.getString("code"))) {
                // A missing or empty body goes through parseRows(null), so tempData is always a
                // non-null list, possibly empty.
                if (jsonobj.has("body") && jsonobj.getJSONArray("body").length() >= 1) {
                    JSONArray namesArray = jsonobj.getJSONArray("body");
                    tempData = parseRows(namesArray);
                }else {  tempData = parseRows(null);}
                // Only a non-empty page replaces data, so an empty result keeps the previous rows
                // on screen. The adapter is created on first use and rebound after that.
                if (tempData.size() > 0) {
                    data = tempData;
                    if (adapter == null) {
                        adapter = new SystemMessageAdapter(this, data, R.layout.item_system_message);
                        mListView.setAdapter(adapter);
                        LogUtil.d(TAG,"set adapter");
                    } else {
                        adapter.bindData(data);
                        LogUtil.d(TAG,"adapter:bind data");
                    }
                    hasNextPage = true;
                }
                // In refresh mode the pull animation is finished first, then the direction that
                // triggered it is handled.
                if (isFresh) {
                    mListView.onRefreshComplete();
                    if (isDownFresh) {
                        ListView list = mListView.getRefreshableView();
                        list.setSelection(0);
                        isDownFresh = false;
                    }
                    if (isUpFresh) {
                        ListView listv = mListView.getRefreshableView();
                        // Keeps the view near the end of the rows, placing that row 40 pixels from
                        // the top.
                        listv.setSelectionFromTop(data.size(), 40);
                        // An empty pull-up means there are no more pages, so paging stops and a
                        // toast tells the user.
                        if (tempData.size() == 0) {
                            hasNextPage = false;
                            Toast.makeText(this, getResources().getString(R.string.nodata_can_load), Toast.LENGTH_SHORT).show();
                        }
                        isUpFresh = false;
                    }
                    isFresh = false;
                } else {
                    // Outside refresh mode, the empty view and the list are swapped according to
                    // whether this response had rows.
                    if (tempData == null || tempData.isEmpty()) {
                        Util.setEmptyListItemVisible(this, getResources().getString(R.string.system_message_not_found));
                        mListView.setVisibility(View.GONE);
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        rlEmpty.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // JSON and view errors are only logged, and the screen keeps its previous state.
            LogUtil.d(TAG, e);
        }
    }
    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it. The <var>resultCode</var> will be {@link #RESULT_CANCELED} if
     * the activity explicitly returned that, didn't return any result, or
     * crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult", "onActivityResult" + requestCode + "," + resultCode);
        // A result code of 1 from a launched screen reloads the list from the first page.
        if (resultCode == 1) {
            if (checkNetState()) {
                mPageNum = 1;
                fetchData2();
            }
        }
    }
    // umeng统计
    @Override
    protected void onResume() {
        super.onResume();
        // The page started here is ended in onPause under the same key.
        MobclickAgent.onPageStart(UmengEventKey.system_message);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.system_message);
    }
    // umeng统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.system_message);
        MobclickAgent.onPause(this);
    }
}
