/*
 * Shows a paged, multi-column list of works fetched from a JSON service, and lets the user open,
 * add or delete entries. refreshListData, loadMoredData and deleteWorksRequest send requests
 * through MyRequest. Their callbacks parse the reply and post a message code to myhandler, which
 * is the one place that changes the shared data list, the adapter and the loading, empty and list
 * views. page holds the next page to request, and loadFinish decides whether scrolling to the
 * bottom may start another load. onCreate must run initDialog and initView before
 * setListenerToView and the first refresh, because the listeners use the views, data and
 * deleteDialog those two create.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.component.IntegralDialog;
import com.jf.component.MultiColumnListView.MultiColumnListView;
import com.jf.component.MultiColumnListView.internal.PLA_AbsListView;
import com.jf.component.MultiColumnListView.internal.PLA_AdapterView;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.home.adapter.HomeHonourAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 文件名：HonourActivity.java
 功   能： 光荣榜
 */
public class HonourActivity extends Activity implements View.OnClickListener{

    /**
     * Serves as the log tag, the request tag passed to MyRequest and the suffix of the analytics
     * page and event names.
     */
    private String TAG = "HonourActivity";

    private MultiColumnListView multi_listview;
    
    private HomeHonourAdapter homeHonourAdapter;
    
    private LinearLayout ly_loading;
    
    private RelativeLayout empty_list_item;
    
    private TextView tv_title,add_tv;
    
    private ImageView back;

    /**
     * Index of the last visible row, written by onScroll and compared with the adapter count to
     * detect that the bottom was reached.
     */
    private int lastItem = 0;

    /**
     * Page number sent as currpage; refreshListData resets it to 1 and each successful refresh or
     * load-more increments it.
     */
    private int page = 1;
    /**
     * True means no load is running and another page may be requested; it is set false when a load
     * starts and when the end of the list is reached.
     */
    private boolean loadFinish = false;

    /**
     * Footer row under the list whose text and spinner show whether more data is loading or the
     * last item was reached.
     */
    private View loadMoreView;
    private TextView pulldown_footer_text;
    private ProgressBar pulldown_footer_loading;
    /**
     * Same list instance the adapter reads, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<WorksBean> data;

    /**
     * queryType and type go into every list query; type is also passed to the compose screen and
     * put in the delete broadcast.
     */
    private String queryType = "1";
    private String type = "1";

    private RedPacketDialog mRedPacketDialog;
	/**
	 * Static, so one dialog is shared by all instances of this screen; onDestroy dismisses it and
	 * clears the field.
	 */
	private static IntegralDialog mIntegralDialog = null;
    
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; every
     * network callback routes its outcome through here before any view or list is touched.
     */
    private Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:
                    loadRefreshDataSuccessByHandler((List<WorksBean>) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    loadRefreshDataNotData();
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByHandler((List<WorksBean>) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_FAIL:
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_MORE_DATA_FAIL:
                    // page is not incremented on failure, so resetting the flag lets the next
                    // scroll to the bottom request the same page again.
                    loadFinish = true;
                    break;
                case DELETE_GROWTH_SUCCESS:
                    // position is the index the delete dialog was opened for; the size check skips
                    // removal if the list has since shrunk below it, but the adapter is still
                    // refreshed and the broadcast still sent.
                    int position = (Integer)msg.obj;
                    if(position < data.size()){
                        data.remove(position);
                    }
                    homeHonourAdapter.notifyDataSetChanged();
                    sendBroadCastMsg();
                    break;
                default:
                    break;
            }
        }
    };
    
    private DeleteDialog deleteDialog;
    
    private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001;
    private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;
    private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;
    private static final int LOAD_MORE_DATA_FAIL = 0x1004;
    private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;
    private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;
    private static final int DELETE_GROWTH_SUCCESS = 0x1007;
    /**
     * Replaces the list with the first page and increments page, so the next load-more asks for
     * page 2.
     */
    private void loadRefreshDataSuccessByHandler(List<WorksBean> list) {


        loadFinish = true;
        page++;

        data.clear();
        data.addAll(list);
        homeHonourAdapter.notifyDataSetChanged();

        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        multi_listview.setVisibility(View.VISIBLE);
        loadMoreView.setVisibility(View.VISIBLE);
        // A page with fewer than 10 items is treated as the last one; for example, 7 items set the
        // footer to the last-item text and clear loadFinish, so scrolling down posts
        // LOAD_ALL_DATA_SUCCESS instead of requesting page 2.
        if (data.size() < 10) {
            loadAllDataSuccessByHandler();
        }

    }
    /**
     * Hides the list and shows the empty view even if items from an earlier load were present.
     */
    private void loadRefreshDataFailByHandler() {

        loadFinish = true;
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        multi_listview.setVisibility(View.GONE);
    }
    /**
     * Appends the new page to the existing items; unlike a refresh, nothing is cleared.
     */
    private void loadMoreDataSuccessByHandler(List<WorksBean> list) {

        loadFinish = true;
        page++;

        data.addAll(list);
        homeHonourAdapter.notifyDataSetChanged();

        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        multi_listview.setVisibility(View.VISIBLE);
    }
    /**
     * Clearing loadFinish here stops further page requests; onScrollStateChanged then re-posts
     * this message each time the bottom is reached.
     */
    private void loadAllDataSuccessByHandler() {

        loadFinish = false;
        pulldown_footer_text.setText(getResources().getString(R.string.Is_the_last_piece_of_data));
        pulldown_footer_loading.setVisibility(View.GONE);

        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        multi_listview.setVisibility(View.VISIBLE);

    }
    /**
     * An empty body on refresh clears any items left from before and shows the empty view.
     */
    private void loadRefreshDataNotData() {

        loadFinish = false;
        data.clear();
        homeHonourAdapter.notifyDataSetChanged();

        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        multi_listview.setVisibility(View.GONE);
    }
    /**
     * Receivers registered for this action get "delete" plus the list type, so they can update
     * their own views after an item is removed.
     */
    private void sendBroadCastMsg() {
        
        Intent mIntent = new Intent("com.norneren.client.new_home_update_action");
        mIntent.putExtra("actionType", "delete");
        mIntent.putExtra("type", type);
        this.sendBroadcast(mIntent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_honour);
        // The dialog and views must exist before listeners are attached and before the first
        // request's callbacks can use them.
        initDialog();
        initView();
        setListenerToView();
        refreshListData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps late network results from touching views after the
        // activity is gone.
        if (myhandler != null) {
            myhandler.removeCallbacksAndMessages(null);
        }
        if (mIntegralDialog != null) {
            mIntegralDialog.dismiss();
            mIntegralDialog = null;
        }
    }
    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        
        // The position arrives from showDeleteDialog, which the adapter's delete callback
        // triggers; the id is read from data at confirmation time.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                String id = data.get(position).id;
                deleteWorksRequest(id,position);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode, so results from the compose screen (request
        // 1) and the detail screen (request 100) share these branches.
        switch (resultCode) {
            case 0x11:
                // Shows the integral dialog with "+" before the returned integralnum value, then
                // reloads from page 1.
                showIntegralDialog(HonourActivity.this, "+" +data.getStringExtra("integralnum"));
                refreshListData();
                break;
            case 0x1001:
                // position is the index sent by onItemClick; the returned reply and praise values
                // are written into the cached bean, so the list updates without a new request.
                int position = data.getIntExtra("position", -1);
                String replytotal = data.getStringExtra("replytotal");
                String praisecount = data.getStringExtra("praisecount");
                String praisestate = data.getStringExtra("praisestate");

                WorksBean works = this.data.get(position);
                works.replytotal = replytotal;
                works.praisecount = praisecount;
                works.praisestate = praisestate;

                homeHonourAdapter.notifyDataSetChanged();
                break;
            case 0x1011:
                refreshListData();
                break;
            case 0x1010:

                // The red packet dialog appears only when the result carries an "lm" extra; the
                // list is reloaded in either case.
                if (data.hasExtra("lm")) {
                    mRedPacketDialog = new RedPacketDialog(this, data.getStringExtra("type"));
                    mRedPacketDialog.setCanceledOnTouchOutside(false);
                    mRedPacketDialog.setData(data.getStringExtra("lm"));
                    mRedPacketDialog.show();
                }

                refreshListData();
                break;
            default:
                break;
        }

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.add_tv:
                Intent i = new Intent(this,GrowupLogNewActivity.class);
                i.putExtra("type", type);
                i.putExtra("title", this.getResources().getString(R.string.publish_honor_roll));
                // Request code 1; the compose screen's result is handled by onActivityResult.
                startActivityForResult(i,1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }
    
    private void initView() {
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        
        add_tv = (TextView) findViewById(R.id.add_tv);
        add_tv.setVisibility(View.VISIBLE);
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.home_honor_work_tv));
        
        // Inflated without a parent and kept hidden until the first successful refresh makes it
        // visible.
        loadMoreView = getLayoutInflater().inflate(R.layout.footer, null);
        pulldown_footer_text = (TextView) loadMoreView.findViewById(R.id.pulldown_footer_text);
        pulldown_footer_loading = (ProgressBar) loadMoreView.findViewById(R.id.pulldown_footer_loading);
        loadMoreView.setVisibility(View.GONE);
        
        multi_listview = (MultiColumnListView) findViewById(R.id.multi_listview);

        multi_listview.addFooterView(loadMoreView);
        //初始化数据并填充
        data = new ArrayList<WorksBean>();
        // The adapter gets the data list itself, so changes made by the handler show up after
        // notifyDataSetChanged.
        homeHonourAdapter = new HomeHonourAdapter(data, this, R.layout.home_honour_listview_item);
        multi_listview.setAdapter(homeHonourAdapter);
        
    }
    private void setListenerToView() {
        
        add_tv.setOnClickListener(this);
        back.setOnClickListener(this);
        
        // The footer sits one index past the last adapter item; for example, with 10 items,
        // firstVisibleItem 6 and visibleItemCount 5 give lastItem 10, which equals getCount(), so
        // a scroll stop (state 0) there counts as reaching the bottom.
        multi_listview.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView absListView, int scrollState) {
                Log.i("LOADMORE", "lastItem... = " + lastItem + ",adapter.getCount()=" + homeHonourAdapter.getCount() +",scrollState=" + scrollState);
                // 0: 滚动停止
                if (lastItem == homeHonourAdapter.getCount() && scrollState == 0) {
                    Log.i("LOADMORE", "loading...");
                    if (loadFinish) {
                        // The flag is cleared before the request starts, so repeated scroll stops
                        // cannot start parallel requests; the handler sets it again when the
                        // result arrives.
                        loadFinish = false;
                        loadMoredData();
                    }else{
                        myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                    }
                }
            }

            @Override
            public void onScroll(PLA_AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }

        });
        
        multi_listview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long viewid) {
                LogUtil.d(TAG,"用户选中了 position="+position+"viewid="+viewid);
                // Clicks that report an id of -1 are ignored, and positions past the end of data
                // are skipped.
                if(viewid == -1){
                    return;
                }
                if(position < data.size()){
                    WorksBean works = data.get(position);
                    String id = works.id;
                    LogUtil.d(TAG, "id=" + id);
                    Intent intent = new Intent(HonourActivity.this,GrowthDiaryDetailActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.home_honor_work_tv));
                    intent.putExtra("masterid", id);
                    intent.putExtra("growthType", "1");
                    intent.putExtra("content", works.content);
                    intent.putExtra("photourl", works.photourl);
                    intent.putExtra("labelname", works.labelname);
                    intent.putExtra("label", works.label);
                    intent.putExtra("opername",works.opername);
                    // Passes the full bean content, so the detail screen can render without a
                    // lookup; the position is sent back in its result so onActivityResult can
                    // update that row.
                    intent.putStringArrayListExtra("files", works.files);
                    intent.putExtra("location", works.address);

                    intent.putExtra("replytotal", works.replytotal);
                    intent.putExtra("praisecount", works.praisecount);
                    intent.putExtra("praisestate", works.praisestate);
                    intent.putExtra("opertime",works.opertime);

                    intent.putExtra("position", position);
                    startActivityForResult(intent, 100);

                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        });
        
        // A delete tap in a row only opens the confirmation dialog; the request is sent from the
        // dialog callback set in initDialog.
        homeHonourAdapter.setListenerCallback(new HomeHonourAdapter.HonourAdapterListenerCallback() {
            
            @Override
            public void deleteClickCallback(int position) {
                deleteDialog.showDeleteDialog(position);
            }
        });

    }

    /**
     * When a dialog already exists, the context argument is ignored and only its text is updated
     * before it is shown again.
     */
    private void showIntegralDialog(Context context, String lm) {
        if (mIntegralDialog == null) {
            mIntegralDialog = new IntegralDialog(context, lm);
        }
        mIntegralDialog.setCanceledOnTouchOutside(false);
        mIntegralDialog.setData(lm);

        mIntegralDialog.show();

        // The dialog is dismissed automatically 2000 ms after being shown; the null check covers
        // onDestroy clearing the field in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (null != mIntegralDialog) {
                    mIntegralDialog.dismiss();
                }
            }
        }, 2000);

    }
    
    //刷新lisview的数据
    private void refreshListData(){
        // page must be reset before the request is built, because getWorksRequest reads it into
        // currpage.
        page = 1;
        JSONObject request = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://api.service.example/jsonclient", request, TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                parserRefreshListJson(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        });
    }

    //加载更多数据
    private void loadMoredData(){
        // Uses the current page, which already points past the last page loaded successfully.
        JSONObject request = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://api.service.example/jsonclient", request, TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                parserLoadMoreJson(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        });
    }

    /**
     * Code "0" with items posts them for appending, and code "0" with an empty body marks the end
     * of the list. Any other code shows a toast and posts a failure, which allows a retry.
     */
    private void parserLoadMoreJson(JSONObject result) {

        try {
            String code = result.getString("code");
            if("0".equals(code)){
                JSONArray body = result.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    List<WorksBean> list = parserItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, list));
                }else{
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }else {
                Util.toast(getResources().getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same parsing as load-more, except an empty body on the first page shows the empty view
     * instead of the end-of-list footer.
     */
    private void parserRefreshListJson(JSONObject result) {
        try {
            String code = result.getString("code");
            if("0".equals(code)){
                JSONArray body = result.getJSONArray("body");
                if (body != null && body.length() > 0) {
                    List<WorksBean> list = parserItemJson(body);
                    myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS,list));
                }else{
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                }
            }else {
                Util.toast(getResources().getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key read with getString is required: a missing one throws JSONException, which drops
     * the whole page. Only address is optional and stays unset when it is absent or null.
     */
    private List<WorksBean> parserItemJson(JSONArray body) throws JSONException {

        List<WorksBean> list = new ArrayList<WorksBean>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject jsonObject = body.getJSONObject(i);
            WorksBean works = new WorksBean();
            works.id = jsonObject.getString("id");
            works.files = getphotoUrl(jsonObject.getString("files"));
            // opertime is passed through Util.strToDate with the "yyyy-MM-dd HH:mm" pattern before
            // it is stored.
            works.opertime = Util.strToDate(0,jsonObject.getString("opertime"),"yyyy-MM-dd HH:mm");
            works.praisecount = jsonObject.getString("praisecount");
            works.replytotal = jsonObject.getString("replytotal");
            works.content = jsonObject.getString("content");
            works.opername = jsonObject.getString("opername");
            works.photourl = jsonObject.getString("photourl");
            works.label = jsonObject.getString("label");
            if (!jsonObject.isNull("address")) {
                works.address = jsonObject.getString("address");
            }
            works.labelname = jsonObject.getString("labelname");

            list.add(works);
        }
        return list;
    }

    /**
     * Splits a ';'-separated file string and drops empty pieces; for example, "a.jpg;;b.jpg;"
     * gives [a.jpg, b.jpg], a string without ';' gives a one-element list, and null or "" gives
     * null.
     */
    private ArrayList<String> getphotoUrl(String files) {

        if(TextUtils.isEmpty(files))
            return null;
        ArrayList<String> result = new ArrayList<String>();
        if(files.indexOf(";") == -1){
            result.add(files);
        }else{
            String[] fileArr = files.split(";");
            for(int i= 0; i < fileArr.length; i++){
                if(!TextUtils.isEmpty(fileArr[i])){
                    result.add(fileArr[i]);
                }
            }
        }
        return result;
    }

    // 查询光荣榜列表的请求参数
    private JsonRequest getWorksRequest() {
        LemiApp lemiApp = (LemiApp) getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "1");
        // tid is the cid when there is no current child or the child's tid is "0"; otherwise it is
        // that child's tid.
        req.put("cid", lemiApp.getCid());
        LogUtil.d(TAG, "lemiApp.getCid()="+lemiApp.getCid()+",lemiApp.getCurChild()="+lemiApp.getCurChild());
        if(lemiApp.getCurChild() == null){
            req.put("tid", lemiApp.getCid());
        }else if("0".equals(lemiApp.getCurChild().getTid())){
            req.put("tid", lemiApp.getCid());
        }else{
            req.put("tid", lemiApp.getCurChild().getTid());
        }
        req.put("querytype", queryType);
        req.put("type", type);
        // currpage is sent as a string built from the int page.
        req.put("currpage", ""+page);

        return req;
    }
    
    /**
     * position is captured for the success message, so the handler removes the row the user
     * confirmed, unless the list has shrunk below it.
     */
    private void deleteWorksRequest(String masterid, final int position) {
        JSONObject deletegrowthJsonObj = getDeleteWorksInfo(masterid).getJsonObject();
        LogUtil.i(deletegrowthJsonObj.toString());

        MyRequest.requestPost("http://api.service.example/jsonclient", deletegrowthJsonObj, TAG,new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(result.toString());
                //解析返回的结果判断是否删除成功
                try {
                    String code = result.getString("code");
                    // Only code "0" removes the row; other codes and network errors leave the list
                    // unchanged and show a toast.
                    if("0".equals(code)){
                        Util.toast(getResources().getString(R.string.Delete_success));
                        myhandler.sendMessage(myhandler.obtainMessage(DELETE_GROWTH_SUCCESS, position));

                    }else {
                        Util.toast(getResources().getString(R.string.Delete_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.Delete_failed));
            }
        });
    }

    private JsonRequest getDeleteWorksInfo(String masterid)
    {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "4");//删除
        req.put("cid", ((LemiApp) getApplication()).getCid());
        // Unlike the list query, the delete request always sends tid "0" and identifies the item
        // by id.
        req.put("tid", "0");
        req.put("id", masterid);
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking uses the version prefix plus TAG, and onPause closes the same
        // page name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent( this , UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
