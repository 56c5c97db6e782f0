/*
 * Fills a list of categories, one row per LearningGeniusBean. Each row shows the bean's type name
 * and loads its image through the shared ImageLoader. The row layout id comes from the caller and
 * must contain home_leaning_imageview and show_tv.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.home.bean.LearningGeniusBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LearningGeniusAdapter extends BaseAdapter {

	private int resourceId; //listview子项布局ID
	private Context context;

	private List<LearningGeniusBean> data;//数据源

	private LayoutInflater inflater;
    private DisplayImageOptions options;

	/**
	 * data must not be null, because getCount and getView read it directly.
	 */
	public LearningGeniusAdapter(Context context, List<LearningGeniusBean> data, int resourceId) {
		this.data = data;
		this.context = context;
		this.resourceId = resourceId;

		inflater = LayoutInflater.from(context); //得到LayoutInflater实例
		options = Util.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads beans straight from data instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);

			viewHolder = new ViewHolder();
			viewHolder.home_leaning_imageview = (ImageView) convertView.findViewById(R.id.home_leaning_imageview);
			viewHolder.show_tv = (TextView) convertView.findViewById(R.id.show_tv);

			convertView.setTag(viewHolder); // 把Holder绑定到convertView
		}else{
			viewHolder = (ViewHolder) convertView.getTag(); // 通过convertView获得Holder
		}

		LearningGeniusBean learningGeniusBean = data.get(position); //get当前项内容

		viewHolder.show_tv.setText(learningGeniusBean.getTypename()); //当前项显示的文字

        String photoUrl = learningGeniusBean.getUrl();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The URL goes through Util.getSmallPath with a null suffix before loading, using the
        // options from Util.getDisplayImageOptions.
        imageLoader.displayImage(Util.getSmallPath(photoUrl, null), viewHolder.home_leaning_imageview, options);

		return convertView;
	}

	static final class ViewHolder {
		ImageView home_leaning_imageview;
		TextView show_tv;
	}
}
