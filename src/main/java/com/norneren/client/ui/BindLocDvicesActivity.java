/*
 * Offers the ways to bind a location device to the current child, plus a link to the shop. Each
 * tap reads the current child from LemiApp and checks its uuid and imei. It then either shows a
 * message explaining why binding is refused or opens the matching binding screen for a result. A
 * result code of 5 from either binding screen is passed on to this screen's caller, and this
 * screen then closes as well.
 */
package com.norneren.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.ui.ShopActivity;

import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

/***
 * 定位设备页
 */
public class BindLocDvicesActivity extends Activity implements View.OnClickListener {
    private String TAG = BindLocDvicesActivity.class.getSimpleName();
    private TextView mTitle, mWayOne, mWayTwo, mBuy;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_loc_devices);
        initView();
        initClick();
        initData();
    }

    private void initClick() {
        mWayOne.setOnClickListener(this);
        mWayTwo.setOnClickListener(this);
        mBuy.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initData() {
        mTitle.setText(getResources().getString(R.string.more_my_card));
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mWayOne = (TextView) findViewById(R.id.tv_bind_one);
        mWayTwo = (TextView) findViewById(R.id.tv_bind_two);
        mBuy = (TextView) findViewById(R.id.tv_buy_devices);
        mBack = (ImageView) findViewById(R.id.back);
    }

    @Override
    public void onClick(View arg0) {
        // The current child is fetched again on each click and may be null, which both binding
        // paths check first.
        ChildBean childBean = LemiApp.getInstance().getCurChild();
        switch (arg0.getId()) {
            case R.id.back:
                finish();
                // Going back slides left to right, the reverse of the right-to-left transition
                // used when opening the other screens.
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            // The first binding path is refused only when both imei and uuid are non-empty; for
            // example, uuid "a" with an empty imei still opens BindMixinLocActivity with request
            // code 1.
            case R.id.tv_bind_one:
                if (childBean == null) {
                    Util.showToast(this, getResources().getString(R.string.please_choose_a_child));
                    break;
                } else {
                    String uuid = childBean.getUuid();
                    String imei = childBean.getImei();
                    if (imei != null && !imei.isEmpty() && uuid != null && !uuid.isEmpty()) {
                        Util.showToast(this, getResources().getString(R.string.student_card_and_smart_watches));
                        break;
                    } else {
                        Intent intent = new Intent(this, BindMixinLocActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }
                break;
            // The second path is refused when a uuid exists with no imei or an imei shorter than
            // 12 characters. It is also refused when an imei of 12 or more characters exists with
            // no uuid. For example, uuid "a" with a 15-character imei passes both checks and opens
            // DeputyActivity with request code 2, and so does a child with neither value.
            case R.id.tv_bind_two:
                if (childBean == null) {
                    Util.showToast(this, getResources().getString(R.string.please_choose_a_child));
                    break;
                } else {
                    String uuid = childBean.getUuid();
                    String imei = childBean.getImei();
                    if ((uuid != null && !uuid.isEmpty()) && (imei == null || (imei != null && imei.length() < 12))) {
                        Util.showToast(this, getResources().getString(R.string.currently_bound_meter_guardian));
                        break;
                    } else if (imei != null && imei.length() >= 12 && (uuid == null || (uuid != null && uuid.isEmpty()))) {
                        Util.showToast(this, getResources().getString(R.string.currently_bound_meter_letter_student_card_or_smart_watches));
                        break;
                    } else {
                        Intent intent = new Intent(this, DeputyActivity.class);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    }
                }
                break;
            case R.id.tv_buy_devices:
                // The shop is opened without a request code, so its result never reaches
                // onActivityResult.
                Intent intent = new Intent(this, ShopActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 is forwarded with setResult before finishing, so the chain of screens
        // closes back to the caller; other codes leave this screen open, and the request code is
        // not checked.
        if (resultCode == 5) {
            setResult(5);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing is paired between onResume and onPause, keyed by the version
        // prefix plus TAG.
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
