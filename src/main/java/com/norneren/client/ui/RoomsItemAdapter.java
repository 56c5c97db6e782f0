/*
 * Binds a list of RoomBean entries to rows of the rooms_item layout, each row showing the room
 * name, a prefixed id line and a circular photo loaded through the shared ImageLoader. setRooms,
 * add and clear change the backing list and then call notifyDataSetChanged so the attached list
 * redraws, while getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.service.RoomBean;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomsItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty. setRooms replaces it with the caller's own list instance, so later outside
	 * edits to that list show up here, and getCount is the one method that treats null as zero
	 * rows.
	 */
	private List<RoomBean> rooms = new ArrayList<RoomBean>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor with a circle displayer and the default head drawable, and
	 * shared by every row's image load.
	 */
	private DisplayImageOptions options;

	public RoomsItemAdapter(Context context) {
		this.context = context;
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.v5_0_1_widget_default_head);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the live list, so changes made through it are not followed by notifyDataSetChanged.
	 */
	public List<RoomBean> getRooms() {
		return rooms;
	}

	public void setRooms(List<RoomBean> rooms) {
		this.rooms = rooms;
		notifyDataSetChanged();
	}

	public void clear() {
		rooms.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}

	public Object getItem(int paramInt) {
		return rooms.get(paramInt);
	}

	/**
	 * The id is just the position, so the same room gets a different id when rows before it are
	 * added or removed.
	 */
	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.rooms_item, null);
			viewHolder = new ViewHolder();
			viewHolder.image = ((ImageView) convertView
					.findViewById(R.id.iv_groupphoto));
			viewHolder.groupname = ((TextView) convertView
					.findViewById(R.id.tv_groupname));
			viewHolder.groupid = ((TextView) convertView
					.findViewById(R.id.tv_groupid));
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already holds its ViewHolder in the tag, and the image loader's
			// memory cache is cleared each time a row is reused.
			viewHolder = (ViewHolder) convertView.getTag();
			imageLoader.clearMemoryCache();
		}

		viewHolder.groupname.setText(this.rooms.get(paramInt).getName());
		viewHolder.groupid.setText("群号："+this.rooms.get(paramInt).getId());
		String url = this.rooms.get(paramInt).getPhotourl();
		// Only URLs longer than ten characters are loaded. For null or shorter ones, any pending
		// load into this possibly recycled ImageView is cancelled first, so a late image from the
		// row's previous item cannot replace the default head.
		if (url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, viewHolder.image,options);
		} else {
			imageLoader.cancelDisplayTask(viewHolder.image);
			viewHolder.image.setImageResource(R.drawable.v5_0_1_widget_default_head);
		}
		return convertView;
	}

	/**
	 * 添加一条数据
	 * 
	 * @param favoriteBean
	 */
	public void add(RoomBean favoriteBean) {
		this.rooms.add(favoriteBean);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public TextView groupid;
		public TextView groupname;
		public ImageView image;
	}
}
