/*
 * Shows a static class-activity detail layout and closes it from the back button, a back view
 * click or the hardware Back key. Page and event analytics are recorded between onResume and
 * onPause, under a key built from mxVersion and the class's simple name.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norneren.client.R;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

/**
 * 班级动态详情页面
 */
public class ClassDynamicDetailActivity extends Activity {

    private String TAG = ClassDynamicDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classdynamic_detail);
    }

    public void backToPrev(View v) {
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is handled on key release by finishing directly and reporting the event as
        // consumed; other keys go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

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
