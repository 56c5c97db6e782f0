package com.norneren.client.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 无限循环的广告图,第position页显示第position % size张图片
 */
public class MyViewPageAdapter extends PagerAdapter {

	private ArrayList<ImageView> views;

	public MyViewPageAdapter(ArrayList<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 图片少时相邻页面用的是同一个ImageView,先从原来的位置移除再加入
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position % views.size());
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * ImageView会被其它页面重用,在instantiateItem中移除,这里不移除
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
