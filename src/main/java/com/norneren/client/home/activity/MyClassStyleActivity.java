/*
 * Hosts two class-style pages in a ViewPager with a tab indicator. The first fragment is created
 * with the argument "" under the audited title, and the second with "0" under the auditing title.
 * fragmentList is shared by the adapter, the page listener and onActivityResult, and the adapter
 * keeps it pointing at the fragments the fragment manager actually shows. Selecting a page calls
 * onPageSelected on that fragment. The publish button opens the publish screen, and a success
 * result calls onPageSelected on both fragments.
 */
package com.norneren.client.home.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.R;
import com.norneren.client.home.fragment.MyClassStyleFragment;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyClassStyleActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = MyClassStyleActivity.class.getSimpleName();
    private List<MyClassStyleFragment> fragmentList;
    private ViewPager viewPager;
    private ImageView back;

    private ImageView mPublish;

    public LemiApp getApp() {
        return (LemiApp) getApplication();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_class_style);
        // The list must exist before initViews sets the adapter, which reads it.
        initPager();

        initViews();
    }

    private void initPager() {
        fragmentList = new ArrayList<>();
        // List order is page order: index 0 pairs with the first title and index 1 with the
        // second.
        fragmentList.add(MyClassStyleFragment.newInstance(""));
        fragmentList.add(MyClassStyleFragment.newInstance("0"));
    }

    private void initViews() {
        mPublish = (ImageView) findViewById(R.id.show_menu_dialog_iv);
        back = (ImageView) findViewById(R.id.back);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        initListener();

        viewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
        // Binds the indicator to the pager and starts it on page 0.
        indicator.setViewPager(viewPager, 0);

        // With two pages, a limit of 2 keeps both fragments alive while switching between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.d(TAG, "onPageSelected: position=" + position);
                // position is 0 or 1 here, matching getCount.
                fragmentList.get(position).onPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    private void initListener() {
        back.setOnClickListener(this);
        mPublish.setOnClickListener(this);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            /*
             * 点击返回
             */
                this.finish();
                break;
            case R.id.show_menu_dialog_iv:
                // 发布班级动态
                mPublish.setVisibility(View.GONE);
                Intent i = new Intent(this, ClassStylePubllishActivity.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is tested, and request code 1 is not compared. Any finished activity
        // that returns 4113 triggers the loop below.
        switch (resultCode) {
            // 发布成功后刷新所有页面
            case 4113:
                for (MyClassStyleFragment fragment : fragmentList) {
                    fragment.onPageSelected();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the publish button that onClick hid.
        mPublish.setVisibility(View.VISIBLE);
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

    private class MyPageAdapter extends FragmentPagerAdapter {
        /**
         * titles.length sets the page count, so it must match the size of fragmentList.
         */
        private String[] titles = new String[]{
                getString(R.string.audited),
                getString(R.string.auditing)
        };

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps positions in range. With a count of 2, positions 0 and 1 pass
            // through unchanged.
            return fragmentList.get(position % titles.length);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the manager may return a restored fragment; keep the list in step.
            MyClassStyleFragment fragment = (MyClassStyleFragment) super.instantiateItem(container, position);
            fragmentList.set(position % titles.length, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position % titles.length];
        }
    }
}
