/*
 * Shows one row per invited user, with the item's "photourl" as a circular avatar and its
 * "username" as the name. The time slot holds a fixed "invited" label instead of a date.
 */
package com.norneren.client.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class InviteCodeAdapter extends CommonAdapter<HashMap<String, String>> {

	public InviteCodeAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		helper.setText(R.id.tv_opertime, "已邀请");
		helper.setCircleImageByUrl(R.id.myphoto, Util.getSmallPath(item.get("photourl"), null));
		helper.setText(R.id.tv_opername, item.get("username"));
		// Invite items carry no content text, so tv_content is switched with setGone(..., false)
		// on every bind.
		helper.setGone(R.id.tv_content, false);
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		
	}
}
