package com.norneren.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.norneren.client.R;

/**
 * 承载单个Fragment的界面：标题栏（back、tv_common_title）下放子类createFragment()返回的Fragment
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_single_fragment);
		// Subclasses read their intent extras in createFragment, so it runs on every create; the
		// fragment is added only when the manager does not hold one yet.
		Fragment fragment = createFragment();
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(R.id.fragment_container) == null) {
			fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
