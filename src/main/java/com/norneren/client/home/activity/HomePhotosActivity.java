/*
 * Shows a pull-to-refresh list of photo posts for the current child, pages through them from a
 * JSON POST endpoint, and lets the user delete a post or open the publish screen. Network
 * callbacks parse each reply and post a message to myhandler, whose handleMessage calls one of the
 * load methods to update the shared data list, the adapter and the visibility of the loading,
 * empty and list views. The page and loadFinish fields carry state between calls: a refresh resets
 * page to 1, each successful load advances it, and loadFinish decides whether a pull-up starts
 * another request. Deletion captures the tapped item when the dialog opens, sends a delete
 * request, then removes the row and broadcasts an update. Results from the publish screen trigger
 * a refresh and may show a points or red packet dialog.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.component.IntegralDialog;
import com.jf.component.RedPacketDialog;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.home.adapter.PhotosAdapter;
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

public class HomePhotosActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "HomePhotosActivity";
    private ImageView back;
    private TextView tv_title;
    private TextView add_tv;
    private RelativeLayout empty_list_item;
    private LinearLayout ly_loading;
    private PullToRefreshListView photos_listview;
    private PhotosAdapter photosAdapter;
    private List<WorksBean> data;
    /**
     * Next page number to request; refreshListData resets it to 1 and it is incremented only after
     * a successful refresh or load-more, so a failed request retries the same page.
     */
    private int page = 1;
    /**
     * True when a pull-up may start a load-more. It is false both while a load-more is in flight
     * and after the server returned an empty page, and only a handler success or failure update
     * sets it back to true.
     */
    private boolean loadFinish = true;
    /**
     * Sent as querytype in every list request; type is sent both in list requests and in the
     * delete broadcast.
     */
    private String queryType = "1";
    private String type = "3";
    /**
     * Message codes for myhandler; each network reply is turned into one of these and applied
     * through the single switch in handleMessage.
     */
    private static final int LOAD_REFRESH_DATA_SUCCESS = 4097;
    private static final int LOAD_REFRESH_DATA_FAIL = 4098;
    private static final int LOAD_MORE_DATA_SUCCESS = 4099;
    private static final int LOAD_MORE_DATA_FAIL = 4100;
    private static final int LOAD_ALL_DATA_SUCCESS = 4101;
    private static final int LOAD_REFRESH_DATA_NOT_DATA = 4102;
    private static final int DELETE_GROWTH_SUCCESS = 4103;

    /**
     * Created while the activity is built, so handleMessage runs on that thread; onDestroy drops
     * any messages still queued at that point.
     */
    private Handler myhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_REFRESH_DATA_SUCCESS:
                    loadRefreshDataSuccessByHandler((List<WorksBean>) msg.obj);
                    break;
                case LOAD_REFRESH_DATA_FAIL:
                    loadRefreshDataFailByHandler();
                    break;
                case LOAD_MORE_DATA_SUCCESS:
                    loadMoreDataSuccessByHandler((List<WorksBean>) msg.obj);
                    break;
                case LOAD_MORE_DATA_FAIL:
                    // A failed load-more keeps the current rows and page number, ends the pull
                    // animation and re-enables pull-up.
                    photos_listview.onRefreshComplete();
                    loadFinish = true;
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    loadRefreshDataNotData();
                    break;
                case DELETE_GROWTH_SUCCESS:
                    // The index comes from data.indexOf in the delete dialog callback; when no
                    // match was found it is -1, so the range check skips removal while the adapter
                    // is still notified and the broadcast still sent.
                    int index = (int) msg.obj;
                    if (index >= 0 && index < data.size())
                        data.remove(index);
                    photosAdapter.notifyDataSetChanged();
                    sendBroadCastMsg();
                    break;
            }
        }

    };

    /**
     * Replaces the whole list with the first page. page is 1 here, so incrementing makes the next
     * pull-up ask for page 2.
     */
    private void loadRefreshDataSuccessByHandler(List<WorksBean> listLogins) {
        loadFinish = true;
        page++;
        photos_listview.onRefreshComplete(); //数据加载完成
        data.clear();
        data.addAll(listLogins);

        photosAdapter.notifyDataSetChanged();

        ly_loading.setVisibility(View.GONE);

        empty_list_item.setVisibility(View.GONE);
        photos_listview.setVisibility(View.VISIBLE);
    }

    /**
     * On a failed refresh the old rows stay in data, but the list is hidden and the empty view
     * shown instead.
     */
    private void loadRefreshDataFailByHandler() {
        loadFinish = true;
        photos_listview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        photos_listview.setVisibility(View.GONE);
    }

    /**
     * Appends one more page to the rows already shown and advances page so the next pull-up asks
     * for the following one.
     */
    private void loadMoreDataSuccessByHandler(List<WorksBean> listLogins) {
        photos_listview.onRefreshComplete();  //数据加载完成
        loadFinish = true;
        page++;

        data.addAll(listLogins);
        photosAdapter.notifyDataSetChanged();

        ly_loading.setVisibility(View.GONE);

        empty_list_item.setVisibility(View.GONE);
        photos_listview.setVisibility(View.VISIBLE);
    }

    /**
     * Reached when the server returns an empty page, or on any pull-up while loadFinish is false;
     * setting loadFinish false makes every later pull-up come back here with the same toast until
     * a handler update sets it true again.
     */
    private void loadAllDataSuccessByHandler() {
        photos_listview.onRefreshComplete();
        loadFinish = false;
        Util.toast(getResources().getString(R.string.loading_complete));

        ly_loading.setVisibility(View.GONE);

        empty_list_item.setVisibility(View.GONE);
        photos_listview.setVisibility(View.VISIBLE);
    }

    /**
     * Used when a refresh succeeds with an empty body: rows are cleared and the empty view shown,
     * and loadFinish is left as it was.
     */
    private void loadRefreshDataNotData() {
        photos_listview.onRefreshComplete();
        data.clear();
        photosAdapter.notifyDataSetChanged();

        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        photos_listview.setVisibility(View.GONE);
    }

    /**
     * Tells any receiver registered for this action that an item of this screen's type was
     * deleted.
     */
    private void sendBroadCastMsg() {
        Intent mIntent = new Intent("com.norneren.client.new_home_update_action");
        mIntent.putExtra("actionType", "delete");
        mIntent.putExtra("type", type);
        sendBroadcast(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_photo);

        initDialog();

        initView();

        setListenerToView();

        refreshListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myhandler != null)
            myhandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 17:
                showIntegralDialog(this, "+" + data.getStringExtra("integralnum") + "");
                refreshListData();
                break;
            case 0x1010:
                // The red packet dialog is built only when the result carries an lm extra, and it
                // reads type from the same result.
                if (data.hasExtra("lm")) {
                    mRedPacketDialog = new RedPacketDialog(this, data.getStringExtra("type"));
                    mRedPacketDialog.setCanceledOnTouchOutside(false);
                    mRedPacketDialog.setData(data.getStringExtra("lm"));
                    mRedPacketDialog.show();
                }
                refreshListData();
                break;
            case 0x1011:
                refreshListData();
                break;
        }
    }

    /**
     * data is created here and handed to the adapter; the handler methods later clear, fill or
     * trim this same list and then call notifyDataSetChanged.
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.image));
        add_tv = (TextView) findViewById(R.id.add_tv);
        add_tv.setVisibility(View.VISIBLE);
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        photos_listview = (PullToRefreshListView) findViewById(R.id.photos_listview);

        data = new ArrayList<WorksBean>();
        photosAdapter = new PhotosAdapter(data, HomePhotosActivity.this, R.layout.home_photos_listview_item);
        photos_listview.setAdapter(photosAdapter);

        // Seeds the pull header's last-updated text with the current date and time in abbreviated
        // form; onPullDownToRefresh updates it the same way before each refresh.
        String label = DateUtils.formatDateTime(
                getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL
        );
        photos_listview.getLoadingLayoutProxy().setLastUpdatedLabel(label);

    }

    private void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);

        photos_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL
                );
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshListData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared before the request so a second pull-up during it goes to
                // the else branch instead of sending a duplicate request.
                if (loadFinish) {
                    loadFinish = false;
                    loadMoredData();
                } else {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                }
            }
        });

        // deleteItem holds the row object the user tapped; the index passed to the dialog is not
        // used by the delete callback, which looks the row up again with indexOf.
        photosAdapter.setListenerCallback(new PhotosAdapter.PhotoAdapterListenerCallback() {
            @Override
            public void deleteClickCallback(int index) {
                deleteItem = data.get(index);
                deleteDialog.showDeleteDialog(index);
            }
        });
    }

    private DeleteDialog deleteDialog;
    private WorksBean deleteItem;

    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int index) {
                // The item is taken when the dialog opens, so a refresh meanwhile cannot change
                // which item is deleted.
                String id = deleteItem.id;
                // indexOf is taken just before the request and travels to the success handler as
                // the row to remove.
                deleteWorksRequest(id, data.indexOf(deleteItem));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen with a left-to-right animation; the add button opens the
            // publish screen for type 3 with request code 1, and its result arrives in
            // onActivityResult, which reloads the list.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.add_tv:
                Intent i = new Intent(HomePhotosActivity.this, GrowupLogNewActivity.class);
                i.putExtra("type", "3");
                i.putExtra("title", getResources().getString(R.string.published_photos));
                startActivityForResult(i, (1));
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
    }


    /**
     * Always requests page 1 because page is reset before the request body is built; page is
     * advanced only when the reply is applied.
     */
    private void refreshListData() {
        page = 1;
        JSONObject jsonObject = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());
        MyRequest.requestPost("https://www.photo-service.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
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

    /**
     * Uses the current page value, which the last successful load already advanced, so no counter
     * change is needed here.
     */
    private void loadMoredData() {
        JSONObject jsonObject = getWorksRequest().getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());
        MyRequest.requestPost("https://www.photo-service.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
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
     * Maps a load-more reply to a handler message: a non-zero code or a JSON error is a failure,
     * an empty body means every page has been loaded, otherwise the parsed rows are appended.
     */
    private void parserLoadMoreJson(JSONObject result) {
        try {
            String code = result.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getResources().getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
                return;
            }
            JSONArray body = result.getJSONArray("body");
            if (body != null && body.length() > 0) {
                List<WorksBean> listLogins = parserItemJson(body);
                myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, listLogins));
            } else {
                myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
        }
    }

    /**
     * Same mapping for a refresh, except that an empty body clears the list into the empty state
     * and a non-zero code shows no toast here.
     */
    private void parserRefreshListJson(JSONObject result) {
        try {
            String code = result.getString("code");
            if (!"0".equals(code)) {
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
                return;
            }
            JSONArray body = result.getJSONArray("body");
            if (body != null && body.length() > 0) {
                List<WorksBean> listLogins = parserItemJson(body);
                myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, listLogins));
            } else {
                Util.toast(getResources().getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
        }
    }

    /**
     * Every field except loc is read with getString, which throws JSONException when the key is
     * missing, so one malformed item fails the whole page through the caller's catch block.
     */
    private List<WorksBean> parserItemJson(JSONArray body) throws JSONException {
        List<WorksBean> listLogins = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject jsonObject = body.getJSONObject(i);

            WorksBean worksBean = new WorksBean();
            worksBean.id = jsonObject.getString("id");
            worksBean.files = getphotoUrl(jsonObject.getString("files"));
            worksBean.opertime = jsonObject.getString("opertime");
            worksBean.praisecount = jsonObject.getString("praisecount");
            worksBean.replytotal = jsonObject.getString("replytotal");
            worksBean.content = jsonObject.getString("content");
            worksBean.opername = jsonObject.getString("opername");
            worksBean.photourl = jsonObject.getString("photourl");
            worksBean.label = jsonObject.getString("label");
            // isNull is true for an absent key or a JSON null, in which case loc keeps whatever
            // the new bean holds by default.
            if (!jsonObject.isNull("loc")) {
                worksBean.loc = jsonObject.getString("loc");
            }
            worksBean.praisestate = jsonObject.getString("praisestate");
            // Fills the bean's display date parts from opertime, so it must run after opertime is
            // set.
            getDataString(worksBean);
            listLogins.add(worksBean);
        }
        return listLogins;
    }

    private void getDataString(WorksBean worksBean) {
        // A null result means opertime could not be split and all three display fields become
        // empty strings; otherwise the array must hold at least six values, read as year, month,
        // day, hour, minute and second.
        int[] dataArray = Util.getYearMonthDayString(worksBean.opertime);

        if (dataArray == null) {
            worksBean.monthYear = "";
            worksBean.day = "";
            worksBean.hourMinuteSecond = "";
            return;
        }
        String year = "" + dataArray[0];
        // Values below 10 get a leading zero: a month of 4 and day of 5 give monthYear "/04/"
        // followed by the year and day "05", and hour 9, minute 7, second 3 give "09:07:03".
        String mouth = (dataArray[1] < 10 ? ("0" + dataArray[1]) : ("" + dataArray[1]));
        String day = (dataArray[2] < 10 ? ("0" + dataArray[2]) : ("" + dataArray[2]));
        String hour = (dataArray[3] < 10 ? ("0" + dataArray[3]) : ("" + dataArray[3]));
        String minute = (dataArray[4] < 10 ? ("0" + dataArray[4]) : ("" + dataArray[4]));
        String second = (dataArray[5] < 10 ? ("0" + dataArray[5]) : ("" + dataArray[5]));
        worksBean.monthYear = "/" + mouth + "/" + year;
        worksBean.day = day;
        worksBean.hourMinuteSecond = hour + ":" + minute + ":" + second;
    }

    /**
     * Splits the files string into photo URLs on semicolons, dropping empty pieces: "a.jpg;;b.jpg"
     * gives [a.jpg, b.jpg], "a.jpg" gives [a.jpg], and a null or empty string gives null rather
     * than an empty list.
     */
    private ArrayList<String> getphotoUrl(String str) {
        ArrayList<String> list;
        if (TextUtils.isEmpty(str)) {
            list = null;
        } else {
            list = new ArrayList<>();
            if (str.indexOf(";") == -1) {
                //没有";"
                list.add(str);
            } else {
                //存在";"
                String[] temp = str.split(";");
                for (int i = 0; i < temp.length; i++) {
                    if (!TextUtils.isEmpty(temp[i]))
                        list.add(temp[i]);
                }
            }
        }
        return list;
    }

    /**
     * Builds the list request from the app's cid, the chosen tid, the querytype and type fields,
     * and the current page as a string.
     */
    private JsonRequest getWorksRequest() {
        LemiApp lemiApp = (LemiApp) getApplication();
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "103");
        jsonRequest.put("action", "1");
        jsonRequest.put("cid", lemiApp.getCid());
        LogUtil.d(TAG, "lemiApp.getCid()=" + lemiApp.getCid() + ",lemiApp.getCurChild()=" + lemiApp.getCurChild());
        // The current child's tid is used only when a child is selected and its tid is not "0";
        // otherwise tid falls back to cid.
        if ((lemiApp.getCurChild()) == null) {
            jsonRequest.put("tid", lemiApp.getCid());
        } else if ("0".equals(lemiApp.getCurChild().getTid())) {
            jsonRequest.put("tid", lemiApp.getCid());
        } else {
            jsonRequest.put("tid", lemiApp.getCurChild().getTid());
        }
        jsonRequest.put("querytype", queryType);
        jsonRequest.put("type", type);
        jsonRequest.put("currpage", page + "");
        return jsonRequest;
    }

    /**
     * index is final so the success callback can hand it to DELETE_GROWTH_SUCCESS; on a non-zero
     * code or a network error only a toast is shown and the list is unchanged, and a JSON error in
     * the reply is just printed.
     */
    private void deleteWorksRequest(String id, final int index) {
        JSONObject jsonObject = getDeleteWorksInfo(id).getJsonObject();
        LogUtil.i(jsonObject.toString());
        MyRequest.requestPost("https://www.photo-service.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(result.toString());
                try {
                    String code = result.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getResources().getString(R.string.Delete_success));
                        myhandler.sendMessage(myhandler.obtainMessage(DELETE_GROWTH_SUCCESS, index));
                    } else {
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

    /**
     * Delete requests send a fixed tid of "0" and the item's id in place of the paging fields used
     * by the list request.
     */
    private JsonRequest getDeleteWorksInfo(String id) {
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd", "103");
        //动作标识  4-删除
        jsonRequest.put("action", "4");

        LemiApp lemiApp = (LemiApp) getApplication();
        jsonRequest.put("cid", lemiApp.getCid());
        jsonRequest.put("tid", "0");
        jsonRequest.put("id", id);
        return jsonRequest;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version prefix plus TAG; onPause ends the page with the same string
        // so the start and end calls pair up.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }

    private IntegralDialog mIntegralDialog = null;
    private RedPacketDialog mRedPacketDialog;

    // Shows the points dialog and dismisses it after two seconds
    private void showIntegralDialog(Context mContext, String bfb) {
        // The dialog is built only on the first call for this screen, with that call's context.
        // Later calls reuse it and only update its text through setData.
        if (null == mIntegralDialog) {
            mIntegralDialog = new IntegralDialog(mContext, bfb);
        }
        mIntegralDialog.setCanceledOnTouchOutside(false);
        mIntegralDialog.setData(bfb);
        mIntegralDialog.show();
        // Each call posts its own dismissal, so with two calls less than two seconds apart the
        // first timer closes the dialog shown by the second.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mIntegralDialog) {
                    mIntegralDialog.dismiss();
                }
            }
        }, 2 * 1000);
    }
}
