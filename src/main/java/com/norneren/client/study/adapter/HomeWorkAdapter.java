/*
 * Adapts a list of homework entries to rows using the view-holder pattern: time, title, counts,
 * content and publisher, a divider line coloured by whether the time reads "今天", and an optional
 * image. A tap on the image, limited to one per second, opens ImagePagerActivity with that row's
 * single file URL.
 */
package com.norneren.client.study.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.norneren.client.R;
import com.norneren.client.study.bean.HomeWorkBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业
 * 
 */
public class HomeWorkAdapter extends BaseAdapter {

	private Context context;

	private DisplayImageOptions options;
	private List<HomeWorkBean> data;
	private ImageLoader imageLoader;
	private ImageviewClickListener imageviewClickListener;
	
	
	private int resourceId;
	public HomeWorkAdapter(Context context, int resourceId,
			List<HomeWorkBean> data) {
		this.context = context;
		this.resourceId = resourceId;
		this.data = data;
		this.options = Util.getListviewDisplayImageOptions();
		this.imageLoader = ImageLoader.getInstance();
		this.imageviewClickListener = new ImageviewClickListener();
		this.imageHeight = Util.screenHight/4;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.show_time_tv = (TextView) convertView.findViewById(R.id.show_time_tv);
			viewHolder.horizontal_line_tv= (TextView) convertView.findViewById(R.id.horizontal_line_tv);
			
			viewHolder.show_title_tv = (TextView) convertView.findViewById(R.id.show_title_tv);
			viewHolder.show_content_tv = (TextView) convertView.findViewById(R.id.show_content_tv);
			viewHolder.show_comment_tv = (TextView) convertView.findViewById(R.id.show_comment_tv);
			viewHolder.show_count_tv= (TextView) convertView.findViewById(R.id.show_count_tv);
			viewHolder.show_public_tv= (TextView) convertView.findViewById(R.id.show_public_tv);
			viewHolder.show_imageview= (ImageView) convertView.findViewById(R.id.show_imageview);
			// The image height is applied only when a row is first inflated; recycled rows keep
			// the height they already have.
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) viewHolder.show_imageview.getLayoutParams();
			lp.height = imageHeight;
			viewHolder.show_imageview.setOnClickListener(imageviewClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position is re-tagged on every bind, so the shared click listener reads the row
		// currently shown rather than the one the view was first built for.
		viewHolder.show_imageview.setTag(position);
		
		HomeWorkBean homeWorkBean = data.get(position);
		String opertime = homeWorkBean.opertime;
		String title = homeWorkBean.title;
		String viewtotal = homeWorkBean.viewtotal;
		String photourl = homeWorkBean.file;
		String replytotal = homeWorkBean.replytotal;
		String content = homeWorkBean.content;
		String opername = homeWorkBean.opername;// 发布人
		
		
		viewHolder.show_time_tv.setText(opertime);
		viewHolder.show_title_tv.setText(title);
		viewHolder.show_count_tv.setText(viewtotal);
		viewHolder.show_comment_tv.setText(replytotal);
		viewHolder.show_content_tv.setText(content);
		viewHolder.show_public_tv.setText(opername);
		if ("今天".equals(opertime)) {
			viewHolder.horizontal_line_tv.setBackgroundColor(context.getResources().getColor(R.color.home_red_color));
		}else {
			viewHolder.horizontal_line_tv.setBackgroundColor(context.getResources().getColor(R.color.listview_content_text_color));
		}
		
		// Both an empty value and the literal text "null" count as no image, and the image view is
		// hidden.
		if (TextUtils.isEmpty(photourl) || "null".equals(photourl)) {
			viewHolder.show_imageview.setVisibility(View.GONE);
		}else {
			viewHolder.show_imageview.setVisibility(View.VISIBLE);
			imageLoader.displayImage(photourl, viewHolder.show_imageview, options);
		}
		return convertView;
	}

	static final class ViewHolder {
		/**时间*/
		TextView show_time_tv;
		/*竖直横线*/
		TextView horizontal_line_tv;
		/**  标题 */
		TextView show_title_tv;
		/** 内容*/
		TextView show_content_tv;
		/**评论数 */
		TextView show_comment_tv;
		/**浏览数*/
		TextView show_count_tv;
		/** 发布人(教师名称)*/
		TextView show_public_tv;
		
		ImageView show_imageview;
	}
	
	/**
	 * Shared by all image clicks; it is cleared on each accepted click, so it only ever holds the
	 * one URL that is passed to the pager.
	 */
	List<String> imagepath = new ArrayList<String>();
	private int imageHeight = 100;

	private long currentClickTime = 0;
	
	private class ImageviewClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			long tempTime = System.currentTimeMillis();
			// Clicks within 1000 ms of the last accepted click are ignored; currentClickTime
			// starts at 0, so the first click always passes.
			if (tempTime-currentClickTime > 1000) {
				imagepath.clear();
				currentClickTime = tempTime;
				int index = (Integer) v.getTag();
				String path = data.get(index).file;
				imagepath.add(path);
				if (imagepath != null && imagepath.size() > 0) {
					LogUtil.i("imagepath=" + imagepath);
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", (ArrayList<String>) imagepath);
					intent.putExtra("image_index", 0);
					context.startActivity(intent);
				}
			}
		}
	}
}
