/*
 * Lets a user reset a forgotten password by phone number: a code from Util.getAuthCode() is sent
 * by SMS through the server, typed back in, and then the new password is posted. Clicking the
 * get-code button validates the number, starts a one-second Timer countdown and sends the SMS
 * request. The timer thread and the SMS reply only post message codes to myhandler, which updates
 * the buttons on the main thread. The shared fields time, mTimer and authCode carry the countdown
 * and the expected code between these steps. On success the activity finishes with result code 100
 * and mobile and password extras.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private final String TAG = "ForgetPasswordActivity";
    private RelativeLayout parentframe;
    private EditText verification_code_et;
    private EditText et_mobile;
    private EditText et_password;
    private Button btn_getCode;
    private TextView find_pasword_buton;
    /**
     * Seconds left on the resend countdown. It is decremented on the Timer thread, read by
     * myhandler when redrawing the button, and set back to 60 only in getSmsClearTimerByhandler.
     */
    private int time = 60;
    private Timer mTimer;
    private ImageView back;
    private TextView mTitle;
    /**
     * Code embedded in the last SMS request. findPassword compares the typed code against it, so
     * it stays null until the get-code button has been used, and every new request replaces it.
     */
    private String authCode;
    /**
     * Message what-values posted to myhandler: countdown tick, countdown end or server refusal,
     * and SMS accepted.
     */
    private final int GET_MSG_UPDATE_TIME_CODE = 0x1001;
    private final int WAIT_TIME_END_CODE = 0x1002;
    private final int GET_SMS_SUCCESS_CODE = 0x1003;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forgetpassword);
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer and dropping queued messages keeps pending ticks from reaching the
        // views of a destroyed activity.
        if(mTimer != null){
            mTimer.cancel();
        }
        if(myhandler != null){
            myhandler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {
        verification_code_et = (EditText) findViewById(R.id.verification_code_et);
        btn_getCode = (Button) findViewById(R.id.btn_getCode);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        parentframe = (RelativeLayout) findViewById(R.id.parentframe);
        et_password = (EditText) findViewById(R.id.et_password);
        find_pasword_buton = (TextView) findViewById(R.id.find_pasword_buton);
        find_pasword_buton.setClickable(false);
        back = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(getResources().getString(R.string.find_password));
    }

    private void setListener() {
        btn_getCode.setOnClickListener(this);
        parentframe.setOnClickListener(this);
        find_pasword_buton.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // parentframe is registered with this listener too but has no case here, so taps on the
        // background do nothing.
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.btn_getCode:
                satartWaitReceiveMSG();
                break;
            case R.id.find_pasword_buton:
                findPassword();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen's result code 100 is passed on: its password extra and the number
        // currently typed here are returned with the same code, and this screen closes. Other
        // result codes are ignored.
        if (resultCode == 100) {
            Intent i = new Intent();
            i.putExtra("password", data.getStringExtra("password"));
            i.putExtra("mobile", et_mobile.getText().toString().trim());
            this.setResult(100, i);
            this.finish();
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.forgot);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.forgot);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.forgot);
        MobclickAgent.onPause(this);
    }

    /**
     * Needs exactly 11 characters after trimming; otherwise only a toast is shown. The button is
     * disabled before the timer starts, so a second tap cannot start a second timer while one is
     * running.
     */
    private void satartWaitReceiveMSG() {
        String mobile = et_mobile.getText().toString().trim();
        if(mobile == null || mobile.length() != 11){
            Util.showToast(this,getResources().getString(R.string
                    .please_enter_the_correct_phone_number));
            return;
        }
        verification_code_et.requestFocus();
        btn_getCode.setText(time + getResources()
                .getString(R.string.seconds_after_the_acquisition));
        btn_getCode.setEnabled(false);
        mTimer = new Timer();
        // Delay 0 and period 1000 ms mean the first tick runs at once and turns 60 into 59, so the
        // label shows 59 almost immediately. The tick after time reaches 0, about 60 s later,
        // posts WAIT_TIME_END_CODE.
        mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);
        doSendTask(mobile);
    }

    // Counts down once per second and tells the handler to refresh or reset the button
    private class GetRegisterMsgTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it never touches views; it only changes time and
            // posts a message that myhandler handles on the main thread.
            if (time > 0) {
                time--;
                myhandler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
            } else {
                myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
            }
        }
    }

    private void doSendTask(String phone) {
        // A fresh code is generated for every request, so only the code from the most recent SMS
        // will match in findPassword.
        authCode = Util.getAuthCode();
        // The SMS text is built here on the client and sent in the content field of the request.
        String content = String.format("验证码:%s", authCode);
        JsonRequest req = doQuery(content, phone);
        JSONObject request = req.getJsonObject();
        // A reply goes to parserGetSMSResponseJson. A transport error only shows a toast and
        // leaves the countdown running until it ends on its own.
        MyRequest.requestPost("http://api.example/jsonclient",request,TAG,new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(result.toString());
                parserGetSMSResponseJson(result);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(getResources().getString(R.string
                        .SMS_verification_code_sent_failed));
            }
        });
    }

    /**
     * The number is put in both cid and mobile, alongside fixed cmd, action, tid and type values.
     */
    private JsonRequest doQuery(String content,String phone) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "111");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", phone);
        req.put("type", "1");
        req.put("mobile", phone);
        req.put("content", content);
        return req;
    }

    private void parserGetSMSResponseJson(JSONObject response){
        try {
            String code = response.getString("code");
            String showMsg;
            // Code 1014 shows the not-registered message and ends the countdown at once,
            // re-enabling the get-code button. Any other code, including unexpected ones, counts
            // as sent and activates the reset button. A reply without a code throws JSONException,
            // which is only printed, so no toast appears.
            if("1014".equals(code)){
                showMsg = getResources().getString(R.string
                        .phone_number_is_not_registered_can_not_find_the_password);
                myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
            }else{
                showMsg = getResources().getString(R.string
                        .SMS_verification_code_sent_successfully_please_check);
                myhandler.sendEmptyMessage(GET_SMS_SUCCESS_CODE);
            }
            Util.toast(showMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread. Every
     * view change driven by the timer or by the SMS reply goes through here.
     */
    Handler myhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_MSG_UPDATE_TIME_CODE:{
                    btn_getCode.setText(time + getResources()
                            .getString(R.string.seconds_after_the_acquisition));
                    break;
                }
                case WAIT_TIME_END_CODE:{
                    getSmsClearTimerByhandler();
                    break;
                }
                case GET_SMS_SUCCESS_CODE:{
                    getSmsSuccessByhandler();
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };

    /**
     * Cancels and forgets the timer, restores and re-enables the button, and resets time to 60 so
     * the next request counts down a full minute. Reached both at the natural end of the countdown
     * and on the 1014 reply.
     */
    private void getSmsClearTimerByhandler() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        btn_getCode.setText(getResources().getString(R.string.get_identifying_code));
        btn_getCode.setEnabled(true);
        time = 60;
    }

    /**
     * Gives the reset button its active colours and makes it clickable once the server has
     * accepted an SMS request.
     */
    private void getSmsSuccessByhandler() {
        find_pasword_buton.setClickable(true);
        find_pasword_buton.setBackgroundColor(getResources().getColor(R.color.red_light));
        find_pasword_buton.setTextColor(getResources().getColor(R.color.common_white));
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: code of exactly 6
     * characters, code equal to authCode, password of at least 6 characters, number of exactly 11
     * characters. For example, typing 123456 before any SMS was requested fails the second check,
     * because authCode is still null.
     */
    private void findPassword() {
        String code = verification_code_et.getText().toString().trim();
        if (code == null || code.length() != 6) {
            Util.showToast(this, getResources()
                    .getString(R.string.verification_code_is_empty_or_less_than_six));
            return;
        }
        if(authCode == null || !authCode.equals(code)){
            Util.showToast(this, getResources().getString(R.string.verification_code_is_not_correct));
            return;
        }
        String password = et_password.getText().toString().trim();
        if (password == null || password.length() < 6) {
            Util.showToast(this, getResources()
                    .getString(R.string.please_enter_password_with_a_minimum_of_six_digits));
            return;
        }
        String mobile = et_mobile.getText().toString().trim();
        if(mobile == null || mobile.length() != 11){
            Util.showToast(this,getResources().getString(R.string
                    .please_enter_the_correct_phone_number));
            return;
        }
        findPasswordReqeust(password, mobile);
    }

    /**
     * Both arguments are final so the callback can hand them to findPasswordSuccess. An error only
     * shows a toast, and the screen stays open.
     */
    private void findPasswordReqeust(final String password, final String mobile) {
        JsonRequest req = getFindPasswordJson(password, mobile);
        JSONObject request = req.getJsonObject();
        MyRequest.requestPost("http://api.example/jsonclient",request,TAG,new VolleyInterface(){

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.i(result.toString());
                findPasswordSuccess(result,mobile,password);
            }

            @Override
            public void onMyError(VolleyError error) {
               Util.toast(getResources().getString(R.string.register_failure));
            }
        });

    }

    private void findPasswordSuccess(JSONObject response, String mobile, String newPassword) {
        try {
            String code = response.getString("code");
            // Only code 0 counts as success; any other code shows the failure toast and leaves the
            // form as it is.
            if("0".equals(code)){
                setPwdSuccess(mobile, newPassword);
            }else{
                Util.showToast(getApplicationContext(),
                        getResources().getString(R.string.password_settings_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same result code 100 and extras as the forwarding path in onActivityResult, so
     * the caller gets one format either way.
     */
    private void setPwdSuccess(String phone, String newPassword) {
        Util.showToast(getApplicationContext(), getResources()
                .getString(R.string.password_set_successfully));
        Intent i = new Intent();
        i.putExtra("password", newPassword);
        i.putExtra("mobile", phone);
        this.setResult(100, i);
        this.finish();
    }

    /**
     * Carries only the number (as cid) and the new password. The typed code is checked only in
     * findPassword and is not part of this request.
     */
    private JsonRequest getFindPasswordJson(String newPassword,String mobile) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "8");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", mobile);
        req.put("newPwd", newPassword);
        return req;
    }
}
