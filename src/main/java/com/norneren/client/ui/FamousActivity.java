/*
 * Shows three tabs of teacher, expert and school fragments in a ViewPager with a tab indicator
 * under a fixed title, and a back button that closes the screen. Views must be looked up before
 * initDatas fills the title and sets the pager adapter, and the indicator is attached only after
 * the adapter exists, starting on tab 0.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.R;
import com.norneren.client.fragment.ExpertFragment;
import com.norneren.client.fragment.SchoolFragment;
import com.norneren.client.fragment.TeacherFragemnt;

import java.util.ArrayList;
import java.util.List;

public class FamousActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Fragment instances are created once and handed back by the adapter by position, so the tab
	 * order is the list order.
	 */
	private List<Fragment> mTabFragments = new ArrayList<Fragment>();

	private TextView mTitle;
	private ImageView mBack;

	private ViewPagerIndicator mIndicator;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.ly_famous);
		initViews();
		initDatas();
		// Attached after setAdapter so the indicator binds to a populated pager.
		mIndicator.setViewPager(mViewPager, 0);
		initEvents();
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.back);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mTitle = (TextView) this.findViewById(R.id.tv_common_title);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
	}

	private void initDatas() {
		mTitle.setText("名师名家名校");
		mTabFragments.add(new TeacherFragemnt());
		mTabFragments.add(new ExpertFragment());
		mTabFragments.add(new SchoolFragment());

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabFragments.get(position);
			}
		};

		mViewPager.setAdapter(mAdapter);

	}

	private void initEvents() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FamousActivity.this.finish();
			}
		});
	}


}
