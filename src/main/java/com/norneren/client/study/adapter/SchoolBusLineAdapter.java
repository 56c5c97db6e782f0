/*
 * Feeds a ListView with one row per LineBean and draws the bus route as a zigzag: each row shows
 * its station on either the right or the left half of a shared item layout and hides the other
 * half. getView inflates the layout once per recycled view and caches its eight subviews in a
 * ViewHolder stored as the view's tag. It then labels the row by its position and fills the
 * visible side. The list passed to the constructor is used directly, so changes to it show after
 * notifyDataSetChanged.
 */
package com.norneren.client.study.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.study.bean.LineBean;

import java.util.ArrayList;
import java.util.List;

public class SchoolBusLineAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The empty list here is always replaced by the constructor argument, which getCount, getItem
	 * and getView all read.
	 */
	private List<LineBean> lineBeans = new ArrayList<>();

	public SchoolBusLineAdapter(Context context, List<LineBean> lineBeans) {
		this.lineBeans = lineBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lineBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return lineBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_bus_line, null);
			holder.iv_line_left = (ImageView) convertView.findViewById(R.id.iv_school_line_left);
			holder.ll_station_left = (LinearLayout) convertView.findViewById(R.id.ll_school_line_left);
			holder.tv_left_station_num = (TextView) convertView.findViewById(R.id.tv_school_bus_line_left_sation);
			holder.tv_left_station_address = (TextView) convertView.findViewById(R.id.tv_school_bus_line_left_address);

			holder.iv_line_right = (ImageView) convertView.findViewById(R.id.iv_school_line_right);
			holder.ll_station_right = (LinearLayout) convertView.findViewById(R.id.ll_school_line_right);
			holder.tv_right_station_num = (TextView) convertView.findViewById(R.id.tv_school_bus_line_right_sation);
			holder.tv_right_station_address = (TextView) convertView.findViewById(R.id.tv_school_bus_line_right_address);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries its holder, so the findViewById lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}
		LineBean lineBean = lineBeans.get(position);
		// The label depends only on position. Row 0 gets the start label and the last row the end
		// label. Middle rows get the generic label plus their index, so with five stations rows 1
		// to 3 read label1, label2 and label3. With a single item, row 0 gets the start label
		// because that test comes first.
		String station ="站点";
		if(position == 0){
			station = "起点";
		}else if(position == getCount()-1){
			station = "终点";
		}else{
			station = station + position;
		}
		// even rows show the station on the right side, odd rows on the left
		if (position % 2 == 0) {
			// Both halves are set on every call because a recycled view may still show the other
			// side from an earlier row.
			holder.iv_line_left.setVisibility(View.GONE);
			holder.ll_station_left.setVisibility(View.GONE);

			holder.iv_line_right.setVisibility(View.VISIBLE);
			holder.ll_station_right.setVisibility(View.VISIBLE);
			holder.tv_right_station_num.setText(station);
			holder.tv_right_station_address.setText(lineBean.address);

		}else{
			holder.iv_line_left.setVisibility(View.VISIBLE);
			holder.ll_station_left.setVisibility(View.VISIBLE);
			holder.tv_left_station_num.setText(station);
			holder.tv_left_station_address.setText(lineBean.address);

			holder.iv_line_right.setVisibility(View.GONE);
			holder.ll_station_right.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds both halves' views so that each bind skips the lookups.
	 */
	class ViewHolder {
		ImageView iv_line_left;
		LinearLayout ll_station_left;
		TextView tv_left_station_num, tv_left_station_address;

		ImageView iv_line_right;
		LinearLayout ll_station_right;
		TextView tv_right_station_num, tv_right_station_address;

	}
}
