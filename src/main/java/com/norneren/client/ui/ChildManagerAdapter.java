/*
 * Turns ChildDetailBean entries into manage_item rows that show the student's name, number, class,
 * school, address and valid date, with a photo loaded through Util.showNetImage by tid. It keeps a
 * reference to the list it is given rather than a copy, so changes to that list appear once the
 * list view refreshes.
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
import com.norneren.client.service.ChildDetailBean;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

class ChildManagerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The empty list is only a starting value; the constructor always replaces it with the
	 * caller's list.
	 */
	private List<ChildDetailBean> childDetails = new ArrayList<ChildDetailBean>();
	private LemiApp lemiApp;

	public ChildManagerAdapter(Context context,
			List<ChildDetailBean> childDetails, LemiApp lemiApp) {
		this.context = context;
		this.childDetails = childDetails;
		this.lemiApp = lemiApp;
	}

	@Override
	public int getCount() {
		return childDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return childDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they carry no link to a particular child.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChildDetailBean child = childDetails.get(position);
		// A new manage_item view is inflated for every row and convertView is ignored, so all six
		// text fields and the photo are set again on each call.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.manage_item, null);
		TextView manage_name = (TextView) view.findViewById(R.id.manage_name);
		TextView manager_number = (TextView) view
				.findViewById(R.id.manage_number);
		TextView manage_class = (TextView) view.findViewById(R.id.manage_class);
		TextView manage_school = (TextView) view
				.findViewById(R.id.manage_school);
		TextView manage_address = (TextView) view
				.findViewById(R.id.manage_address);
		TextView manage_available = (TextView) view
				.findViewById(R.id.manage_available);
		manage_name.setText(child.getStuName());
		manager_number.setText(child.getStuNo());
		manage_class.setText(child.getStuclass());
		manage_school.setText(child.getSchool());
		manage_address.setText(child.getAddress());
		manage_available.setText(child.getValiddate());
		ImageView iv = ((ImageView) view.findViewById(R.id.manager_photo));
		Util.showNetImage(iv, child.getTid(), lemiApp);
		return view;
	}
}
