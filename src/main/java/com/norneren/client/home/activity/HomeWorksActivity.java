/*
 * Shows a paged, pull-to-refresh list of works fetched by posting JSON commands to a server, and
 * lets the user open, share, delete or add entries. Network callbacks parse each reply and post
 * one message to myhandler, whose handleMessage updates the shared data list, the adapter and
 * which of the loading, empty and list views is visible. A refresh resets page to 1 and replaces
 * data; a pull-up appends the next page, and loadFinish decides whether another request may start.
 * Deletion runs through DeleteDialog, a server request and then a DELETE_GROWTH_SUCCESS message
 * that removes the row and sends a broadcast. Results from the detail and editor screens come back
 * through onActivityResult, which either patches a row in place or reloads the list.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.IntegralDialog;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.home.adapter.WorksListAdapter;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：作品
 */
public class HomeWorksActivity extends Activity implements View.OnClickListener {
    /**
     * Serves as the log tag, as the request tag passed to MyRequest, and as the suffix of the
     * analytics page name in onResume and onPause.
     */
    private static final String TAG = "HomeWorksActivity";

    private LinearLayout show_all_linear;
    private ImageView show_menu_dialog_iv,back;
    private TextView tv_title;
    /**
     * 显示进度条
     */
    private LinearLayout ly_loading;
    /**
     * 显示没有数据
     */
    private RelativeLayout empty_list_item;

    /**
     * Pull-to-refresh wrapper: its inner ListView from getRefreshableView gets the item click
     * listener, while pull-down and pull-up events arrive through setOnRefreshListener.
     */
    private PullToRefreshListView works_listview;
    private WorksListAdapter worksListAdapter;

    /**
     * Backing list shared with WorksListAdapter, because the same instance is passed to its
     * constructor, so every clear, add or remove must be followed by notifyDataSetChanged; its
     * size is changed only inside the handler's methods.
     */
    private List<WorksBean> data;

    /**
     * Title used for every share; the next field is the text used when a work has no content of
     * its own.
     */
    private String shareTitleStart = "Ta的作品越来越棒";
    private String shareContentStart = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
    private String shareImageUrl="http://www.service.example/pres/creative.png";

    /**
     * 页数，从1开始
     */
    private int page = 1;

    /**
     * Message codes for myhandler; each list load outcome posts one of these, so view and list
     * changes happen on the handler's thread and not in the network callback.
     */
    private static final int LOAD_REFRESH_DATA_SUCCESS = 4097;
    private static final int LOAD_REFRESH_DATA_FAIL = 4098;
    private static final int LOAD_MORE_DATA_SUCCESS = 4099;
    private static final int LOAD_MORE_DATA_FAIL = 4100;
    private static final int LOAD_ALL_DATA_SUCCESS = 4101;
    private static final int LOAD_REFRESH_DATA_NOT_DATA = 4102;
    private static final int DELETE_GROWTH_SUCCESS = 4103;
    //加载更多动作，是否全部调用完成
    private boolean loadFinish = true;

    private DeleteDialog deleteDialog;
    /**
     * queryType and type are sent with every list request, and type is also put into the delete
     * broadcast.
     */
    private String queryType = "1";
    private String type = "2";
    /**
     * Static, so a single dialog is reused across instances of this activity until onDestroy
     * clears it; the constructor argument counts only when the dialog is first created, later
     * calls change it only through setData.
     */
    private static IntegralDialog mIntegralDialog = null;
    private RedPacketDialog mRedPacketDialog;
    /**
     * Created while the activity object is built on the main thread, so handleMessage runs there
     * even though the messages come from network callbacks.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:
                    loadRefreshDataSuccessByHandler((List) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_FAIL:
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    loadRefreshDataNotData();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByHandler((List) msg.obj);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    // A failed page only releases the gate; page and data keep their values, so
                    // the next pull-up asks for the same page again.
                    works_listview.onRefreshComplete();
                    loadFinish = true;
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case DELETE_GROWTH_SUCCESS:
                    int position = (Integer) msg.obj;
                    // Guards against a position past the end, for example after a refresh
                    // shortened the list; the adapter is notified and the broadcast is sent either
                    // way.
                    if(position<data.size()){
                        data.remove(position);
                    }
                    worksListAdapter.notifyDataSetChanged();
                    sendBroadCastMsg();
                    break;
            }
        }
    };

    /**
     * Handles a first-page result: page goes from 1 to 2 so that the next pull-up asks for page 2,
     * and loadFinish goes back to true so pull-ups can request again even after the list had been
     * marked complete.
     */
    private void loadRefreshDataSuccessByHandler(List<WorksBean> list) {
        loadFinish = true;

        page++;
        //强制收回下拉刷新，并更新内容
        works_listview.onRefreshComplete();

        //更新内容
        data.clear();
        data.addAll(list);
        worksListAdapter.notifyDataSetChanged();

        //隐藏动画，显示列表
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        works_listview.setVisibility(View.VISIBLE);
    }

    /**
     * A failed refresh shows the empty view but leaves data and page as they were.
     */
    private void loadRefreshDataFailByHandler() {
        loadFinish = true;

        //强制收回下拉刷新，
        works_listview.onRefreshComplete();

        //隐藏动画，显示空视图
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        works_listview.setVisibility(View.GONE);
    }

    /**
     * Appends a further page and advances page; for example, once a refresh has set page to 2, a
     * loaded page 2 moves it to 3.
     */
    private void loadMoreDataSuccessByHandler(List<WorksBean> list) {
        works_listview.onRefreshComplete();
        loadFinish = true;

        page++;

        data.addAll(list);
        worksListAdapter.notifyDataSetChanged();

        //隐藏动画，显示列表
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        works_listview.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves loadFinish false, which makes onPullUpToRefresh skip the request and post this same
     * message again on every pull-up; only a successful refresh sets it back to true.
     */
    private void loadAllDataSuccessByHandler() {
        works_listview.onRefreshComplete();
        loadFinish = false;
        Util.toast(getResources().getString(R.string.loading_complete));

        //隐藏动画，显示列表
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        works_listview.setVisibility(View.VISIBLE);
    }

    /**
     * An empty first page clears the shown rows; page stays 1 and loadFinish is left unchanged.
     */
    private void loadRefreshDataNotData() {
        //强制收回下拉刷新
        works_listview.onRefreshComplete();

        //更新内容
        data.clear();
        worksListAdapter.notifyDataSetChanged();

        //隐藏动画，显示空视图
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        works_listview.setVisibility(View.GONE);
    }

    private void sendBroadCastMsg() {
        //发送广播
        Intent mIntent = new Intent("com.norneren.client.new_home_update_action");
        // actionType delete and the type field tell receivers of this action what changed.
        mIntent.putExtra("actionType", "delete");
        mIntent.putExtra("type", type);
        sendBroadcast(mIntent);
    }

    /**
     * Order matters: initView creates data, the adapter and the views that initDialog's callback
     * and setListenerToView use, and refreshListData starts the first page request last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_works);
        initView();
        initDialog();
        setListenerToView();
        refreshListData();
    }

    /**
     * The dialog passes back the row position given to showDeleteDialog; the id is read when the
     * user confirms, so the request targets whatever item sits at that index at that moment.
     */
    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                WorksBean item = data.get(position);
                String id = item.id;
                deleteWorksRequest(id,position);
            }
        });
    }

    /**
     * Pending handler messages are dropped so late network results do not touch the views, and the
     * static integral dialog is dismissed and cleared so the next instance builds its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myhandler != null) {
            myhandler.removeCallbacksAndMessages(null);
        }
        if (mIntegralDialog != null) {
            mIntegralDialog.dismiss();
            mIntegralDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode, so any started activity returning one of
        // these codes triggers its branch; each branch reads extras from data and so needs a
        // non-null Intent.
        switch (resultCode){
            case 17:
                // Shows the integralnum extra with a plus sign, so "5" becomes "+5", then reloads
                // the list from page 1.
                showIntegralDialog(HomeWorksActivity.this,"+"+data.getStringExtra("integralnum"));
                refreshListData();
                break;
            case 4097:
                // Copies the reply count, praise count and praise state returned by the detail
                // screen into the row at the index it was opened with, sent as position in
                // onItemClick, without a network reload.
                int position = data.getIntExtra("position",-1);
                String replytotal = data.getStringExtra("replytotal");
                String praisecount = data.getStringExtra("praisecount");
                String praisestate = data.getStringExtra("praisestate");
                WorksBean worksBean = this.data.get(position);
                worksBean.replytotal = replytotal;
                worksBean.praisecount = praisecount;
                worksBean.praisestate = praisestate;
                worksListAdapter.notifyDataSetChanged();
                break;
            case 4112:
                // The red packet dialog appears only when the lm extra is present; the list
                // reloads either way.
                if (data.hasExtra("lm")) {
                    mRedPacketDialog = new RedPacketDialog(HomeWorksActivity.this,data.getStringExtra("type"));
                    mRedPacketDialog.setCanceledOnTouchOutside(false);
                    mRedPacketDialog.setData(data.getStringExtra("lm"));
                    mRedPacketDialog.show();
                }
                refreshListData();
                break;
            case 4113:
                refreshListData();
                break;
        }
    }

    /**
     * Builds the views, data, the adapter over data and the adapter's share and delete callbacks;
     * it has to run before anything reads data or these fields.
     */
    private void initView() {
        back = (ImageView)findViewById(R.id.back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.works_text));
        show_all_linear = (LinearLayout) findViewById(R.id.show_all_linear);
        show_menu_dialog_iv = (ImageView) findViewById(R.id.show_menu_dialog_iv);

        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        works_listview = (PullToRefreshListView) findViewById(R.id.works_listview);
        data = new ArrayList<>();

        //初始化刷新时间
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        works_listview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        worksListAdapter = new WorksListAdapter(data, HomeWorksActivity.this, R.layout.home_works_listview_item, (LemiApp) getApplication());
        works_listview.setAdapter(worksListAdapter);
        worksListAdapter.setListenerCallback(new WorksListAdapter.ShareOnclickCallbackListener() {
            @Override
            public void shareClickCallback(WorksBean worksBean) {
                //分享
                String growthType="2";
                String id = worksBean.id;
                // The share link carries the work id plus fixed s and t parameters, t being the
                // growth type used here for works.
                String shareUrl = "http://www.service.example/share?id="+id+"&s=1"+"&t="+growthType;
                onekeyShare(shareUrl,worksBean.content);
            }

            @Override
            public void deleteClickCallback(int position) {
                //删除
                deleteDialog.showDeleteDialog(position);
            }
        });
    }

    private void setListenerToView() {
        back.setOnClickListener(this);
        show_menu_dialog_iv.setOnClickListener(this);
        show_all_linear.setOnClickListener(this);

        /**
         * 下拉刷新、上拉加载监听
         */
        works_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉显示文字内容
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                //加载新数据
                refreshListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多数据
                if (loadFinish) {
                    loadFinish = false;

                    //加载更多数据,网络获得
                    loadMoredData();
                } else {
                    //全部读取完成
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        /**
         * 设置listview点击事件，
         */
        works_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtil.d(TAG, "用户选中了 position=" + position);
                // position counts one row ahead of data, so tapping the first work gives position
                // 1 and index 0; the same index is sent as position so the returned result can
                // update this row.
                int index = position-1;
                WorksBean worksBean = data.get(index);
                String id = worksBean.id;
                LogUtil.d(TAG, "id=" + id);
                Intent intent = new Intent(HomeWorksActivity.this, GrowthDiaryDetailActivity.class);
                intent.putExtra("title",getResources().getString(R.string.home_work_street_tv));
                intent.putExtra("masterid",id);
                intent.putExtra("growthType","2");
                intent.putExtra("content", worksBean.content);
                intent.putExtra("photourl", worksBean.photourl);
                intent.putExtra("labelname", worksBean.labelname);
                intent.putExtra("label", worksBean.label);
                intent.putExtra("opername", worksBean.opername);
                intent.putStringArrayListExtra("files", worksBean.files);
                intent.putExtra("location",worksBean.address);
                intent.putExtra("replytotal", worksBean.replytotal);
                intent.putExtra("praisecount", worksBean.praisecount);
                intent.putExtra("praisestate", worksBean.praisestate);
                intent.putExtra("opertime",worksBean.opertime);
                intent.putExtra("position",index);
                // Request code 200 is not checked later; onActivityResult chooses its branch from
                // the result code alone.
                startActivityForResult(intent,200);
                HomeWorksActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each overridePendingTransition call follows finish or startActivity so the slide
            // animation applies to that transition.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                break;
            case R.id.show_menu_dialog_iv:
                //添加作品
                Intent i = new Intent(this, GrowupLogNewActivity.class);
                i.putExtra("type", "2");
                i.putExtra("title", getResources().getString(R.string.published_works));
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.show_all_linear:
                //查看全部
                Intent allIntent = new Intent(this, HomeWorksAllActivity.class);
                // Opens the full list with no result expected back.
                startActivity(allIntent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }

    /**
     * Reuses the single static dialog, updates its text and shows it, then dismisses it 2000 ms
     * later through a new Handler; that delayed task is not on myhandler, so onDestroy does not
     * cancel it, which is why it checks for null first.
     */
    private void showIntegralDialog(Context context, String integral) {
        if(mIntegralDialog == null) {
            mIntegralDialog = new IntegralDialog(context,integral);
        }
        mIntegralDialog.setCanceledOnTouchOutside(false);
        mIntegralDialog.setData(integral);
        mIntegralDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mIntegralDialog!= null){
                    mIntegralDialog.dismiss();
                }
            }
        },2000);
    }

    /**
     * 请求网络得到listview内容
     */
    private void refreshListData() {
        //重置page
        page = 1;

        //请求服务器
        JSONObject request = getWorksRequest().getJsonObject();
        // page was reset to 1 just before the request was built, so currpage is 1; page only
        // advances when the reply is handled.
        LogUtil.d(TAG, request.toString());
        // Success parses the reply in parserRefreshListJson; an error shows a toast and posts
        // LOAD_REFRESH_DATA_FAIL.
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                parserRefreshListJson(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoredData() {
        // Uses page as it stands: after a refresh moved it to 2, this asks for page 2. Sending the
        // request does not change page; only LOAD_MORE_DATA_SUCCESS advances it.
        JSONObject request = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                parserLoadMoreJson(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        });
    }

    /**
     * 加载更多json解析
     */
    private void parserLoadMoreJson(JSONObject response) {
        // Any JSONException, including a missing field inside one item, discards the whole page.
        // LOAD_MORE_DATA_FAIL is sent in that case.
        try {
            // code "0" with a non-empty body appends a page, code "0" with an empty array means
            // there are no more pages, and any other code shows a toast and counts as a failed
            // load.
            String code = response.getString("code");
            if ("0".equals(code)) {
                JSONArray body = response.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    //成功
                    List<WorksBean> result = parserItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            } else {
                Util.toast(getResources().getString(R.string.load_more_data_failed));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
        }
    }

    /**
     * 刷新list解析
     */
    private void parserRefreshListJson(JSONObject response) {
        // Same branching as parserLoadMoreJson but for page 1: a non-empty body replaces the list,
        // an empty one shows the empty view, and a non-zero code or any JSONException fails
        // without a toast.
        try {
            String code = response.getString("code");
            if ("0".equals(code)) {
                JSONArray body = response.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    //成功
                    List<WorksBean> result = parserItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result));
                } else {
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            } else {
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
        }
    }

    /**
     * 解析列表项内容
     */
    private List<WorksBean> parserItemJson(JSONArray body) throws JSONException {
        // Every field is read with getString, which throws when the key is absent, so one
        // incomplete item aborts the whole array and reaches the caller's catch.
        List<WorksBean> result = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject jsonObject = body.getJSONObject(i);
            WorksBean worksBean = new WorksBean();
            worksBean.id = jsonObject.getString("id");
            // files arrives as one string and is split into a list by getphotoUrl, so
            // "a.jpg;b.jpg" gives two entries.
            worksBean.files = getphotoUrl(jsonObject.getString("files"));
            // opertime is passed through Util.strToDate with the pattern yyyy-MM-dd HH:mm before
            // it is stored.
            worksBean.opertime = Util.strToDate(0,jsonObject.getString("opertime"),"yyyy-MM-dd HH:mm");
            worksBean.praisecount = jsonObject.getString("praisecount");
            worksBean.replytotal = jsonObject.getString("replytotal");
            worksBean.content = jsonObject.getString("content");
            worksBean.opername = jsonObject.getString("opername");
            worksBean.photourl = jsonObject.getString("photourl");
            worksBean.label = jsonObject.getString("label");
            worksBean.labelname = jsonObject.getString("labelname");

            result.add(worksBean);
        }
        return result;
    }

    /**
     * Returns null rather than an empty list for a null or empty string; a string without ';'
     * becomes a single entry, otherwise empty pieces are skipped, so "a;;b;" gives [a, b].
     */
    private ArrayList<String> getphotoUrl(String url) {
        ArrayList<String> result = null;
        if (!TextUtils.isEmpty(url)) {
            result = new ArrayList<>();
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

    /**
     * Builds the list query from cmd 103, action 1, the app's cid and page as currpage. tid falls
     * back to the cid when there is no current child or the child's tid is "0"; otherwise it is
     * the child's tid.
     */
    private JsonRequest getWorksRequest() {
        LemiApp lemiApp = (LemiApp)getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "1");
        req.put("cid", lemiApp.getCid());
        LogUtil.d(TAG,"lemiApp.getCid()="+lemiApp.getCid()+",lemiApp.getCurChild()="+lemiApp.getCurChild());
        if (lemiApp.getCurChild() == null) {
            req.put("tid", lemiApp.getCid());
        } else {
            if("0".equals(lemiApp.getCurChild().getTid())) {
                req.put("tid", lemiApp.getCid());
            }else {
                req.put("tid", lemiApp.getCurChild().getTid());
            }
        }
        req.put("querytype", queryType);
        req.put("type", type);
        req.put("currpage", "" + page);
        return req;
    }

    /**
     * Lazily creates one non-cancelable progress dialog and reuses it; hideProgress cancels it
     * only while it is showing.
     */
    protected ProgressDialog pd;
    protected void showProgress(Context context, String message) {
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setCancelable(false);
        }
        pd.setMessage(message);
        pd.show();
    }

    protected void hideProgress() {
        if (pd != null) {
            if (pd.isShowing()) {
                pd.cancel();
            }
        }
    }


    /**
     * position is captured when the request is sent and travels in the success message; a non-zero
     * code only shows a toast, and a JSONException is printed with nothing shown to the user.
     */
    private void deleteWorksRequest(String id, final int position) {
        JSONObject request = getDeleteWorksInfo(id).getJsonObject();
        LogUtil.i(request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.i(response.toString());
                try {
                    String code = response.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getResources().getString(R.string.Delete_success));

                        myhandler.sendMessage(myhandler.obtainMessage(DELETE_GROWTH_SUCCESS,position));
                    } else {
                        Util.toast(getResources().getString(R.string.Delete_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //删除失败
            @Override
            public void onMyError(VolleyError error) {
                Util.toast(R.string.Delete_failed);
            }
        });
    }

    /**
     * Same cmd as the list query but with action 4, tid fixed to "0" and the work id added.
     */
    private  JsonRequest getDeleteWorksInfo(String id) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "4");
        req.put("cid", ((LemiApp) getApplication()).getCid());
        req.put("tid", "0");
        req.put("id", id);
        return req;
    }

    /**
     * Empty content falls back to shareContentStart; the title is always shareTitleStart, and
     * shareurl serves as the title link, the content link and the site link.
     */
    private void onekeyShare(String shareurl,String content) {
        if(TextUtils.isEmpty(content)) {
            content = shareContentStart;
        }
        String title = shareTitleStart;

        LogUtil.i("content=" + content);
        LogUtil.i("title=" + title);

        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        // text是分享文本
        oks.setText(content);
        // 分享图片的网络地址
        oks.setImageUrl(shareImageUrl);
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        // site是分享此内容的网站名称
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareurl);
        //以下为自定义分享参数
        oks.setSilent(true);//是否直接分享
        oks.setShareFromQQAuthSupport(false);//是否允许从QQ登录到QQ分享
        oks.setTheme(OnekeyShareTheme.CLASSIC);//自定义主题
        oks.setDialogMode();//以对话框的形式弹出
        oks.disableSSOWhenAuthorize();
        // 公用回调
        oks.setCallback(new PlatformActionListener() {

            // The callbacks only log; a share's success, error or cancel changes nothing in the
            // activity.
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败的回调
                Log.d(TAG, "onError " + arg1 + ":" + arg0.toString() + "--" + arg2.toString());
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // 分享成功的回调
                Log.d(TAG, "onComplete " + arg1 + ":" + arg0.toString() + "--" + arg2.toString());
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享的回调
                Log.d(TAG, "onCancel " + arg1 + ":" + arg0.toString());
            }
        });

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is the version key plus TAG; onPageStart here pairs with
        // onPageEnd in onPause, and an event with the same name is also logged on every resume.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
