package com.norneren.client.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.ui.LemiApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聊天消息列表。mtype为"1"是对方发来的消息(头像在左),"2"是自己发的(头像在右);
 * mime为text、picture、audio、video或location,图片和语音的地址在ex1。
 */
public class ChatListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MessageInfo> listMsg;
	/**
	 * 发送人id对应的头像
	 */
	private HashMap<String, String> photosMap = new HashMap<String, String>();
	/**
	 * 单聊时不显示发送人的名字
	 */
	private boolean singlechat = false;
	private DisplayImageOptions photoOptions;
	private DisplayImageOptions pictureOptions;

	public ChatListAdapter(Context context, ArrayList<MessageInfo> listMsg) {
		this.context = context;
		this.listMsg = listMsg;
		photoOptions = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
		pictureOptions = ImageUtil.initImageOptions(null, 0);
	}

	public void setListMsg(ArrayList<MessageInfo> listMsg) {
		this.listMsg = listMsg;
	}

	public ArrayList<MessageInfo> getListMsg() {
		return listMsg;
	}

	public void setPhotosMap(HashMap<String, String> photosMap) {
		this.photosMap = photosMap;
	}

	public void setSinglechat(boolean singlechat) {
		this.singlechat = singlechat;
	}

	@Override
	public int getCount() {
		return listMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return listMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.chat_item_time);
			holder.photoLeft = (ImageView) convertView.findViewById(R.id.chat_item_photo_left);
			holder.photoRight = (ImageView) convertView.findViewById(R.id.chat_item_photo_right);
			holder.content = (LinearLayout) convertView.findViewById(R.id.chat_item_content);
			holder.name = (TextView) convertView.findViewById(R.id.chat_item_name);
			holder.text = (TextView) convertView.findViewById(R.id.chat_item_text);
			holder.picture = (ImageView) convertView.findViewById(R.id.chat_item_picture);
			holder.audio = (ImageView) convertView.findViewById(R.id.chat_audio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MessageInfo msg = listMsg.get(position);
		holder.time.setText(msg.getMtime());

		boolean mine = "2".equals(msg.getMtype());
		String senderId = mine ? LemiApp.getInstance().getCid() : msg.getFid();
		ImageView photo = mine ? holder.photoRight : holder.photoLeft;
		holder.photoLeft.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
		holder.photoRight.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
		ImageLoader.getInstance().displayImage(photosMap.get(senderId), photo, photoOptions);
		holder.content.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);

		holder.name.setVisibility(singlechat || mine ? View.GONE : View.VISIBLE);
		holder.name.setText(msg.getFnick());

		String mime = msg.getMime();
		holder.text.setVisibility(View.GONE);
		holder.picture.setVisibility(View.GONE);
		holder.audio.setVisibility(View.GONE);
		if ("picture".equalsIgnoreCase(mime)) {
			holder.picture.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(msg.getEx1(), holder.picture, pictureOptions);
		} else if ("audio".equalsIgnoreCase(mime)) {
			holder.audio.setVisibility(View.VISIBLE);
		} else if ("video".equalsIgnoreCase(mime)) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(R.string.chat_item_video);
		} else if ("location".equalsIgnoreCase(mime)) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(R.string.chat_item_location);
		} else {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(msg.getBody());
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView time;
		ImageView photoLeft;
		ImageView photoRight;
		LinearLayout content;
		TextView name;
		TextView text;
		ImageView picture;
		ImageView audio;
	}
}
