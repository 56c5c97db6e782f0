package com.norneren.client.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.service.FootprintBean;

import java.util.List;

/**
 * 足迹列表,每行显示时间和地点
 */
public class FootprintItemAdapter extends BaseAdapter {
	private List<FootprintBean> footprints;
	private Context context;

	public FootprintItemAdapter(List<FootprintBean> footprints, Context context) {
		this.footprints = footprints;
		this.context = context;
	}

	@Override
	public int getCount() {
		return footprints.size();
	}

	@Override
	public Object getItem(int position) {
		return footprints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.footprint_item, null);
		}
		FootprintBean footprint = footprints.get(position);
		((TextView) convertView.findViewById(R.id.footprint_item_time)).setText(footprint.getPosttime());
		((TextView) convertView.findViewById(R.id.footprint_item_loc)).setText(footprint.getLoc());
		return convertView;
	}
}
