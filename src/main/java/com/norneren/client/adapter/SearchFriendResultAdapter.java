/*
 * Binds friend search results, each a string map, to recycled item views showing the name, a
 * circular avatar and a flag icon for type "2". Rows whose status is "1" show the tvIsFriend
 * label. Other rows show an add button that opens JoinFriendActivity for a result, passing the
 * row's details. The context must be an Activity, because the button casts it to start that
 * activity and set its transition.
 */
package com.norneren.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.leme.jf.client.ui.JoinFriendActivity;

import com.norneren.client.R;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	private DisplayImageOptions options;

	public SearchFriendResultAdapter(Context context, ArrayList<HashMap<String, String>> result) {
		this.context = context;
		this.result = result;
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_friend_result, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_friend);
			holder.friendname = (TextView) convertView.findViewById(R.id.tv_friend);
			holder.tvIsFriend = (TextView) convertView.findViewById(R.id.item_tv_isfriend);
			holder.teacher_flag = (ImageView) convertView.findViewById(R.id.iv_teacher);
			holder.btnAdd = (Button) convertView.findViewById(R.id.item_btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().clearMemoryCache();
		}
		final HashMap<String, String> itemMap = result.get(position);
		holder.friendname.setText(itemMap.get("name") != null ? itemMap.get("name") : "");
		String url = itemMap.get("photourl");
		// URLs longer than 10 characters load as circular images; otherwise any pending load for
		// this recycled view is cancelled so it cannot land later, and the image is cleared.
		if (url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, holder.image, options);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}
		if ("2".equals(itemMap.get("type"))) {
			holder.teacher_flag.setVisibility(View.VISIBLE);
		} else {
			holder.teacher_flag.setVisibility(View.GONE);
		}
		// Both the button and the label get their visibility set in each branch, so a recycled row
		// never keeps the other row's state.
		if ("1".equals(itemMap.get("status"))) {
			holder.btnAdd.setVisibility(View.GONE);
			holder.tvIsFriend.setVisibility(View.VISIBLE);
		} else {
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.tvIsFriend.setVisibility(View.GONE);
			// itemMap is final and captured, and the listener is replaced on each bind, so a click
			// sends the row shown now. The mobile value travels as friendid, and 300 is the
			// request code the host activity receives with the result.
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, JoinFriendActivity.class);
					intent.putExtra("id", itemMap.get("id"));
					intent.putExtra("friendid", itemMap.get("mobile"));
					intent.putExtra("friendName", itemMap.get("name"));
					intent.putExtra("mPhotourl", itemMap.get("photourl"));
					intent.putExtra("type", itemMap.get("type"));
					intent.putExtra("address", itemMap.get("address"));
					((Activity) context).startActivityForResult(intent, 300);
					((Activity) context).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView image, teacher_flag;
		public TextView friendname, tvIsFriend;
		public Button btnAdd;
	}
}
