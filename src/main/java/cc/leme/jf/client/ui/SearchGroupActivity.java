/*
 * Lets the user find a group either by typing an id or name, or by scanning a QR code. A typed
 * search is handed straight to SearchGroupResultActivity with the keyword. A scan puts the id from
 * the code into the input field and queries the server through fetchData, doQuery and doResult,
 * then opens the same result screen with the parsed rows. Whatever group the result screen returns
 * with code 200 is passed back to this screen's caller.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupActivity extends LemiActivity implements View.OnClickListener {
    private String TAG = SearchGroupActivity.class.getSimpleName();

    private String mGroupInfo;
    private LinearLayout parentframe;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchgroup);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.tv_barcode).setOnClickListener(this);
        parentframe = (LinearLayout)findViewById(R.id.parentframe);
        parentframe.setOnClickListener(this);
        setBackEvent();
    }

    /**
     * Without a network the method returns silently; otherwise a progress indicator stays up until
     * either Volley callback hides it.
     */
    private void fetchData() {
        if(!checkNetState()){
            return;
        }
        showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        mGroupInfo = response.toString();
                        doResult(response);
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

    private JsonRequest doQuery() {

        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "14");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        // The query content is the text of the group id field, which onActivityResult fills from
        // the scan before calling fetchData.
        req.put("content", getItemText(R.id.groupid));
        return req;
    }

    private void doResult(JSONObject jo){
        try{
            // A code other than "0" or a missing "body" both show the "not found" dialog, while
            // parsing errors are only logged.
            if("0".equals(jo.getString("code"))){
                if(jo.has("body")){
					JSONArray array = jo.getJSONArray("body");
					ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", jsonObject.optString("id"));
						hashMap.put("groupid", jsonObject.optString("groupid"));
						hashMap.put("groupname", jsonObject.optString("groupname"));
						hashMap.put("introduction", jsonObject.optString("introduction"));
						hashMap.put("announce", jsonObject.optString("announce"));
						hashMap.put("photourl", jsonObject.optString("photourl"));
						hashMap.put("opertime", jsonObject.optString("opertime"));
						result.add(hashMap);
					}
					// Rows go to the result screen under request code 200, and that screen later
					// reports its choice through onActivityResult.
					Intent intent = new Intent(SearchGroupActivity.this, SearchGroupResultActivity.class);
					intent.putExtra("result", result);
					startActivityForResult(intent, 200);
					overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else {
                    showDialogOne(SearchGroupActivity.this, "提示信息", "没有查询到群组信息");
                }
            } else {
                showDialogOne(SearchGroupActivity.this, "提示信息", "没有查询到群组信息");
            }
        } catch (Exception ex){
            LogUtil.d("lemi", "qry classcontact", ex);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.parentframe:
                hideSoftInputView();
                break;
            case R.id.search:
                // A blank or whitespace-only entry shows a prompt instead of opening the result
                // screen.
                if (getItemText(R.id.groupid) == null || getItemText(R.id.groupid).toString().trim().isEmpty()) {
                    showDialogOne(SearchGroupActivity.this, "提示信息", "请输入群组号码或者名称");
                } else {
                    Intent intent = new Intent(SearchGroupActivity.this, SearchGroupResultActivity.class);
                    intent.putExtra("keyword", getEditText(R.id.groupid));
                    startActivityForResult(intent, 300);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
                break;
            case R.id.tv_barcode:
                this.showToast(this, "正在启动...", Toast.LENGTH_SHORT);
                // The scanner is started with request code 100, and onActivityResult handles its
                // reply under result code 111.
                Intent intent = new Intent(SearchGroupActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 100);

                break;
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 carries the chosen groupid and groupname, which are copied into a new
		// intent for this screen's caller before closing.
		if (resultCode == 200) {
			Intent i = new Intent();
			i.putExtra("groupid", data.getStringExtra("groupid"));
			i.putExtra("groupname", data.getStringExtra("groupname"));
			setResult(200, i);
			finish();
	        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		} else if (resultCode == 111) {
			// 处理二维码扫描结果
			String contents = data.getStringExtra("content");
			if(contents!=null){
				// indexOf returns -1 when there is no "@" and 0 when "@" comes first, so both
				// count as invalid. For example, "1234@x" passes and "1234" is searched.
				if (contents.indexOf("@")<1) {
					showDialogOne(SearchGroupActivity.this, "提示信息", "无效的群组二维码");
				}else {
					setEditText(R.id.groupid, contents.split("@")[0]);
					fetchData();
				}
			}
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// The page start and an event are logged on every resume, and onPause ends the page before
    	// pausing the session.
    	MobclickAgent.onPageStart(UmengEventKey.group_search); //统计页面
    	MobclickAgent.onResume(this);
    	MobclickAgent.onEvent(this,UmengEventKey.group_search);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(UmengEventKey.group_search); //保证 onPageEnd 在onPause 之前调用
  		MobclickAgent.onPause(this);
    }
}
