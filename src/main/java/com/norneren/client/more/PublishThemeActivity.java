/*
 * Lets the user pick an activity theme, then opens PublishDetailActivity with that theme's type
 * code and display name. Every theme TextView and the back button share one click handler. That
 * handler either finishes the screen or records the chosen TYPE and theme and starts the detail
 * screen.
 */
package com.norneren.client.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择发布类型
 */
public class PublishThemeActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the last chosen code is shared by all instances of this screen; it is reassigned
     * before every launch.
     */
    private static String TYPE;
    private String theme;
    private TextView mFreedom, mParty, mParent, mOutdoors, mMatch, mLiterature;
    private TextView mTitle;
    /**
     * Also serves as the analytics page key in onResume and onPause.
     */
    private String TAG = PublishThemeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_publish_theme);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mFreedom = (TextView) findViewById(R.id.tv_publish_custom_theme);
        mParty = (TextView) findViewById(R.id.tv_publish_party);
        mOutdoors = (TextView) findViewById(R.id.tv_publish_outdoors);
        mParent = (TextView) findViewById(R.id.tv_publish_parent_son);
        mLiterature = (TextView) findViewById(R.id.tv_publish_literature);
        mMatch = (TextView) findViewById(R.id.tv_publish_match);
        initClick();
        mTitle.setText("我的发布");
    }

    private void initClick() {
        mFreedom.setOnClickListener(this);
        mParty.setOnClickListener(this);
        mParent.setOnClickListener(this);
        mOutdoors.setOnClickListener(this);
        mMatch.setOnClickListener(this);
        mLiterature.setOnClickListener(this);
        // Back is routed through the same onClick, which therefore has to keep it from launching
        // the detail screen.
        findViewById(R.id.back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Starts true so that every theme case launches the detail screen; only back clears it.
        boolean isToPublish = true;
        switch (v.getId()) {
            case R.id.back:
                isToPublish = false;
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.tv_publish_custom_theme:                 //自由活动
                // Each case pairs a string type code with the Chinese theme name, and both are
                // passed on as the "type" and "theme" extras.
                TYPE = "11";
                theme = "自由活动";
                break;
            case R.id.tv_publish_party:                 //聚会
                TYPE = "14";
                theme = "聚会";
                break;
            case R.id.tv_publish_outdoors:             //户外
                TYPE =  "12";
                theme = "户外";
                break;
            case R.id.tv_publish_parent_son:          //亲子
                TYPE = "5";
                theme = "亲子";
                break;
            case R.id.tv_publish_literature:            //文艺
                TYPE =  "13";
                theme = "文艺";
                break;
            case R.id.tv_publish_match:               //比赛
                TYPE =  "15";
                theme = "竞赛";
                break;
        }
        if (isToPublish) {
            Intent intent = new Intent(this, PublishDetailActivity.class);
            intent.putExtra("type", TYPE);
            intent.putExtra("theme", theme);
            // This screen is not finished, so returning from the detail screen lands here again.
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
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
