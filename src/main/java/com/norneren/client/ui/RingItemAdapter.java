/*
 * Adapts the rings list, shared by reference with RingActivity, to rows of ring names, and shows a
 * checked radio on the row whose id matches curRingId. The current id is fixed when the adapter is
 * built, so showing a new selection needs a new adapter.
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
import com.norneren.client.service.RingBean;

import java.util.List;

class RingItemAdapter extends BaseAdapter {

	private List<RingBean> rings;
	private String curRingId;
	private LayoutInflater inflater;
	private Context context;

	public RingItemAdapter(List<RingBean> rings, String curRingId, Context context) {
		super();
		this.rings = rings;
		this.curRingId = curRingId;
		this.context = context;
	}

	@Override
	public int getCount() {
		return rings.size();
	}

	@Override
	public Object getItem(int position) {
		return rings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RingBean ring = rings.get(position);
		// A new row is inflated on every call and convertView is ignored, so unmatched rows always
		// start from the layout's default image.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ring_item, null);
		TextView ring_name = (TextView) view.findViewById(R.id.ring_name);
		ring_name.setText(ring.getRingname());
		// The comparison ignores case. If curRingId is null, equalsIgnoreCase returns false and no
		// row is checked.
		if (ring.getRingid().equalsIgnoreCase(this.curRingId)) {
			((ImageView) view.findViewById(R.id.ring_radio))
					.setImageResource(R.drawable.ic_radio_checked);
		}
		return view;
	}

}
