/*
 * Shows the settings menu, which routes taps to the disclaimer, agreement, about and security
 * screens and to the offline map, and handles logout. Logout runs only after loginCancelDialog is
 * confirmed. loginOut then clears the stored cid and password, queues a logout task, cancels the
 * login notification and resets the global login state. It also closes the connection, finishes
 * every activity in the app's history map, starts the login screen and finishes itself. The
 * offline map opens only when external storage is mounted; otherwise a toast explains it.
 */
package com.norneren.client.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.ui.OfflineActivity;

import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.im.NotificationExtend;
import com.norneren.client.im.handle.LogoutHandle;
import com.norneren.client.service.LemiService;
import com.norneren.client.ui.AboutActivity;
import com.norneren.client.ui.AgreementActivity;
import com.norneren.client.ui.DisclaimerActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.NewLoginActivity;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多
 */
public class MoreSettingActivity extends Activity implements View.OnClickListener {
    private static String TAG = MoreSettingActivity.class.getSimpleName();
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private DeleteDialog loginCancelDialog;// 退出提示
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting);
        // The dialog is built before initView wires the click handlers, so the logout row never
        // finds loginCancelDialog null.
        initDialog();
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(getString(R.string.more_my_setting));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_more_my_login_out).setOnClickListener(this);
        findViewById(R.id.tv_more_my_disclaimer).setOnClickListener(this);
        findViewById(R.id.tv_more_my_service).setOnClickListener(this);
        findViewById(R.id.tv_more_my_security).setOnClickListener(this);
        findViewById(R.id.tv_more_about).setOnClickListener(this);
        findViewById(R.id.tv_more_map).setOnClickListener(this);
    }

    // 注销
    private void initDialog() {
        // The callback ignores position, so any confirmation from this dialog logs out.
        loginCancelDialog = new DeleteDialog(this);
        loginCancelDialog
                .showOneButtonSetText(getResources().getString(R.string.log_off),getResources().getString(R.string.are_you_sure_you_want_to_log_in));
        loginCancelDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {

            @Override
            public void deleteCallback(int position) {
                loginOut();
            }
        });
    }

    // 注销
    private void loginOut() {
        // The global cid and password are emptied before the logout task is queued.
        LemiApp.getInstance().setCid("");
        LemiApp.getInstance().setPassword("");
        LemiService.newTask(new LogoutHandle(LemiApp.getInstance()));
        NotificationExtend notfexetend = new NotificationExtend(LemiApp.getInstance().getApplicationContext(),
                LemiApp.getInstance());
        notfexetend.cancelNotification();// 取消登陆的通知消息
        // The static flags are reset and the current child is cleared, so the screens that open
        // after the next login start with no selected child.
        LemiApp.isLogin = false;
        LemiApp.isShowUpdate = false;
        LemiApp.getInstance().setCurChild(null);
        ImageLoader.getInstance().clearMemoryCache();
        // LOGIN_AUTO is stored as the string "false" in the app's shared preferences.
        LemiApp.getInstance().setSharedPreferencesValues("LOGIN_AUTO", "false");
        LemiApp.getInstance().getMc().closeConnection();
        // Every non-null activity in the history map is finished unless it is already finishing;
        // this activity is also finished explicitly below.
        for (String key : LemiApp.getInstance().getHistory().keySet()) {
            Activity value = LemiApp.getInstance().getHistory().get(key);
            if (value != null) {
                if (!value.isFinishing()) {
                    value.finish();
                }
            }
        }

        MobclickAgent.onProfileSignOff();// 退出注销用户
        Intent intent = new Intent(this, NewLoginActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing NewLoginActivity in the task is brought
        // forward and the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Returns true only when the state equals MEDIA_MOUNTED, so storage mounted read-only counts
     * as absent.
     */
    private boolean ExistSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    @Override
    public void onClick(View v) {
        // The intent stays null for back and logout, so only the navigation cases reach the
        // startActivity call below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_more_my_login_out:
                loginCancelDialog.show();
                break;
            case R.id.tv_more_my_disclaimer:
                intent = new Intent(this, DisclaimerActivity.class);
                break;
            case R.id.tv_more_my_service:
                intent = new Intent(this, AgreementActivity.class);
                break;
            case R.id.tv_more_my_security:
                intent = new Intent(this, MoreSecurityActivity.class);
                break;
            case R.id.tv_more_about:
                intent = new Intent(this, AboutActivity.class);
                break;

            case R.id.tv_more_map:
                if (ExistSDCard()) {
                    intent = new Intent(this, OfflineActivity.class);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.you_can_not_use_the_offline_map), Toast.LENGTH_SHORT)
                            .show();
                    // This return skips the startActivity call and the right-to-left animation,
                    // because no screen opens.
                    return;
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
