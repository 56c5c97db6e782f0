/*
 * Collects a withdrawal request: the user picks one of three fixed amounts, enters an Alipay
 * account twice and a real name, then submits. onClick keeps the amount buttons mutually exclusive
 * through their selected state, and checkData validates the fields in order. Only after that does
 * sendRequest post the body built by doAdd. doResult maps the reply code to a message and closes
 * the screen on success.
 */
package com.norneren.client.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 提现
 */
public class WallectGetActivity extends Activity implements View.OnClickListener {

    /**
     * The three buttons act as a single-choice group, and their isSelected state is the only
     * record of the chosen amount.
     */
    private Button mButtonOne, mButtonSecond, mButtonThird;
    private EditText mAccount, mAccountAgain, mName;
    private TextView mTitle;
    private static final String TAG = WallectGetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_wallect_get);
        mButtonOne = (Button) findViewById(R.id.btn_one);
        mButtonSecond = (Button) findViewById(R.id.btn_second);
        mButtonThird = (Button) findViewById(R.id.btn_third);

        mAccount = (EditText) findViewById(R.id.et_account);
        mAccountAgain = (EditText) findViewById(R.id.et_account_again);
        mName = (EditText) findViewById(R.id.et_name);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("米信提现");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        mButtonOne.setOnClickListener(this);
        mButtonSecond.setOnClickListener(this);
        mButtonThird.setOnClickListener(this);
    }

    //增加
    private void sendRequest() {
        // Posting happens only after checkData has passed, so the account fields matched and the
        // name was not blank.
        JSONObject request = doAdd().getJsonObject();
        MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                // Progress is hidden on both outcomes; a network error shows no message and is
                // only logged.
                Util.hideProgress();
                doResult(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }
        });
    }

    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "84");
        req.put("action", "4");
        req.put("walletid", LemiApp.getInstance().getWalletid());
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        // Maps the selection to 20, 30 or 50. The final else is reached only with the third button
        // selected, since checkData refuses to submit with none.
        if (mButtonOne.isSelected()) {
            req.put("amount", "20");
        } else if (mButtonSecond.isSelected()) {
            req.put("amount", "30");
        } else {
            req.put("amount", "50");
        }

        // The account and name are sent trimmed, in the same form checkData validated; the
        // repeated account field is not sent.
        req.put("alipayuser", mAccount.getText().toString().trim());
        req.put("alipayname", mName.getText().toString().trim());
        // The token is added only when a user bean exists and its token is not empty.
        MyBean myBean = LemiApp.getInstance().getMy();
        if (myBean != null) {
            String token = myBean.getToken();
            if (!TextUtils.isEmpty(token)) {
                req.put("token", token);
            }
        }
        return req;
    }

    private void doResult(JSONObject jo) {
        try {
            // Code "0" closes the screen, and "1041" reports an insufficient wallet balance. Every
            // other code shows a generic failure and keeps the form open for another try.
            if ("0".equals(jo.getString("code"))) {
                Util.toast("提现成功，提现金额将在一天内到账！");
                // No result is set on success, so the caller receives Activity.RESULT_CANCELED;
                // only back sets result 1.
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
            } else if ("1041".equals(jo.getString("code"))) {
                Util.toast("钱包金额不足！");
            } else {
                Util.toast("提现失败");
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    private void checkData() {
        // Checks run in order and stop at the first failure, which shows a toast and focuses that
        // field. For example, matching accounts with a blank name put focus on the name field.
        if (mButtonOne.isSelected() || mButtonSecond.isSelected() || mButtonThird.isSelected()) {
            if (Util.isBlank(mAccount.getText().toString().trim())) {
                Util.toast("请输入支付宝帐号");
                mAccount.requestFocus();
            } else if (!mAccount.getText().toString().trim().equals(mAccountAgain.getText().toString().trim())) {
                mAccountAgain.requestFocus();
                Util.toast("两次输入的支付宝帐号不统一");
            } else if (Util.isBlank(mName.getText().toString().trim())) {
                mName.requestFocus();
                Util.toast("请输入您的真实姓名");
            } else {
                sendRequest();
            }
        } else {
            Util.toast("请选择提现金额");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Result code 1 is returned only on back, and MoreWallectActivity does not read
                // it.
                setResult(1);
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.btn_one:
                // Selecting one amount clears the other two, so at most one stays selected.
                mButtonOne.setSelected(true);
                mButtonSecond.setSelected(false);
                mButtonThird.setSelected(false);
                break;
            case R.id.btn_second:
                mButtonSecond.setSelected(true);
                mButtonOne.setSelected(false);
                mButtonThird.setSelected(false);
                break;
            case R.id.btn_third:
                mButtonThird.setSelected(true);
                mButtonOne.setSelected(false);
                mButtonSecond.setSelected(false);
                break;
            case R.id.btn_finish:
                checkData();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts an analytics page visit that onPause ends, and counts each resume as an event.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
