/*
 * Runs the account-security screen, where the user opens password change, binds or unbinds a QQ or
 * WeChat account, and unbinds the current child's device. mType records which platform the last
 * tap chose ("0" for QQ, "1" for WeChat), and doUnBind, doQQLogin, doBind and the success
 * callbacks all read it later. A tap therefore has to set it before any request is built. Binding
 * goes through ShareSDK: showUser leads to onComplete, which keeps the profile fields and user id
 * in fields and posts a query. On code "1035" it sends MSG_QQ_NOT_BOUND through UIHandler, so
 * handleMessage calls saveData. Unbinding goes through unBindDialog, whose callback runs unBound
 * for position 1 and fetchData2 for position 2.
 */
package com.norneren.client.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.ChangPasswordActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ShareSDK listener, UIHandler callback and click listener, so platform
 * results and button taps all read and write the same instance fields.
 */
public class MoreSecurityActivity extends Activity implements PlatformActionListener, Handler.Callback, View.OnClickListener {
    private static final String TAG = MoreSecurityActivity.class.getSimpleName();

    private TextView mTitle, mQQ, mWeChat, mMinXinLoc;

    private DeleteDialog unBindDialog; // 解绑提示

    /**
     * These are the what values passed to UIHandler.sendEmptyMessage and switched on in
     * handleMessage.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_QQ_NOT_BOUND = 6;

    /**
     * Starts as "1" (WeChat) and is overwritten by every QQ or WeChat tap in onClick, so it always
     * names the platform of the latest tap.
     */
    private String mType = "1";
    /**
     * These four are filled in onComplete and read later by doBind, because saveData runs in a
     * separate message turn after the query answers.
     */
    private String userid;
    private String username;
    private String address;
    private String photourl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_security);
        // ShareSDK is initialised here, before onClick can call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);

        // initView must run before initData, which sets text on mQQ and mWeChat and would hit null
        // views otherwise.
        initView();
        initDialog();
        initData();

    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mQQ = (TextView) findViewById(R.id.tv_more_qq_unbound);
        mWeChat = (TextView) findViewById(R.id.tv_more_wechat_unbound);
        mMinXinLoc = (TextView) findViewById(R.id.tv_more_unbind_devices);
        mTitle.setText(getString(R.string.more_my_security));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_more_change_pwd).setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mWeChat.setOnClickListener(this);
        mMinXinLoc.setOnClickListener(this);

    }

    /**
     * One dialog serves both unbind actions. The position given to showDeleteDialog comes back to
     * deleteCallback and picks the request.
     */
    private void initDialog() {
        unBindDialog = new DeleteDialog(this);
        unBindDialog
                .showOneButtonSetText(getResources().getString(R.string.remove_binding),getResources().getString(R.string.are_you_sure_you_want_to_remove_the_binding));
        unBindDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                switch (position) {
                    case 1:
                        unBound();
                        break;
                    case 2:
                        // onClick only opens position 2 after it has checked that a current child
                        // exists and that its uuid is non-empty.
                        fetchData2(LemiApp.getInstance().getCurChild().getUuid());// 解除与智能表的绑定
                        break;

                    default:
                        break;
                }

            }
        });
    }

	/**
	 * A null or empty stored id counts as unbound, so the row shows the bind label; any other
	 * value shows the release label.
	 */
	private void initData(){
		if(TextUtils.isEmpty(LemiApp.getInstance().getQquesrid())){
			mQQ.setText(getResources().getString(R.string.bind_phone_number_with_QQ));
		}else{
			mQQ.setText(getResources().getString(R.string.release_QQ_and_cell_phone_binding));
		}
		if(TextUtils.isEmpty(LemiApp.getInstance().getWeixinuserid())){
			mWeChat.setText(getResources().getString(R.string.bind_phone_number_with_WeChat));
		}else{
			mWeChat.setText(getResources().getString(R.string.release_from_WeChat_and_mobile_phone_binding));
		}
	}


    /**
     * 解绑智能表
     *
     * @param uuid
     */
    public void fetchData2(String uuid) {
        // The body comes from doQuery, which needs a non-null current child for its tid.
        JSONObject jsonObj2 = doQuery(uuid).getJsonObject();
        LogUtil.d(TAG, jsonObj2.toString());

        Util.showProgress(this, getResources().getString(R.string.being_tied_up), false);
        MyRequest.requestPost("http://www.service.example/jsonclient", jsonObj2, "115", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, result.toString());
                try {
                    // Only code "0" counts as success. It clears the child's uuid, so a later tap
                    // on the unbind row shows the not-bound toast instead of the dialog. If "code"
                    // is missing, getString throws, and the catch only prints the trace; the
                    // progress is already hidden at that point.
                    if (result.getString("code").equals("1011")) {
                        Util.toast(getResources().getString(R.string.bind_failure));
                    } else if (result.getString("code").equals("0")) {
                        Util.toast(getResources().getString(R.string.tie_success));
                        LemiApp.getInstance().getCurChild().setUuid("");
                    } else {
                        Util.toast(getResources().getString(R.string.bind_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                Util.hideProgress();
                Util.toast(getString(R.string.bind_failed));
                LogUtil.d(TAG, volleyError);
            }

        });
    }

    /**
     * The query sends cmd "115" with action "3", the global cid, the current child's tid and the
     * given uuid.
     */
    private JsonRequest doQuery(String uuid) {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "115");
        request.put("action", "3");
        request.put("cid", LemiApp.getInstance().getCid());
        request.put("tid", LemiApp.getInstance().getCurChild().getTid());
        request.put("uuid", uuid);
        return request;
    }

    /**
     * 解除绑定
     */
    private void unBound() {
        // The body is built from doUnBind, so it uses whatever mType the opening tap left.
        JSONObject jsonObj7 = doUnBind().getJsonObject();
        LogUtil.d(TAG, jsonObj7.toString());
        Util.showProgress(this, getResources().getString(R.string.is_being_performed_to_remove_the_binding_operation), true);

        MyRequest.requestPost("http://www.service.example/jsonclient", jsonObj7, "81", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                LogUtil.d(TAG, result.toString());
                // A response with no "code" key counts as success; only a present code other than
                // "0" fails. For example, {} and {"code":"0"} both clear the binding, while
                // {"code":"7"} shows the failure toast.
                if (result.has("code") && !"0".equals(result.optString("code"))) {
                    Util.toast(getResources().getString(R.string.bind_failure));
                    return;
                }
                Util.toast(getResources().getString(R.string.tie_success));
                // mType decides which stored id is cleared and which label is reset. For example,
                // after a WeChat tap ("1"), the WeChat id becomes null and its row returns to the
                // bind label.
                if (mType.equals("1")) {
                    LemiApp.getInstance().setWeixinuserid(null);
                    mWeChat.setText(getResources().getString(R.string.bind_phone_number_with_WeChat));
                } else {
                    LemiApp.getInstance().setQquesrid(null);
                    mQQ.setText(getResources().getString(R.string.bind_phone_number_with_QQ));
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.bind_failure));
                LogUtil.d(TAG, volleyError);
            }

        });
    }

    /**
     * The userid field takes the stored WeChat id when mType is "1" and the stored QQ id
     * otherwise, and type repeats mType.
     */
    private JsonRequest doUnBind() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "81");
        request.put("action", "3");
        request.put("tid", "0");
        request.put("cid", LemiApp.getInstance().getCid());
        if (mType.equals("1")) {
            request.put("userid", LemiApp.getInstance().getWeixinuserid());
        } else {
            request.put("userid", LemiApp.getInstance().getQquesrid());
        }
        request.put("type", mType);
        return request;
    }

    @Override
    public void onCancel(Platform arg0, int action) {
        // Only cancellations of the user-info action are reported; UIHandler hands the message to
        // handleMessage.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, MoreSecurityActivity.this);
        }
    }

    @Override
    public void onError(Platform arg0, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, MoreSecurityActivity.this);
        }
        t.printStackTrace();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Log.d(TAG, res.toString());
        // These values are read from res for every action, before the action check, and a missing
        // key leaves the field null.
        username = (String) res.get("nickname");// 昵称
        address = (String) res.get("city");// 地址
        photourl = (String) res.get("figureurl_qq_1");// 头像
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb db = platform.getDb();// 获取出来的数据
            // The id is kept in a field because saveData runs later from handleMessage, and both
            // doBind and the success path read it there.
            userid = db.getUserId();
            JSONObject json = doQQLogin(db.getUserId()).getJsonObject();
            MyRequest.requestPost("http://www.service.example/jsonclient", json, "81", new VolleyInterface() {
                @Override
                public void onMySuccess(JSONObject response) {
                    // Only code "1035" leads on to binding. Any other code, or no code at all,
                    // ends the flow without feedback.
                    if (response.has("code")) {
                        try {
                            if (((String) response.get("code")).equals("1035")) {
                                UIHandler.sendEmptyMessage(MSG_QQ_NOT_BOUND, MoreSecurityActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onMyError(VolleyError volleyError) {
                    Util.toast(volleyError.toString());
                    LogUtil.d(TAG, volleyError.toString());
                }
            });

        }
    }

    /**
     * The query uses action "1" with cid "0". The type field is added only for WeChat (mType "1"),
     * so a QQ query carries no type.
     */
    private JsonRequest doQQLogin(String userId) {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "81");
        request.put("action", "1");
        request.put("tid", "0");
        request.put("cid", "0");
        request.put("userid", userId);
        if (mType.equals("1")) {
            request.put("type", mType);
        }
        return request;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, getResources().getString(R.string.authorized_to_cancel), Toast.LENGTH_SHORT).show();
            }
            break;

            case MSG_AUTH_ERROR: {
                Toast.makeText(this, getResources().getString(R.string.failed_to_transfer_authorization), Toast.LENGTH_SHORT).show();
            }
            break;

            case MSG_QQ_NOT_BOUND: {
                saveData();
            }
            break;

        }
        return false;
    }

    private void saveData() {
        // The body comes from doBind, which reads the fields filled in onComplete, so this is only
        // valid after that callback.
        Util.showProgress(this, getResources().getString(R.string.binding_operations_are_being_performed), true);
        JSONObject jsonObj = doBind().getJsonObject();

        LogUtil.d(TAG, jsonObj.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", jsonObj, "81", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                Util.hideProgress();
                // A response with no "code" key counts as success, the same rule unBound uses.
                if (result.has("code") && !"0".equals(result.optString("code"))) {
                    Util.toast(getResources().getString(R.string.bind_failed));
                    return;
                }
                Util.toast(getResources().getString(R.string.bind_successfully));
                // Storing userid here makes the next tap on the same row open the unbind dialog
                // instead of starting ShareSDK authorization.
                if (mType.equals("1")) {
                    LemiApp.getInstance().setWeixinuserid(userid);
                    mWeChat.setText(getResources().getString(R.string.release_from_WeChat_and_mobile_phone_binding));
                } else {
                    LemiApp.getInstance().setQquesrid(userid);
                    mQQ.setText(getResources().getString(R.string.release_QQ_and_cell_phone_binding));
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.bind_failed));
                LogUtil.d(TAG, volleyError);
            }

        });
    }

    /**
     * 绑定QQ和微信
     */
    public JsonRequest doBind() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "81");
        request.put("action", "2");
        request.put("tid", "0");
        request.put("cid", "0");

        // The mobile field carries the global cid, while the cid field itself is sent as "0".
        request.put("mobile", LemiApp.getInstance().getCid());
        request.put("address", address);
        request.put("photourl", photourl);
        request.put("username", username);
        request.put("userid", userid);
        // As in doQQLogin, type is present only for WeChat.
        if (mType.equals("1")) {
            request.put("type", mType);
        }
        return request;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_more_change_pwd:
                Intent intent = new Intent(this, ChangPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more_unbind_devices:
                // With no current child, the tap does nothing at all; with a child but an empty
                // uuid, only a toast is shown.
                if (LemiApp.getInstance().getCurChild() != null) {
                    String uuid = LemiApp.getInstance().getCurChild().getUuid();
                    if (!TextUtils.isEmpty(uuid)) {
                        unBindDialog.showDeleteDialog(2);
                    } else {
                        Util.toast(getResources().getString(R.string.you_haven_been_bound_to_the_guardian_of_the_meter));
                    }
                }
                break;
            case R.id.tv_more_qq_unbound:
                // mType is set before either branch, so the unbind dialog callback and the
                // ShareSDK callbacks both see QQ.
                mType = "0";
                if (Util.isBlank(LemiApp.getInstance().getQquesrid())) {
                    Platform qqPlatform = ShareSDK.getPlatform(this, QQ.NAME);
                    qqPlatform.setPlatformActionListener(this);
                    // showUser(null) asks ShareSDK for the signed-in user's profile, and the
                    // result comes back to onComplete, onError or onCancel on this instance.
                    qqPlatform.showUser(null);
                    qqPlatform.removeAccount(true);
                } else {
                    unBindDialog.showDeleteDialog(1);// 确认删除弹窗
                }
                break;
            case R.id.tv_more_wechat_unbound:
                // This mirrors the QQ case with mType "1" and the stored WeChat id.
                mType = "1";
                if (Util.isBlank(LemiApp.getInstance().getWeixinuserid())) {
                    // 微信
                    Platform wxPlatform = ShareSDK.getPlatform(this, Wechat.NAME);
                    wxPlatform.setPlatformActionListener(this);
                    wxPlatform.showUser(null);
                    wxPlatform.removeAccount(true);
                } else {
                    unBindDialog.showDeleteDialog(1);// 确认删除弹窗
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These page statistics pair with onPageEnd and onPause in onPause; the page name is the
        // version prefix followed by TAG.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG); // 统计页面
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
