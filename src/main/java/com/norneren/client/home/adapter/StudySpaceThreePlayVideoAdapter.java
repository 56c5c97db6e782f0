/*
 * Shows StudySpaceThreeBean items as video rows with a title, a time text, a listen count and a
 * cover image loaded through Universal Image Loader. Taps are forwarded to one
 * OnClickItemListenerCallback. getView caches views in a ViewHolder stored in the row tag, and on
 * first inflation it sets the video area's height from the constructor's videoHeight. Two shared
 * listener instances serve all rows, one for the play area and one for the share area. Each reads
 * the row position from the tapped view's tag and forwards only when a callback has been set.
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
import com.norneren.client.home.bean.StudySpaceThreeBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudySpaceThreePlayVideoAdapter extends BaseAdapter{
	
	private Context   context;
	private List<StudySpaceThreeBean> data;
	private int resourceId;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int videoHeight;
	public StudySpaceThreePlayVideoAdapter(Context context,List<StudySpaceThreeBean> data,int resourceId,int videoHeight){
		this.context = context;
		this.data = data;
		this.resourceId = resourceId;
		this.videoHeight = videoHeight;
		myItemClick = new MyItemClick();
		shareClickListener = new ShareClickListener();
		this.options = Util.getListviewDisplayImageOptions();
		imageLoader = ImageLoader.getInstance();
		
	}
	private OnClickItemListenerCallback listenerCallback;
	public void setListenerCallback(OnClickItemListenerCallback onClickItemListenerCallback){
		this.listenerCallback = onClickItemListenerCallback;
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
			
			viewHolder.show_title_tv = (TextView)convertView.findViewById(R.id.show_title_tv);
			viewHolder.show_video_iv = (ImageView)convertView.findViewById(R.id.show_video_iv);
			viewHolder.play_rela = (RelativeLayout)convertView.findViewById(R.id.play_rela);
			viewHolder.show_time_tv = (TextView)convertView.findViewById(R.id.show_time_tv);
			viewHolder.show_heard_count_tv  = (TextView)convertView.findViewById(R.id.show_heard_count_tv);
			viewHolder.share_linear = (LinearLayout)convertView.findViewById(R.id.share_linear);
			
			viewHolder.share_linear.setOnClickListener(shareClickListener);
			
			viewHolder.show_vedio_reala = (RelativeLayout)convertView.findViewById(R.id.show_vedio_reala);
			// The cast requires show_vedio_reala's parent to be a LinearLayout. The height is set
			// once per inflated row, and reused views keep it.
			LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams)viewHolder.show_vedio_reala.getLayoutParams();
			lp.height = videoHeight;
			
			viewHolder.play_rela.setOnClickListener(myItemClick);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Both tags are rewritten on every bind, so a recycled row's listeners report the current
		// position and not the one it showed before.
		viewHolder.share_linear.setTag(position);
		viewHolder.play_rela.setTag(position);
		StudySpaceThreeBean  studySpaceThreeBean= data.get(position);
		String titleName = "";
		// Missing values get defaults: an empty title, "00:00:00" for the time and "0" for the
		// listen count.
		if(TextUtils.isEmpty(studySpaceThreeBean.title)){
			titleName = "";
		}else{
			titleName = studySpaceThreeBean.title;
		}
		
		String time = "00:00:00";
		if(TextUtils.isEmpty(studySpaceThreeBean.time)){
			time = "00:00:00";
		}else{
			time = studySpaceThreeBean.time;
		}
		
		String listennum = "0"; 
		if(TextUtils.isEmpty(studySpaceThreeBean.listennum)){
			listennum = "0";
		}else{
			listennum = studySpaceThreeBean.listennum;
		}
		
		
		
		String photourl = studySpaceThreeBean.photourl;
		viewHolder.show_title_tv.setText(titleName);
		viewHolder.show_time_tv.setText(time);
		viewHolder.show_heard_count_tv.setText(listennum);
		
		// The cover URL goes through Util.getSmallPath with a size suffix string before it is
		// loaded into show_video_iv with the list display options.
		String  iconSmallPath = Util.getSmallPath(photourl, "@720w_405h_0e_100sh.jpg");
		imageLoader.displayImage(iconSmallPath, viewHolder.show_video_iv, options);
		return convertView;
	}
	
	static final class ViewHolder{
		TextView show_title_tv;
		ImageView show_video_iv;
		RelativeLayout play_rela;
		TextView show_time_tv;
		TextView show_heard_count_tv;
		LinearLayout  share_linear;
		RelativeLayout show_vedio_reala;
	}
	private MyItemClick   myItemClick;
	//======================自定义点击事件
	class MyItemClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// A tap on the play area sends only the position; the share listener below also sends
			// the bean found at that position in data.
			int position = (Integer)view.getTag();
			if(null != listenerCallback){
				listenerCallback.onCliclItemCallback(position);
			}
		}
	}
	
	private ShareClickListener shareClickListener;
	//====================分享按钮点击事件
	private class  ShareClickListener  implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int position  = (Integer)view.getTag();
			// Share taps use the same callback object as play taps, so one setListenerCallback
			// call wires both.
			if(null != listenerCallback){
				StudySpaceThreeBean  studySpaceThreeBean  = data.get(position);
				listenerCallback.shareClickCallback(position, studySpaceThreeBean);
			}
		}
	}
	
	//===============接口
	public  interface  OnClickItemListenerCallback{
		/**
		 * Implementers receive onCliclItemCallback for play taps and shareClickCallback, with the
		 * bean, for share taps.
		 */
		public  void onCliclItemCallback(int position);
		public void  shareClickCallback(int position,StudySpaceThreeBean  studySpaceThreeBean); 
	}
}
