/*
 * Lists StudySpaceThreeBean entries, showing a title, a time and a listen count per row, and
 * routes taps on each row's share area to an optional callback. getView inflates the layout given
 * to the constructor and caches its views in a Viewholder kept in the row's tag, so recycled rows
 * skip findViewById. One ShareClickListener instance serves every row. It finds the item through
 * the position stored in the share view's tag on each bind.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.home.bean.StudySpaceThreeBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class StudySpaceThreeAdapter extends BaseAdapter {
		private Context context;
		
		private int resourceId;
		private List<StudySpaceThreeBean> data;
		private DisplayImageOptions options;
		private ShareMusicListenerCallback  shareMusicListenerCallback;
		
		private ShareClickListener shareClickListener;
		public StudySpaceThreeAdapter(Context context,List<StudySpaceThreeBean> data,int resourceId) {
			this.context = context;
			this.data = data;
			this.resourceId = resourceId;
			this.options = Util.getDisplayImageOptions();
			shareClickListener = new ShareClickListener();
		}
		
		/**
		 * Without a callback, share taps are read but ignored. A callback set later also works for
		 * rows already shown, because the listener reads the field at click time.
		 */
		public void setListenerCallback(ShareMusicListenerCallback shareMusicListenerCallback){
			this.shareMusicListenerCallback = shareMusicListenerCallback;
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
			Viewholder  viewholder = null;
			if(null == convertView){
				
				convertView = LayoutInflater.from(context).inflate(resourceId, null);
				viewholder = new Viewholder();
				
				viewholder.title_tv = (TextView)convertView.findViewById(R.id.title_tv);
				viewholder.show_time_tv = (TextView)convertView.findViewById(R.id.show_time_tv);
				viewholder.show_heard_count_tv = (TextView)convertView.findViewById(R.id.show_heard_count_tv);
				viewholder.share_linear = (LinearLayout)convertView.findViewById(R.id.share_linear);
				
				// The listener is attached only when a row is inflated; a reused row keeps it, and
				// only the tag set below changes.
				viewholder.share_linear.setOnClickListener(shareClickListener);
				convertView.setTag(viewholder);
			}else{
				viewholder = (Viewholder)convertView.getTag();
			}
			
			// The position tag must be refreshed on every bind, because a recycled share view
			// would otherwise report the position of the row it showed before.
			viewholder.share_linear.setTag(position);
			
			StudySpaceThreeBean studySpaceThreeBean = data.get(position);
			String title = studySpaceThreeBean.title;
			String time = studySpaceThreeBean.time;
			String listennum = studySpaceThreeBean.listennum;
			// An empty or null listen count shows as "0".
			if(TextUtils.isEmpty(listennum)){
				listennum = "0";
			}
			viewholder.title_tv.setText(title);
			viewholder.show_time_tv.setText(time);
			viewholder.show_heard_count_tv.setText(listennum);
			return convertView;
		}
		
		static final class  Viewholder{
			TextView  title_tv;
			TextView show_time_tv;
			TextView  show_heard_count_tv;
			LinearLayout  share_linear;
		}
		
		private  class  ShareClickListener implements View.OnClickListener{
			@Override
			public void onClick(View view) {
				// The tag is the boxed position set in getView and indexes into data, so data must
				// still hold that position when the tap arrives.
				int position  = (Integer)view.getTag();
				if(null != shareMusicListenerCallback){
					StudySpaceThreeBean  studySpaceThreeBean = data.get(position);
					shareMusicListenerCallback.shareClickCallback(position,studySpaceThreeBean);
				}
			}
		}
		
		//============================接口
		public  interface  ShareMusicListenerCallback{
			public  void shareClickCallback(int position,StudySpaceThreeBean studySpaceBean);
		}
}
