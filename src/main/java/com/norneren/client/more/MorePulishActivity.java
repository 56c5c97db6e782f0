/*
 * Shows four tabs in a ViewPager linked to an indicator: the manage, signup, reply and praise
 * fragments, each built from this activity's intent. It opens on the tab given by the "type"
 * extra, which defaults to 0. The back button finishes the activity, first setting result 1 when
 * the manage fragment reports that its list needs refreshing.
 */
package com.norneren.client.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.R;
import com.norneren.client.more.fragment.PublishManageFragment;
import com.norneren.client.more.fragment.PublishPraiseFragment;
import com.norneren.client.more.fragment.PublishReplyFragment;
import com.norneren.client.more.fragment.PublishSignupFragment;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布管理
 */
public class MorePulishActivity extends FragmentActivity {
    /**
     * Suffix for the analytics page and event names.
     */
    private String TAG = MorePulishActivity.class.getSimpleName();
    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    private List<Fragment> mTabFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private TextView mTitle;
    private ImageView mBack;
    /**
     * Kept so the back handler can query isRefreshList. It is reassigned in instantiateItem
     * because the pager may hand back a fragment instance other than the one created in initDatas.
     */
    private PublishManageFragment manageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_more_publish);

        initViews();
        initDatas();
        // Runs after initDatas has set the adapter, so the indicator can select the page whose
        // index is given by "type".
        mIndicator.setViewPager(mViewPager, getIntent().getIntExtra("type", 0));
        initEvents();

    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);

    }

    private void initDatas() {
        mTitle.setText(getResources().getString(R.string.manage_activity));
        manageFragment = PublishManageFragment.newInstance(getIntent());
        // List order fixes the tab positions. The manage fragment must stay at index 0 for the
        // check in instantiateItem.
        mTabFragments.add(manageFragment);
        mTabFragments.add(PublishSignupFragment.newInstance(getIntent()));
        mTabFragments.add(PublishReplyFragment.newInstance(getIntent()));
        mTabFragments.add(PublishPraiseFragment.newInstance(getIntent()));

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass may return a fragment already held by the fragment manager, for
                // example after recreation, instead of calling getItem.
                Object item = super.instantiateItem(container, position);
                if (position == 0 && item instanceof PublishManageFragment) {
                    manageFragment = (PublishManageFragment) item;
                }
                return item;
            }
        };
        mViewPager.setAdapter(mAdapter);
    }

    private void initEvents() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If no manage fragment is held, the activity simply finishes with no result set.
                if (manageFragment != null) {
                    //判读是否有修改
                    if (manageFragment.isRefreshList()) {
                        // Tells the caller, through result 1, that the published list changed.
                        setResult(1);
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page tracking, which is ended in onPause under the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }

}
