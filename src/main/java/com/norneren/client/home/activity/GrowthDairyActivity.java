/*
 * Shows the current child's growth diary as a paged pull-to-refresh list, topped by a header with
 * the child's photo and nickname. Each network call posts a JSON command through MyRequest. Its
 * callback parses the reply and posts a message to myhandler, whose methods update the shared data
 * list, the adapter and the loading, empty and list views. A refresh always asks for page 1, each
 * success moves the page counter on, and loadFinish keeps pull-ups from overlapping or running
 * past the last page. Deletes and results returned by the new-entry and detail screens are folded
 * back into the same list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.norneren.client.home.adapter.GrowthDairyAdapter;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页中的个人成长日志
 */

public class GrowthDairyActivity extends Activity implements View.OnClickListener {
    /**
     * Used as the log tag, as the request tag passed to MyRequest and, prefixed, as the analytics
     * page name.
     */
    private String TAG = GrowthDairyActivity.class.getSimpleName();
    private ImageView back;
    /**
     * One-based page sent as currpage. refreshListData resets it to 1 and every successful load
     * adds one, so after a refresh it is 2 and the first pull-up asks for page 2.
     */
    private int page=1;
    private ImageView show_my_head_imageview;//显示成长日志的头像
    private TextView show_head_name_tv;//成长日志头像昵称
    private PullToRefreshListView dairy_listview;
    private LinearLayout ly_loading;
    private RelativeLayout empty_list_item;
    private TextView add_tv;
    /**
     * The same list instance is handed to the adapter in initView. It is only changed in place
     * (clear, addAll, remove) so the adapter always sees the current rows.
     */
    private List<WorksBean> data;
    private GrowthDairyAdapter growthDairyAdapter;
    private View headerVeiw;
    /**
     * True when a load-more may start. It goes false while a load-more request is running and
     * again once an empty page marks the end; it goes true on any refresh or load-more result
     * except that end case.
     */
    private boolean loadFinish = true;
    private RelativeLayout show_header_root_rela;
    private ImageView home_growth_dairy_head_iv;
    /**
     * Both values are sent with every list request; type is also passed to the new-entry screen
     * and to the delete broadcast.
     */
    private String queryType = "1";
    private String type="0";
    private DeleteDialog deleteDialog;
    /**
     * Message codes for myhandler; each selects one branch of handleMessage.
     */
    private static final int LOAD_REFRESH_DATA_SUCCESS = 4097;
    private static final int LOAD_REFRESH_DATA_FAIL = 4098;
    private static final int LOAD_MORE_DATA_SUCCESS = 4099;
    private static final int LOAD_MORE_DATA_FAIL = 4100;
    private static final int LOAD_ALL_DATA_SUCCESS = 4101;
    private static final int LOAD_REFRESH_DATA_NOT_DATA = 4102;
    private static final int DELETE_GROWTH_SUCCESS = 4103;
    private static final int SHOW_INTEGRALNUM = 4104;
    /**
     * Built on the main thread during activity construction, so all list and view updates run
     * there whatever thread the network callbacks use.
     */
    private Handler myhandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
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
                    dairy_listview.onRefreshComplete();
                    loadFinish = true;
                    break;
                case LOAD_ALL_DATA_SUCCESS:
                    loadAllDataSuccessByHandler();
                    break;
                case LOAD_REFRESH_DATA_NOT_DATA:
                    loadRefreshDataNotData();
                    break;
                case DELETE_GROWTH_SUCCESS:
                    // msg.obj carries the boxed row index from deleteWorksRequest. The size check
                    // skips the remove if the list has become shorter than that index since the
                    // dialog opened.
                    int position = (int) msg.obj;
                    if (position < data.size()) data.remove(position);
                    growthDairyAdapter.notifyDataSetChanged();
                    // Tells other screens listening for the home-update action that an entry was
                    // deleted.
                    sendBroadCastMsg();
                    break;
            }
        }
    };

    /**
     * Replaces the whole list with page 1 and moves page from 1 to 2, so the next pull-up
     * continues from there.
     */
    private void loadRefreshDataSuccessByHandler(List<WorksBean> list) {
        loadFinish = true;
        page++;
        dairy_listview.onRefreshComplete();
        data.clear();
        data.addAll(list);
        growthDairyAdapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        dairy_listview.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the current rows untouched but hides the list and shows the empty placeholder.
     */
    private void loadRefreshDataFailByHandler() {
        loadFinish = true;
        dairy_listview.onRefreshComplete();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        dairy_listview.setVisibility(View.GONE);
    }

    /**
     * Appends the new page after the existing rows and advances page for the next pull-up.
     */
    private void loadMoreDataSuccessByHandler(List<WorksBean> list) {
        dairy_listview.onRefreshComplete();
        loadFinish = true;
        page++;
        data.addAll(list);
        growthDairyAdapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        dairy_listview.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves loadFinish false, so every later pull-up skips the request and comes straight back
     * here until a refresh sets it true again.
     */
    private void loadAllDataSuccessByHandler() {
        dairy_listview.onRefreshComplete();
        loadFinish = false;
        Util.toast(getResources().getString(R.string.loading_complete));
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.GONE);
        dairy_listview.setVisibility(View.VISIBLE);
    }

    /**
     * An empty first page clears the rows and shows the placeholder; page and loadFinish keep
     * their values.
     */
    private void loadRefreshDataNotData() {
        dairy_listview.onRefreshComplete();
        data.clear();
        growthDairyAdapter.notifyDataSetChanged();
        ly_loading.setVisibility(View.GONE);
        empty_list_item.setVisibility(View.VISIBLE);
        dairy_listview.setVisibility(View.GONE);
    }

    private void sendBroadCastMsg() {
        // The broadcast carries actionType "delete" and the current type value.
        Intent mIntent = new Intent("com.norneren.client.new_home_update_action");
        mIntent.putExtra("actionType", "delete");
        mIntent.putExtra("type", type);
        sendBroadcast(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the delete dialog must exist before the adapter callback uses it, views
        // and the adapter must exist before listeners attach and before the first load writes into
        // data, and the header views must exist before the child info is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_dairy);
        initDialog();
        initView();
        setListenerToView();
        refreshListData();
        setCurrentChildInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.add_tv:
                Intent i = new Intent(this, GrowupLogNewActivity.class);
                i.putExtra("type", type);
                i.putExtra("title", getResources().getString(R.string.journal_of_growth));
                // Request code 1; onActivityResult only looks at the result code, so the new-entry
                // screen's result is handled by whatever code it returns.
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so no handler method touches views after destroy, and releases
        // the static points dialog.
        if (myhandler != null) myhandler.removeCallbacksAndMessages(null);
        if (mIntegralDialog != null) {
            mIntegralDialog.dismiss();
            mIntegralDialog = null;
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
        empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
        dairy_listview = (PullToRefreshListView) findViewById(R.id.dairy_listview);
        add_tv = (TextView) findViewById(R.id.add_tv);

        //init head view
        int screenHeigth = Util.screenHight;
        headerVeiw = LayoutInflater.from(this).inflate(R.layout.home_growth_dairy_listview_header, null);
        show_header_root_rela = (RelativeLayout) headerVeiw.findViewById(R.id.show_header_root_rela);
        RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) show_header_root_rela.getLayoutParams();
        // The header image takes a third of Util.screenHight and the root adds 45 dp below it. For
        // example, 1920 gives an image 640 px high and a root of 640 px plus dip2px(45).
        rootLp.height = screenHeigth / 3 + Util.dip2px(this, 45.0F);

        home_growth_dairy_head_iv = (ImageView) headerVeiw.findViewById(R.id.home_growth_dairy_head_iv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) home_growth_dairy_head_iv.getLayoutParams();
        lp.height = screenHeigth / 3;

        show_my_head_imageview = (ImageView) headerVeiw.findViewById(R.id.show_my_head_imageview);
        show_head_name_tv = (TextView) headerVeiw.findViewById(R.id.show_head_name_tv);
        // Added before setAdapter, which older ListView versions require. It shifts item
        // positions, which onItemClick offsets.
        dairy_listview.getRefreshableView().addHeaderView(headerVeiw);

        data = new ArrayList<WorksBean>();
        growthDairyAdapter = new GrowthDairyAdapter(this, data, R.layout.home_growth_dairy_listview_item, (LemiApp) getApplication());
        dairy_listview.setAdapter(growthDairyAdapter);
    }

    // 显示当前孩子的头像和昵称
    private void setCurrentChildInfo() {
        // With no current child the header keeps the layout's default image and text.
        ChildBean childBean = ((LemiApp) getApplication()).getCurChild();
        if (childBean == null) return;

        String childPhoto = childBean.getPhotourl();
        String childName = childBean.getNickname();

        ImageLoader.getInstance().displayImage(childPhoto, show_my_head_imageview, Util.getDisplayImageOptions());
        show_head_name_tv.setText(childName);
    }

    private void setListenerToView() {
        back.setOnClickListener(this);
        add_tv.setOnClickListener(this);
        dairy_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Labels the refresh indicator with the time of this pull, as an abbreviated date
                // and time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only one load-more runs at a time. Otherwise the pull is answered locally as
                // already complete.
                if (loadFinish) {
                    loadFinish = false;
                    loadMoredData();
                } else myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
            }
        });

        dairy_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                LogUtil.i("用户选中了 position=" + position + ",arg3=" + arg3);
                // The code treats the first two list positions as headers, so position 2 maps to
                // data[0]. A tap returns early only when the row id is -1 and the index is
                // negative.
                int index = position - 2;
                if (arg3 == -1 && index < 0) return;
                WorksBean worksBean = data.get(index);
                String id = worksBean.id;
                LogUtil.d(TAG, "id=" + id);
                Intent intent = new Intent(GrowthDairyActivity.this, GrowthDiaryDetailActivity.class);
                // Copies the row's fields into the intent so the detail screen can render without
                // fetching them again. The index goes along so the result can update this exact
                // row.
                intent.putExtra("title", "作品街");
                intent.putExtra("masterid", id);
                intent.putExtra("growthType", "0");

                intent.putExtra("content", worksBean.content);
                intent.putExtra("photourl", worksBean.photourl);
                intent.putExtra("labelname", worksBean.labelname);
                intent.putExtra("label", worksBean.label);
                intent.putExtra("opername", worksBean.opername);
                intent.putStringArrayListExtra("files", worksBean.files);
                intent.putExtra("location", worksBean.loc);
                intent.putExtra("replytotal", worksBean.replytotal);
                intent.putExtra("praisecount", worksBean.praisecount);
                intent.putExtra("praisestate", worksBean.praisestate);
                intent.putExtra("opertime", worksBean.opertime);
                intent.putExtra("position", index);

                // The detail screen's result arrives in onActivityResult, where case 4097 writes
                // its counters back.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });

        // The adapter's delete button only opens the confirm dialog with the row index. The
        // request is sent from initDialog's callback once the user confirms.
        growthDairyAdapter.setListenerCallback(new GrowthDairyAdapter.DairyAdapterListenerCallback() {
            @Override
            public void deleteClickCallback(int index) {
                deleteDialog.showDeleteDialog(index);
            }
        });
    }

    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                // The index comes straight from the adapter, so it indexes data as it stood when
                // the dialog opened.
                String id = data.get(position).id;
                deleteWorksRequest(id, position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code set by the child screen; the request code is not checked.
        // Unlisted codes, including a plain cancel, change nothing.
        switch (resultCode) {
            case 17:
                // Shows the returned points as "+" followed by integralnum, then reloads from page
                // 1 so the new entry appears.
                showIntegralDialog(this,"+"+data.getStringExtra("integralnum"));
                refreshListData();
                break;
            case 4097:
                int position = data.getIntExtra("position", -1);
                String replytotal = data.getStringExtra("replytotal");
                String praisecount = data.getStringExtra("praisecount");
                String praisestate = data.getStringExtra("praisestate");

                // Updates only the reply count, praise count and praise state of the row at the
                // returned position and redraws, with no network reload.
                WorksBean worksBean = this.data.get(position);
                worksBean.replytotal = replytotal;
                worksBean.praisecount = praisecount;
                worksBean.praisestate = praisestate;
                growthDairyAdapter.notifyDataSetChanged();
                break;
            case 4112:
                // The red-packet dialog appears only when the result carries "lm"; the list is
                // reloaded either way.
                if (data.hasExtra("lm")) {
                    mRedPacketDialog = new RedPacketDialog(this, data.getStringExtra("type"));
                    mRedPacketDialog.setCanceledOnTouchOutside(false);
                    mRedPacketDialog.setData(data.getStringExtra("lm"));
                    mRedPacketDialog.show();
                }
                refreshListData();
                break;
            case 4113:
                refreshListData();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it, refreshing its text through setData. A main-thread
     * Handler dismisses it after 2 × 1000 = 2000 ms; the null check covers onDestroy having
     * cleared it first.
     */
    private void showIntegralDialog(Context context,String integral) {
        if (mIntegralDialog == null) {
            mIntegralDialog = new IntegralDialog(context,integral);
        }
        mIntegralDialog.setCanceledOnTouchOutside(false);
        mIntegralDialog.setData(integral);
        mIntegralDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIntegralDialog != null) {
                    mIntegralDialog.dismiss();
                }
            }
        }, 2 * 1000);
    }

    /**
     * Static, so one dialog is shared by every instance of this activity; onDestroy dismisses it
     * and sets it to null.
     */
    private static IntegralDialog mIntegralDialog = null;

    private RedPacketDialog mRedPacketDialog;
    private void refreshListData() {
        // Set before the request is built, so currpage is always "1" for a refresh.
        page=1;
        JsonRequest request = getWorksRequest();
        JSONObject jsonObject = request.getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());

        // A reply goes to parserRefreshListJson. A network error shows a toast and posts
        // LOAD_REFRESH_DATA_FAIL, which switches to the empty view.
        MyRequest.requestPost("http://server.example/jsonclient",jsonObject,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.d(TAG, jsonObject.toString());
                parserRefreshListJson(jsonObject);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            }
        });

    }

    private void loadMoredData() {
        // Reuses the current page, which already points past the last page loaded.
        JsonRequest request = getWorksRequest();
        JSONObject jsonObject = request.getJsonObject();
        LogUtil.d(TAG, jsonObject.toString());

        MyRequest.requestPost("http://server.example/jsonclient", jsonObject,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.d(TAG, jsonObject.toString());
                parserLoadMoreJson(jsonObject);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string.exception_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            }
        });
    }

    /**
     * Code "0" means success. Any other code shows a toast and ends the pull, and a zero-length
     * body means there are no more pages.
     */
    private void parserLoadMoreJson(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if (!"0".equals(code)) {
                Util.toast(getResources().getString(R.string.fail_network));
                myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
            } else {
                JSONArray body = jsonObject.getJSONArray("body");
                if (body == null || body.length() <= 0) {
                    myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
                    return;
                }

                List<WorksBean> result = parserItemJson(body);
                Message msg = myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, result);
                myhandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any code other than "0" goes to the failure view without a toast. A zero-length body on page
     * 1 counts as "no entries" and clears the list.
     */
    private void parserRefreshListJson(JSONObject jsonObject) {
        try {
            String code = jsonObject.getString("code");
            if (!"0".equals(code)) {
                myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
            } else {
                JSONArray body = jsonObject.getJSONArray("body");
                if (body == null || body.length() <= 0) {
                    Util.toast(getResources().getString(R.string.fail_network));
                    myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
                    return;
                }

                List<WorksBean> result = parserItemJson(body);
                Message msg = myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, result);
                myhandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each array element to a WorksBean. Every field but loc is read with getString, so one
     * missing field throws and the whole page is dropped by the caller's catch. loc stays unset
     * when absent or null, and opertime is passed through Util.strToDate with the pattern
     * "yyyy-MM-dd HH:mm".
     */
    private List<WorksBean> parserItemJson(JSONArray body) throws JSONException {
        List<WorksBean> result = new ArrayList<WorksBean>();
        JSONObject jsonObject;
        for (int i = 0; i < body.length(); i++) {
            jsonObject = body.getJSONObject(i);
            WorksBean worksBean = new WorksBean();
            worksBean.id = jsonObject.getString("id");
            worksBean.files = getphotoUrl(jsonObject.getString("files"));
            worksBean.opertime = Util.strToDate(0,jsonObject.getString("opertime"),"yyyy-MM-dd HH:mm");
            worksBean.praisecount = jsonObject.getString("praisecount");
            worksBean.replytotal = jsonObject.getString("replytotal");
            worksBean.content=jsonObject.getString("content");
            worksBean.opername=jsonObject.getString("opername");
            worksBean.photourl=jsonObject.getString("photourl");
            worksBean.label=jsonObject.getString("label");
            worksBean.labelname=jsonObject.getString("labelname");
            if(!jsonObject.isNull("loc")){
                worksBean.loc=jsonObject.getString("loc");
            }
            worksBean.praisestate=jsonObject.getString("praisestate");
            result.add(worksBean);
        }
        return result;
    }

    /**
     * Splits a semicolon-separated list and drops empty pieces. For example, "a.jpg;;b.jpg;" gives
     * [a.jpg, b.jpg], while text without a semicolon gives a one-element list. Null or empty input
     * returns null, not an empty list.
     */
    private ArrayList<String> getphotoUrl(String url) {
        //url 为空直接跳过
        if (TextUtils.isEmpty(url)) return null;
        ArrayList<String> result = new ArrayList<String>();
        //只有一张图片
        if (url.indexOf(";") == -1) result.add(url);
        else {
            String[] temp = url.split(";");
            for (int i = 0; i < temp.length; i++) {
                if (!TextUtils.isEmpty(temp[i])) result.add(temp[i]);
            }
        }
        return result;
    }

    /**
     * Builds the list command (cmd 103, action 1). tid falls back to the account cid when there is
     * no current child or the child's tid is "0", and the page number is sent as a string.
     */
    private JsonRequest getWorksRequest() {
        LemiApp lemiApp = (LemiApp) getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "1");
        req.put("cid", lemiApp.getCid());

        if(lemiApp.getCurChild()==null){
            req.put("tid", lemiApp.getCid());
        }else if("0".equals(lemiApp.getCurChild().getTid())){
            req.put("tid", lemiApp.getCid());
        }else{
            req.put("tid", lemiApp.getCurChild().getTid());
        }
        req.put("querytype",queryType);
        req.put("type",type);
        req.put("currpage", page+"");



        return req;
    }

    /**
     * position is final so the success callback can pass it to myhandler, which removes that row.
     * A non-"0" code or a network error only shows a toast and leaves the list as it is.
     */
    private void deleteWorksRequest(String id,final int position) {
        JsonRequest req = getDeleteWorksInfo(id);
        JSONObject jsonObject = req.getJsonObject();
        LogUtil.i(jsonObject.toString());
        MyRequest.requestPost("http://server.example/jsonclient",jsonObject,TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.i(jsonObject.toString());
                try {
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getResources().getString(R.string.Delete_success));
                        myhandler.sendMessage(myhandler.obtainMessage(DELETE_GROWTH_SUCCESS, position));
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
     * Delete command: cmd 103 with action 4, the account cid, tid fixed to "0" and the entry id.
     */
    private JsonRequest getDeleteWorksInfo(String id) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "103");
        req.put("action", "4");
        req.put("cid",((LemiApp) getApplication()).getCid());
        req.put("tid", "0");
        req.put("id", id);
        return req;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing under the version-prefixed TAG and logs a visit event; onPause ends
        // the same page name, so both must use the same string.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
