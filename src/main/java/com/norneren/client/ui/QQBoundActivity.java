/*
 * Binds a phone number to an account that arrived through a third-party sign-in, then logs the
 * user in. The sign-in profile comes from the launching intent. The get-code button sends a
 * locally generated SMS code and starts a 60-second countdown, and the bind button checks the
 * typed code before posting the bind request. A successful reply is cached, its token is stored,
 * and RongIM is connected; only after that does the home screen open. Timer and network callbacks
 * never touch views directly but post messages to myhandler, which does all UI work on the main
 * thread.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @ClassName: QQBoundActivity 
 * @Description:绑定手机号
 */

public class QQBoundActivity extends LemiActivity implements OnClickListener {
    private static final String TAG = QQBoundActivity.class.getSimpleName();
    private EditText mMobile, mCode;
    private TextView mTitle;
    private Button btn_getCode;
    private String address, username, photourl, userid,type;
    private String mobile, authCode;
    private String mytoken;
    private static int LOGIN_SUCCESS = 2;
    private int time = 60;
    private Timer mTimer;
    /**
     * Message codes handled by myhandler; the two countdown codes come from the timer thread, the
     * login codes from network and RongIM callbacks.
     */
    private final int GET_MSG_UPDATE_TIME_CODE = 0x1001;
    private final int WAIT_TIME_END_CODE = 0x1002;
    private final int WHAT_LOGIN_SUCC = 11;
    private final int WHAT_LOGIN_FAILED = 22;
    private final int WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR = 23;
    private final int WHAT_LOGIN_RONG_IM = 24;

    @SuppressLint("HandlerLeak")
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_LOGIN_SUCC:
                    hideProgress();
                    // The home screen starts only after both the bind request and the RongIM
                    // connection have succeeded, because this message is sent only from the
                    // connect onSuccess callback.
                    getApp().setCid(mobile);
                    Intent gotohome = new Intent(QQBoundActivity.this,
                            LeMeClientActivity.class);
                    startActivityByIntent(gotohome);
                    finish();
                    break;
                case WHAT_LOGIN_FAILED:
                    hideProgress();
                    Util.showToast(QQBoundActivity.this, "登陆失败");
                    break;
                case WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR:
                    hideProgress();
                    Util.showToast(QQBoundActivity.this, "账号或密码错误");
                    break;
                case WHAT_LOGIN_RONG_IM:

                    // The token is stored twice, under a per-mobile key and under a shared key,
                    // before connecting. The progress dialog shown here is hidden by the success
                    // or failure message that loginRongIM posts.
                    getApp().setSharedPreferencesValues(mobile+"-token", mytoken);
                    getApp().setSharedPreferencesValues("IM_TOKEN", mytoken);
                    showProgress(QQBoundActivity.this, "正在安全验证...");
                    loginRongIM(mytoken);
                    break;

                case GET_MSG_UPDATE_TIME_CODE:
                    btn_getCode.setText(time + "秒后再次获取");
                    break;
                case WAIT_TIME_END_CODE:
                    getSmsClearTimerByhandler();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Called when the countdown reaches zero. It stops the timer, re-enables the button and resets
     * time to 60, so the next tap starts a full countdown again.
     */
    private void getSmsClearTimerByhandler() {
        mTimer.cancel();
        mTimer = null;
        btn_getCode.setText("获取验证码");
        btn_getCode.setEnabled(true);
        time = 60;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_phone_bound);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mMobile = (EditText) findViewById(R.id.chang_code);
        mCode = (EditText) findViewById(R.id.chang_new);
        btn_getCode = (Button) findViewById(R.id.btn_getCode);
        findViewById(R.id.login_bound).setOnClickListener(this);
        findViewById(R.id.btn_getCode).setOnClickListener(this);
        setBackEvent();
        mTitle.setText("绑定手机号");
        initContent();
    }
    /**
     * Stops the countdown and drops queued messages so that no timer tick or late network reply
     * updates views or starts an activity after the screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (null != mTimer)
            mTimer.cancel();
        if (null != myhandler)
            myhandler.removeCallbacksAndMessages(null);

    }
    /**
     * Reads the third-party profile: address, username, photourl, userid and type. doBind sends
     * these, and saveData uses type and userid after a successful bind.
     */
    private void initContent() {
        Intent intent = getIntent();
        address = intent.getStringExtra("address");
        username = intent.getStringExtra("username");
        photourl = intent.getStringExtra("photourl");
        userid = intent.getStringExtra("userid");
        type=intent.getStringExtra("type");
    }

    /**
     * Builds the cmd 111 SMS request. Both cid and mobile get the same trimmed phone text, and
     * content carries the message with the generated code.
     */
    private JsonRequest doQuery(String content) {
        JsonRequest rq = new JsonRequest();
        rq.put("cmd", "111");
        rq.put("action", "1");
        rq.put("tid", "0");
        rq.put("cid", mMobile.getText().toString().trim());
        rq.put("mobile", mMobile.getText().toString().trim());
        rq.put("content", content);
        return rq;
    }

    /**
     * The checks run in order and stop at the first failure: code present, code equal to the last
     * generated authCode (which must have at least 6 characters), valid mobile, then network. If
     * no code was ever requested, authCode is null and the input is rejected as wrong.
     */
    private void boundPhone() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCode.getWindowToken(), 0);// 强制隐藏键盘

        String code = mCode.getText().toString().trim();
        mobile = mMobile.getText().toString();
        if (null == code || code.length() == 0) {
            Util.toast("请输入验证码");
        } else if (authCode == null || !authCode.equals(code)
                || authCode.length() < 6) {
            Util.toast("验证码不正确");
        } else if (!Util.isMobile(mobile)) {
            Util.toast("请输入正确的手机号！");
        } else
            if (checkNetState()) {
                saveData();
            }
    }

    /**
     * Posts the bind request under cmd 81. On success it records userid as the WeChat id when type
     * is "1" and as the QQ id otherwise, then passes the reply text to doResult.
     */
    private void saveData() {
        showProgress(true);
        JSONObject jo = doBind().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        MyRequest.requestPost("http://api.example/jsonclient", jo, "81",
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(JSONObject jsonobject) {
                        LogUtil.d(TAG, jsonobject.toString());
                        showProgress(false);
                        if(type.equals("1")){
                            getApp().setWeixinuserid(userid);//微信
                        } else {
                            getApp().setQquesrid(userid);//QQ
                        }

                        doResult(jsonobject.toString());
                    }

                    @Override
                    public void onMyError(VolleyError ve) {
                        showProgress(false);
                        Util.toast("绑定失败");
                        LogUtil.d(TAG, ve);
                    }
                });
    }

    /**
     * The type field is added only for "1", so other sign-ins send no type at all.
     */
    public JsonRequest doBind() {
        JsonRequest rq = new JsonRequest();
        rq.put("cmd", "81");
        rq.put("action", "2");
        rq.put("tid", "0");
        rq.put("cid", "0");
        rq.put("mobile", mMobile.getText().toString().trim());
        rq.put("address", address);
        rq.put("photourl", photourl);
        rq.put("username", username);
        rq.put("userid", userid);
        if(type.equals("1"))//1为微信登录
        {
            rq.put("type",type);
        }
        return rq;
    }

    /**
     * Parses the reply and picks one handler message from its code. "1002" reports a bad account
     * or password. "0" or "1006" caches the login and needs a non-empty token to go on to RongIM.
     * Any other code, or a reply with no token, reports failure.
     */
    private void doResult(String result)// 请求登陆结果
    {
        try {
            // A parse error, or a missing code key in the getString calls, falls into the catch
            // block below. That block closes the connection and reports failure.
            JSONObject rec = new JSONObject(result);
            if (null != result && result.length() >= 2) {
                if ("1002".equals(rec.getString("code"))) {
                    myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED_NAME_AND_MM_ERROR);
                } else if ("0".equals(rec.getString("code"))
                        || "1006".equals(rec.getString("code"))) {
                    if (rec.has("uuid"))
                        getApp().setSharedPreferencesValues(
                                "LOGIN_UUID", "");
                    LoginCache lc = new LoginCache();
                    // The raw reply is cached under the typed mobile, and the app's user, cid and
                    // login data are set up before the IM connection is tried.
                    lc.saveLogin(mobile, result);
                    LemiApp.getInstance().setMy(new MyBean(rec));
                    LemiApp.getInstance().setCid(mobile);
                    LemiApp.getInstance().requestLoginData(result);

                    mytoken = rec.optString("token");

                    if (!TextUtils.isEmpty(mytoken)) {
                        if (rec.has("body")) {
                            // Collects distinct non-empty classid values other than "0" from the
                            // body array. For example, body
                            // [{classid:"5"},{classid:"0"},{classid:"5"},{classid:"7"}] gives tags
                            // [5,7], and setClassids is skipped when the list stays empty.
                            List<String> tags = new ArrayList<String>();
                            JSONArray group = new JSONArray(
                                    rec.optString("body"));
                            for (int i = 0; i < group.length(); i++) {
                                JSONObject jo = group.getJSONObject(i);
                                String classidString = jo
                                        .optString("classid");
                                if (!TextUtils.isEmpty(classidString) && !classidString.equals("0")) {
                                    boolean flag = false;
                                    for (int j = 0; j < tags.size(); j++) {
                                        if (classidString.equals(tags.get(j)))
                                            flag = true;
                                    }
                                    if (!flag)
                                        tags.add(classidString);
                                }
                            }
                            if (tags.size() > 0)
                                LemiApp.getInstance().setClassids(tags);
                        }

                        myhandler.sendEmptyMessage(WHAT_LOGIN_RONG_IM);
                    } else {
                        myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
                    }
                } else {
                    myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
                }
            } else {
                myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
            }

        } catch (Exception e) {

            LemiApp.getInstance().getMc().closeConnection();
            myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
            LogUtil.d(TAG, e);
        }
    }

    /**
     * Every RongIM outcome is turned into a handler message: success goes on to the home screen,
     * while an error code, a rejected token or an exception thrown during connect all post
     * WHAT_LOGIN_FAILED.
     */
    private void loginRongIM(String token) {
        LogUtil.d(TAG, "login RongIM");
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    LogUtil.d(TAG, "onsuccess userid=" + userId);
                    // The extra RongCloudEvent listeners are set only after the connection is
                    // confirmed.
                    RongCloudEvent.getInstance().setOtherListener();
                    myhandler.sendEmptyMessage(WHAT_LOGIN_SUCC);
                }

                @Override
                public void onError(RongIMClient.ErrorCode arg0) {
                    myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
                    LogUtil.d(TAG, "rim connect errorcode=" + arg0);
                }

                @Override
                public void onTokenIncorrect() {
                    myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
                    LogUtil.d(TAG, "token error");
                }
            });
        } catch (Exception e) {
            myhandler.sendEmptyMessage(WHAT_LOGIN_FAILED);
            LogUtil.d(TAG, e);
        }

    }

    /**
     * Needs exactly 11 characters before it disables the button and starts the countdown. The
     * timer fires at once and then every 1000 ms, and the code request is sent right after.
     */
    private void satartWaitReceiveMSG() {
        String mobile = mMobile.getText().toString().trim();
        if (null != mobile && mobile.length() == 11) {
            btn_getCode.setText(time + "秒后再次获取");
            btn_getCode.setEnabled(false);
            mTimer = new Timer();
            mTimer.schedule(new GetRegisterMsgTask(), 0, 1000);
            doSendTask();
        } else {
            showToast(getBaseContext(), "请输入正确手机号码");
        }

    }

    private void doSendTask() {
        if (mMobile.getText().toString().trim().equals(""))
            Util.toast("请输入手机号码");
        else {
            // A fresh code replaces any earlier one, so only the code from the latest request
            // passes the check in boundPhone.
            authCode = Util.getAuthCode();
            String content = String.format("验证码:%s", authCode);

            JSONObject jo = doQuery(content).getJsonObject();
            LogUtil.d(TAG, jo.toString());
            MyRequest.requestPost("http://api.example/jsonclient", jo,
                    "111", new VolleyInterface() {

                        @Override
                        public void onMySuccess(JSONObject jsonobject) {
                            // These toasts only report the send result; the countdown keeps
                            // running either way.
                            Util.toast("短信验证码发送成功");
                        }

                        @Override
                        public void onMyError(VolleyError ve) {
                            Util.toast("短信验证码发送失败");
                        }
                    });
        }

    }

    /**
     * Routes the two clickable views: the code button starts the countdown and SMS, and the bind
     * button runs validation and binding.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_getCode:
                satartWaitReceiveMSG();
                break;
            case R.id.login_bound:
                boundPhone();
                break;
            default:
                break;
        }
    }

    // 60s倒计时
    private class GetRegisterMsgTask extends TimerTask {

        @Override
        public void run() {
            if (time > 0) {
                time--;
                myhandler.sendEmptyMessage(GET_MSG_UPDATE_TIME_CODE);
            } else {
                myhandler.sendEmptyMessage(WAIT_TIME_END_CODE);
            }
        }
    }

    /**
     * Page tracking here is paired with onPageEnd in onPause. It uses the same key, mxVersion plus
     * TAG, which is also sent as an event.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
