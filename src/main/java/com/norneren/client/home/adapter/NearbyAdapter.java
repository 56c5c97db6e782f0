/*
 * Binds a list of string maps, one per nearby person, to list rows inflated from item_nearby. The
 * adapter keeps that list as its only data source. The clear, addAll and clearAndAddAll methods
 * change the list and then call notifyDataSetChanged, so the list view asks again for the count
 * and the rows. getView reuses rows through a ViewHolder kept in each row's tag. For each row it
 * loads a round avatar from "cphotourl", picks the type and sex icons, formats the "d" distance
 * together with "loctime", and fills up to four label boxes from "labelname".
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
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyAdapter extends BaseAdapter {
	/**
	 * Log tag for the label debug output written in getView.
	 */
	private String TAG = NearbyAdapter.class.getSimpleName();
	/**
	 * The constructor replaces this empty list with the caller's list object itself, so the
	 * adapter and the caller share one list and the methods that clear or add change it for both.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private Context context;
	// 显示图片的配置
	private DisplayImageOptions options;

	public NearbyAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		super();
		this.data = data;
		this.context = context;
		// Built once and reused for every row: avatars are drawn through CircleBitmapDisplayer,
		// with my_default_photo passed to ImageUtil as the default image.
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are only positions, so an id does not stay with a person when the list is
		// cleared or refilled.
		return position;
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * 批量添加和更新
	 */
	public void addAll(ArrayList<HashMap<String, String>> hashMaps) {
		data.addAll(hashMaps);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills with a single notifyDataSetChanged call, so the list redraws once with
	 * the new rows instead of once empty and once full.
	 */
	public void clearAndAddAll(ArrayList<HashMap<String, String>> hashMaps) {
		data.clear();
		data.addAll(hashMaps);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so the layout is inflated, its child
		// views are looked up once and the holder is kept in the tag; later calls read the holder
		// back from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_photourl);
			holder.ivPhotoType = (ImageView) convertView.findViewById(R.id.item_type);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.item_sex);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.item_info);
			holder.tvSignaure1 = (TextView) convertView.findViewById(R.id.item_signaure1);
			holder.tvSignaure2 = (TextView) convertView.findViewById(R.id.item_signaure2);
			holder.tvSignaure3 = (TextView) convertView.findViewById(R.id.item_signaure3);
			holder.tvSignaure4 = (TextView) convertView.findViewById(R.id.item_signaure4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> itemMap = data.get(position);
		ImageLoader.getInstance().displayImage(Util.getSmallPath(itemMap.get("cphotourl"), null), holder.ivPhoto, options);

		String type = itemMap.get("oper");
		// The icon is hidden first so a reused row does not keep the previous person's icon; only
		// an "oper" of "2" ends with it visible, while "0" and "1" set their image but leave it
		// hidden.
		holder.ivPhotoType.setVisibility(View.GONE);
		if (type != null && type.equals("0")) {
			holder.ivPhotoType.setImageResource(R.drawable.iv_type_child);
			holder.ivPhotoType.setVisibility(View.GONE);
		}
		if (type != null && type.equals("1")) {
			holder.ivPhotoType.setImageResource(R.drawable.iv_type_parent);
			holder.ivPhotoType.setVisibility(View.GONE);
		}
		if (type != null && type.equals("2")) {
			holder.ivPhotoType.setImageResource(R.drawable.iv_type_teacher);
			holder.ivPhotoType.setVisibility(View.VISIBLE);
		}

		holder.tvName.setText(itemMap.get("username"));
		String sex = itemMap.get("sex");
		// The sex value is matched by whether it contains the Chinese character for male or for
		// female; null or any other value hides the icon.
		if (sex == null) {
			holder.ivSex.setVisibility(View.GONE);
		} else if (sex.contains("男")) {
			holder.ivSex.setVisibility(View.VISIBLE);
			holder.ivSex.setImageResource(R.drawable.sex_man);
		} else if (sex.contains("女")) {
			holder.ivSex.setVisibility(View.VISIBLE);
			holder.ivSex.setImageResource(R.drawable.sex_women);
		} else {
			holder.ivSex.setVisibility(View.GONE);
		}

		String time = itemMap.get("loctime");
		String distance = itemMap.get("d");
		// The distance is parsed as metres, and values above 1000 are shown in km. For example,
		// "2000" becomes 2.0, the trailing ".0" is cut and the text is "2km"; "1500" gives
		// "1.5km"; "350" gives 350.0, which is cut to "350m". When "d" is null the info text is
		// not set.
		if (distance != null) {
			double d = Double.parseDouble(distance);
			String dString = d + "";
			// 超过1000米显示为公里，去掉末尾的“.0”
			if (d > 1000) {
				if (((d / 1000) + "").endsWith(".0")) {
					dString = ((d / 1000) + "");
					dString = dString.substring(0, dString.length() - 2);
				}else{
					dString = ((d / 1000) + "");
				}
				holder.tvInfo.setText(dString + "km  " + time);
			} else {
				dString = ((d) + "");
				if (dString.endsWith(".0")) {
					dString = dString.substring(0, dString.length() - 2);
				}
				holder.tvInfo.setText(dString + "m  " + time);
			}
		}

		// 最多显示三个标签，更多时第四个显示“更多”
		String labelString = itemMap.get("labelname");
		// The labels are comma-separated; a single label such as "music" has no comma and shows alone.
		if (labelString != null) {
			List<String> labelList = new ArrayList<String>();
			String[] labels = labelString.split(",");
			for (String label : labels) {
				// Blank pieces, such as the empty middle of "a,,b", are dropped, but kept labels
				// are added untrimmed, so " b" keeps its leading space.
				if (!label.trim().isEmpty()) {
					labelList.add(label);
				}
			}
			LogUtil.d(TAG, labelList.size() + ":" + labelList.toString());
			if (labelList.size() == 0) {
				holder.tvSignaure1.setVisibility(View.GONE);
				holder.tvSignaure2.setVisibility(View.GONE);
				holder.tvSignaure3.setVisibility(View.GONE);
				holder.tvSignaure4.setVisibility(View.GONE);
			} else if (labelList.size() == 1) {
				holder.tvSignaure1.setVisibility(View.VISIBLE);
				holder.tvSignaure1.setText(labelList.get(0));
				holder.tvSignaure2.setVisibility(View.GONE);
				holder.tvSignaure3.setVisibility(View.GONE);
				holder.tvSignaure4.setVisibility(View.GONE);
			} else if (labelList.size() == 2) {
				holder.tvSignaure1.setVisibility(View.VISIBLE);
				holder.tvSignaure1.setText(labelList.get(0));
				holder.tvSignaure2.setVisibility(View.VISIBLE);
				holder.tvSignaure2.setText(labelList.get(1));
				holder.tvSignaure3.setVisibility(View.GONE);
				holder.tvSignaure4.setVisibility(View.GONE);
			} else if (labelList.size() == 3) {
				holder.tvSignaure1.setVisibility(View.VISIBLE);
				holder.tvSignaure1.setText(labelList.get(0));
				holder.tvSignaure2.setVisibility(View.VISIBLE);
				holder.tvSignaure2.setText(labelList.get(1));
				holder.tvSignaure3.setVisibility(View.VISIBLE);
				holder.tvSignaure3.setText(labelList.get(2));
				holder.tvSignaure4.setVisibility(View.GONE);
			} else if (labelList.size() == 4) {
				holder.tvSignaure1.setVisibility(View.VISIBLE);
				holder.tvSignaure1.setText(labelList.get(0));
				holder.tvSignaure2.setVisibility(View.VISIBLE);
				holder.tvSignaure2.setText(labelList.get(1));
				holder.tvSignaure3.setVisibility(View.VISIBLE);
				holder.tvSignaure3.setText(labelList.get(2));
				holder.tvSignaure4.setVisibility(View.VISIBLE);
				holder.tvSignaure4.setText(labelList.get(3));
			} else {
				holder.tvSignaure1.setVisibility(View.VISIBLE);
				holder.tvSignaure1.setText(labelList.get(0));
				holder.tvSignaure2.setVisibility(View.VISIBLE);
				holder.tvSignaure2.setText(labelList.get(1));
				holder.tvSignaure3.setVisibility(View.VISIBLE);
				holder.tvSignaure3.setText(labelList.get(2));
				holder.tvSignaure4.setVisibility(View.VISIBLE);
				holder.tvSignaure4.setText(context.getString(R.string.more));
			}
		} else {
			holder.tvSignaure1.setVisibility(View.GONE);
			holder.tvSignaure2.setVisibility(View.GONE);
			holder.tvSignaure3.setVisibility(View.GONE);
			holder.tvSignaure4.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds a row's child views so that findViewById runs once per inflated row, not on every
	 * bind.
	 */
	class ViewHolder {
		ImageView ivPhoto;// 头像
		ImageView ivPhotoType;// 身份类型图标
		ImageView ivSex;// 性别
		TextView tvName;// 姓名
		TextView tvInfo;// 距离和时间
		TextView tvSignaure1;
		TextView tvSignaure2;
		TextView tvSignaure3;
		TextView tvSignaure4;
	}
}
