/*
 * Shows WorksBean entries as fixed-height rows with a cover image, comment and praise counts and a
 * praise icon. getView caches views in a ViewHolder stored in the row tag and sets the root height
 * from itemHeight once, when the row is inflated. Each bind recomputes the count labels and picks
 * the praise icon from praisestate. It also loads the work's first file as the cover through
 * Universal Image Loader.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorksAllAdapter extends BaseAdapter{
	
	private List<WorksBean> data;
	private Context context;
	private int  resourceId;
	private DisplayImageOptions options;
	/**
	 * 列表项高度，为屏幕高度的四分之一
	 */
	private int itemHeight = 0;
	public WorksAllAdapter(List<WorksBean> data,Context context,int resourceId){
		this.data = data;
		this.context = context;
		this.resourceId = resourceId;
		// This uses integer division and runs once at construction, so later changes to
		// Util.screenHight do not reach this adapter's rows.
		itemHeight = Util.screenHight /4;
		this.options = Util.getListviewDisplayImageOptions();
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
		ViewHolder  viewHolder = null;
		if(null == convertView){
			convertView =  LayoutInflater.from(context).inflate(resourceId,null);
			viewHolder = new ViewHolder();
			
			viewHolder.root_rela = (RelativeLayout)convertView.findViewById(R.id.root_rela);
			// The cast requires root_rela's parent to be a LinearLayout, and the height is applied
			// only to newly inflated rows.
			LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams)viewHolder.root_rela.getLayoutParams();
			lp.height = itemHeight;
			
			
			viewHolder.show_time_tv = (TextView)convertView.findViewById(R.id.show_time_tv);
			viewHolder.show_imageview = (ImageView)convertView.findViewById(R.id.show_imageview);
			viewHolder.comment_linear = (LinearLayout)convertView.findViewById(R.id.comment_linear);
			viewHolder.comment_iv  = (ImageView)convertView.findViewById(R.id.comment_iv);
			viewHolder.show_comment_tv  = (TextView)convertView.findViewById(R.id.show_comment_tv);
			
			viewHolder.praise_linear = (LinearLayout)convertView.findViewById(R.id.praise_linear);
			viewHolder.praise_iv = (ImageView)convertView.findViewById(R.id.praise_iv);
			viewHolder.show_praise_tv = (TextView)convertView.findViewById(R.id.show_praise_tv);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		WorksBean worksBean = data.get(position);
		List<String> files = worksBean.files;
		
		String praisecount = "";
		// A missing or "0" praise count shows the praise word instead of a number; any other
		// string is shown as given, for example "12".
		if(TextUtils.isEmpty(worksBean.praisecount) || "0".equals(worksBean.praisecount)){
			praisecount = "赞";
		}else{
			praisecount = worksBean.praisecount;
		}
		
		String replytotal = "";
		// The reply count follows the same rule and falls back to the comment word.
		if(TextUtils.isEmpty(worksBean.replytotal) || "0".equals(worksBean.replytotal)){
			replytotal = "评论";
		}else{
			replytotal = worksBean.replytotal;
		}
		
		
		String indexState = "";
		// An empty praisestate is treated as "0", the state that uses the default icon.
		if(TextUtils.isEmpty(worksBean.praisestate)){
			indexState = "0";
		}else{
			indexState = worksBean.praisestate;
		}
		
		//评论  点赞
		viewHolder.show_comment_tv.setText(replytotal);
		viewHolder.show_praise_tv.setText(praisecount);
		// Only "0" and "1" set the icon; any other state leaves the background from this view's
		// previous bind.
		if("0".equals(indexState)){
			viewHolder.praise_iv.setBackgroundResource(R.drawable.home_works_praise_default_icon);
		}else if("1".equals(indexState)){
			viewHolder.praise_iv.setBackgroundResource(R.drawable.home_works_praise_select_icon);
		}
		
		// Only the first of the work's files is used as the cover. With no files, the loader is
		// still called for this view, with an empty URI.
		if(null != files && files.size()>0){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage( files.get(0), viewHolder.show_imageview, options);
		}else{
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("", viewHolder.show_imageview, options);
		}
		return convertView;
	}
	
	static final class ViewHolder{
		
		RelativeLayout root_rela;
		TextView show_time_tv;
		ImageView  show_imageview;
		LinearLayout  comment_linear;
		ImageView  comment_iv;
		TextView show_comment_tv;
		LinearLayout  praise_linear;
		ImageView praise_iv;
		TextView show_praise_tv;
	}
}
