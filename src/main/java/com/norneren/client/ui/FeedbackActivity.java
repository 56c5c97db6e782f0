/*
 * Collects a feedback text and posts it to the server, showing a progress indicator while waiting.
 * The save button handler stores the entered text in content before calling addData, which builds
 * the request from that field. A "code" of "0" closes the screen with result 1; any other code
 * shows a failure dialog.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class FeedbackActivity extends LemiActivity {
    private String content;
    private String TAG = "FeedbackActivity";
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        setBackEvent();
        setSaveEvent();

        setGuestureEvent(this,R.id.parentframe);
        if (!checkNetState()) return;
    }
    /**
     * Sends the request through the app's Volley queue; both the success and error paths hide the
     * progress indicator, so it never stays up after a reply.
     */
    private void addData() {
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        showProgress(false);
                        doResult(result);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, error);
                        showProgress(false);
                    }
                });
        getApp().addToRequestQueue(req);
    }
    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                content = getEditText(R.id.et_feedback);
                // Blank input shows a prompt and sends nothing, so the progress indicator is not
                // shown.
                if(Util.isBlank(content)){
                    showDialogOne(FeedbackActivity.this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.please_enter_your_valuable_comments_and_suggestions));
                    return;
                }
                showProgress(true);
                addData();
            }
        });
    }

    /**
     * cmd "9", action "2" adds feedback; tid is fixed to "0", the cid is also sent as userName,
     * and feedtime is the current time formatted as yyyy-MM-dd HH:mm:ss.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "9");
        req.put("action", "2");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("contents", content);
        req.put("feedtime", Util.getNowStr("yyyy-MM-dd HH:mm:ss"));
        req.put("types", getResources().getString(R.string.use_problem));
        req.put("userName", getApp().getCid());
        req.put("mail", getResources().getString(R.string.nothing));
        return req;
    }

    private void doResult(JSONObject jo) {
        showProgress(false);
        try {
            if ("0".equals(jo.getString("code"))) {
                // Returns result code 1 with the starting intent, so the caller can tell a
                // successful submission apart.
                setResult(1, getIntent());
                finish();
                overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
            } else {
                showDialogOne(this, getResources().getString(R.string.prompt_information), getResources().getString(R.string.submit_feedback_operation_failed));
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", TAG, ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name joins mxVersion and TAG; onPause must end the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);//统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);//统计次数
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
