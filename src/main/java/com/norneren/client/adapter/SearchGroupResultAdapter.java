/*
 * Binds group search results, each a string map with groupname, introduction and photourl, to
 * recycled item views showing the name, the introduction and a circular group image.
 */
package com.norneren.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGroupResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	private DisplayImageOptions options;

	public SearchGroupResultAdapter(Context context, ArrayList<HashMap<String, String>> result) {
		this.context = context;
		// Keeps the caller's list itself, so getCount and getView read it directly; the field's
		// initial empty list is replaced here.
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
		// New views are inflated and their children cached in a ViewHolder; recycled views reuse
		// the holder from the tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_search_result, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().clearMemoryCache();
		}
		HashMap<String, String> itemMap = result.get(position);
		// A missing name or introduction shows as empty text.
		holder.name.setText(null != itemMap.get("groupname") ? itemMap.get("groupname") : "");
		holder.intro.setText(null != itemMap.get("introduction") ? itemMap.get("introduction") : "");
		String url = itemMap.get("photourl");
		// A missing URL, or one of 10 characters or fewer, shows the layout's placeholder instead.
		if (url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, holder.image, options);
		} else {
			// Cancelling first stops a load started for the row this view showed before from
			// overwriting the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.img_loading_bg);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView name, intro;
	}
}
