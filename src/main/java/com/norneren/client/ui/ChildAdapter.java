/*
 * Turns the list of ChildBean entries into rows that show each child's nickname, with a photo
 * loaded through Util.showNetImage using the child's tid and the shared LemiApp.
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
import com.norneren.client.service.ChildBean;
import com.norneren.client.util.Util;

import java.util.List;

public class ChildAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ChildBean> listChild;
	private LemiApp lemiApp;

	public ChildAdapter(Context context, List<ChildBean> listChild,
			LemiApp lemiApp) {
		this.context = context;
		this.listChild = listChild;
		this.lemiApp = lemiApp;
	}

	@Override
	public int getCount() {
		return listChild.size();
	}

	@Override
	public Object getItem(int position) {
		return listChild.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not child ids, so they change whenever the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChildBean child = listChild.get(position);
		// Every call inflates a new child layout and ignores convertView, so rows are never
		// reused, and the inflater is looked up again each time.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.child, null);
		TextView child_name = (TextView) view.findViewById(R.id.child_name);
		ImageView child_photo = (ImageView) view.findViewById(R.id.child_photo);
		child_name.setText(child.getNickname());

		Util.showNetImage(child_photo, child.getTid(), lemiApp);

		return view;
	}
}
