/*
 * Presents three device entries and, when one is tapped, opens the matching health screen with a
 * right-to-left slide. onCreate sets the layout and back handling, then initView must look up the
 * three rows before initClick attaches this activity as their click listener, otherwise the
 * listeners would be set on null fields.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;

public class MyHealthDeviceListActivity extends LemiActivity implements View.OnClickListener {
    private LinearLayout devicelist_mixin;
    private LinearLayout devicelist_xstyle;
    private LinearLayout devicelist_xibanya;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        setBackEvent();

        initView();
        initClick();
    }

    private void initClick() {
        devicelist_mixin.setOnClickListener(this);
        devicelist_xstyle.setOnClickListener(this);
        devicelist_xibanya.setOnClickListener(this);
    }

    private void initView() {
        devicelist_mixin = (LinearLayout) findViewById(R.id.devicelist_mixin);
        devicelist_xstyle = (LinearLayout) findViewById(R.id.devicelist_xstyle);
        devicelist_xibanya = (LinearLayout) findViewById(R.id.devicelist_xibanya);
    }

    @Override
    public void onClick(View v) {
        // Stays null for any view id not listed below, so a click from any other view starts
        // nothing.
        Class cls=null;
        switch (v.getId()) {
            case R.id.devicelist_mixin:
                cls = MyHealthActivity.class;
                break;
            case R.id.devicelist_xstyle:
                cls=MyXStyleActivity.class;
                break;
            case R.id.devicelist_xibanya:
                cls= NewHealthActivity.class;
                break;
            default:
                break;
        }
        if (cls != null) {
            Intent i = new Intent(this, cls);
            startActivity(i);
            // Called right after startActivity so the pair of animations applies to the screen
            // just started.
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

        }
    }


}
