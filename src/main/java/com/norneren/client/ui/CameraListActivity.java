/*
 * Shows the monitoring cameras registered for the current child in a grid and opens a live view
 * when one is tapped. onCreate first shows locally stored data, then, if online, requests the list
 * and passes the reply to showData. showData parses and sorts the rows into cameraRows, stores the
 * raw reply and rebuilds the grid. Tapping an HK row starts HKCameraActivity with the row's fields
 * as extras; an HB row starts a background thread that logs in through the Ydt SDK and the shared
 * HBGKDeviceManager. That thread reports back only through the handler, which hides the progress
 * dialog, shows a toast and, on success, opens HBGKCameraActivity.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hanbang.ydtsdk.YdtDeviceInfo;
import com.hanbang.ydtsdk.YdtDeviceParam;
import com.hanbang.ydtsdk.YdtNetSDK;
import com.jf.client.camera.hk.HKCameraActivity;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraListActivity extends LemiActivity implements AdapterView.OnItemClickListener {

    private GridView listView;
    private String TAG = CameraListActivity.class.getSimpleName();
    /**
     * Parsed, name-sorted rows backing the grid; each map holds devname, devid, username,
     * password, address, type and port. Only showData replaces it.
     */
    public List<HashMap<String, String>> cameraRows;
    /**
     * Set on the UI thread when a row is tapped and read later by the handler, so the camera
     * screen is titled with the last tapped row.
     */
    private String cameraTitle = "";
    private final int LOGIN_SUCC = 1;
    private final int LOGIN_FAILED = 2;
    /**
     * Created with the activity on the main thread, so handleMessage runs on the main looper even
     * though messages come from the login thread. After a login attempt, this is the only path
     * that touches the UI.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCC:
                    Util.hideProgress();
                    Util.showToast(CameraListActivity.this, getString(R.string.suc_connect2equipment));
                    // The login state lives in LemiApp's hbgkDeviceManager, so this intent carries
                    // only the title.
                    Intent intent = new Intent(CameraListActivity.this, HBGKCameraActivity.class);
                    intent.putExtra("title", cameraTitle);
                    startActivity(intent);
                    CameraListActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    break;
                case LOGIN_FAILED:
                    Util.hideProgress();
                    Util.showToast(CameraListActivity.this, getString(R.string.fail_connect2equipment));
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cameralist);
        listView = (GridView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        this.setBackEvent();
        // Stored data is shown first, so the grid can be populated before, or without, a network
        // reply.
        showLocalData(TAG);
        if (checkNetState())
            fetchData();
    }

    private void fetchData() {
        showProgress(true);
        JSONObject httpBody = doQuery().getJsonObject();
        LogUtil.d(TAG, httpBody.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", httpBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the response carries device credentials, so only the result code is logged
                        LogUtil.d(TAG, response.optString("code"));
                        showProgress(false);
                        // The reply is turned back into a string because showData parses from
                        // text.
                        CameraListActivity.this.showData(response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG, error);
                    }
                });
        getApp().addToRequestQueue(req);
    }

    private void loginVveye(HashMap<String, String> itemData) {
        if (itemData != null) {
            String strDevSn = itemData.get("devid");
            String strName = itemData.get("username");
            String strPassword = itemData.get("password");
            // A missing serial, user name or password fails at once without calling the SDK.
            if (Util.isBlank(strDevSn) || Util.isBlank(strName) || Util.isBlank(strPassword)) {
                handler.sendEmptyMessage(LOGIN_FAILED);
                return;
            }
            // Blocking SDK lookup by serial without an account login; together with the device
            // login below, this is why loginVveye runs off the UI thread.
            YdtDeviceInfo devInfo = YdtNetSDK.getSpecifiedDeviceWithoutLogin(strDevSn);
            if (devInfo.nErrorCode == 0) {
                if (devInfo.deviceList != null && devInfo.deviceList.size() > 0) {
                    YdtDeviceParam devParam = devInfo.deviceList.get(0);
                    // Only the first device returned is used, and only a net type of "VV" (any
                    // case) leads to a login with its devVNIp and devVNPort. Every other outcome
                    // along the way posts LOGIN_FAILED.
                    if (devParam.devNetType != null && devParam.devNetType.equalsIgnoreCase("VV")) {
                        HBGKDeviceManager device = LemiApp.getInstance().hbgkDeviceManager;
                        int nResult = device.loginVveye(strName, strPassword,
                                devParam.devVNIp,
                                devParam.devVNPort);
                        // A result of 0 means the login succeeded; any other value is reported as
                        // a failure.
                        if (nResult != 0) {
                            handler.sendEmptyMessage(LOGIN_FAILED);
                        } else {
                            handler.sendEmptyMessage(LOGIN_SUCC);
                        }
                    } else {
                        handler.sendEmptyMessage(LOGIN_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(LOGIN_FAILED);
                }
            } else {
                handler.sendEmptyMessage(LOGIN_FAILED);
            }
        }
    }

    /**
     * 表单查询请求参数
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        // The query body carries cmd 34 and action 1 with the app's current child tid and the cid.
        req.put("cmd", "34");
        req.put("action", "1");
        req.put("tid", getApp().getCurChild().getTid());
        req.put("cid", getApp().getCid());
        return req;
    }


    /**
     * 解析响应报文至返回结构体中
     *
     * @param ja
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja) {
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    // A row missing any required key makes getString throw; the catch skips only
                    // that row and parsing continues with the next.
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("devname", json.getString("devname"));
                    hash.put("devid", json.getString("devid"));
                    hash.put("username", json.getString("username"));
                    hash.put("password", json.getString("password"));
                    hash.put("address", json.getString("address"));
                    // Anything other than exactly "HK", including a missing type, is treated as
                    // HB.
                    String type = "HK".equals(json.optString("type")) ? "HK" : "HB";
                    hash.put("type", type);
                    // Port defaults to "8001" when absent; a present port is kept in its string
                    // form.
                    if (json.has("port")) {
                        hash.put("port", json.getString("port"));
                    } else {
                        hash.put("port", "8001");
                    }
                    listvalue.add(hash);
                } catch (Exception ex) {
                    LogUtil.d(TAG, ex);
                }
            }
            if (!listvalue.isEmpty()) {
                Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
                        // Case-sensitive String order, so "Zoo" sorts before "attic". devname is
                        // always present, because rows without it were dropped above.
                        return object1.get("devname").compareTo(object2.get("devname"));
                    }
                });
            }
        }
        return listvalue;
    }

    private void initList() {
        LogUtil.d("cameralist", cameraRows.size() + "");
        // The from/to bindings do not drive the display: getView below inflates cameralist_item
        // itself and fills only the device name.
        ListAdapter adapter = new BlacknumberListAdapter(this, cameraRows, R.layout.callin_item,
                new String[]{"callid", "id"},
                new int[]{R.id.callinid, R.id.mobile});
        listView.setAdapter(adapter);
        // An empty list shows the empty-state message and hides the grid; a non-empty list does
        // the reverse.
        if (cameraRows == null || cameraRows.isEmpty()) {
            Util.setEmptyListItemVisible(this, this.getString(R.string.vedio_unfind));
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
        }
    }

    private final class BlacknumberListAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> data;
        private Context context;
        private LayoutInflater inflater;

        public BlacknumberListAdapter(Context context,
                                      List<? extends Map<String, ?>> data, int resource, String[] from,
                                      int[] to) {
            super(context, data, resource, from, to);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so a reused convertView keeps its old contents until the name is
            // set again below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cameralist_item, null);
            }
            Util.setImageViewWight((ImageView) convertView.findViewById(R.id.iv_callin), 1, 1.6f);
            setItemText(convertView, R.id.devname, (String) data.get(position).get("devname"));
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // pos is position minus one when position exceeds the row id (for example, position 3 with
        // id 2 gives 2); otherwise the two are equal. The checks and the HK branch use position,
        // while the HB login thread uses pos.
        int pos = position > id ? position - 1 : position;
        if (checkNetState() && cameraRows.get(position) != null) {
            cameraTitle = cameraRows.get(position).get("devname");
            if ("HK".equals(cameraRows.get(position).get("type"))) {   //海康监控
                Intent in = new Intent(this, HKCameraActivity.class);
                in.putExtra("devname", cameraRows.get(position).get("devname"));
                in.putExtra("devid", cameraRows.get(position).get("devid"));
                in.putExtra("username", cameraRows.get(position).get("username"));
                in.putExtra("password", cameraRows.get(position).get("password"));
                in.putExtra("address", cameraRows.get(position).get("address"));
                in.putExtra("type", cameraRows.get(position).get("type"));
                in.putExtra("port", cameraRows.get(position).get("port"));
                startActivity(in);
            } else if ("HB".equals(cameraRows.get(position).get("type"))) {     //恒邦监控
                // The progress dialog opened here is closed by the handler when the login thread
                // reports either outcome.
                Util.showProgress(this, getString(R.string.equipment_connecting), false);
                try {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final int i = pos;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            loginVveye(cameraRows.get(i));
                        }
                    }).start();
                } catch (Exception e) {
                    LogUtil.d(TAG, e);
                }
            }
        }
    }

    /**
     * 监控设备列表查询
     *
     * @param response
     */
    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // With code "0" and a non-empty body, the rows are replaced and the raw reply is
            // stored under TAG plus the cid. An empty body keeps the previous rows and stored
            // copy, and any other code sets the rows to an empty list.
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0) {
                    cameraRows = parseRows(ja);
                    saveToData(TAG + (getApp().getCid()), response);
                }
            } else {
                cameraRows = parseRows(null);
            }
            initList();
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry cameralist", ex);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause, and the grow_video event is
        // counted on every resume.
        MobclickAgent.onPageStart(UmengEventKey.grow_video);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.grow_video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.grow_video);
        MobclickAgent.onPause(this);
    }
}
