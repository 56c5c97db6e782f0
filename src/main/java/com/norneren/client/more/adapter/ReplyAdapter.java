/*
 * Shows reply rows with the time as yyyy-MM-dd HH:mm, the reply content and the author's name in
 * brackets. The praise block of the layout is set INVISIBLE on every bind, which keeps its space
 * in the row.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.view.View;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class ReplyAdapter extends CommonAdapter<HashMap<String, String>> {

	public ReplyAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		helper.getView(R.id.layout_praise).setVisibility(View.INVISIBLE);
		
		String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm");
		helper.setText(R.id.tv_reply_time,date);
		helper.setText(R.id.tv_reply_content, item.get("content"));
		
		// With a null photourl or one of ten characters or fewer, no image call is made, so
		// iv_reply_icon keeps what it showed before. Longer URLs load as given, without
		// getSmallPath.
		if (item.get("photourl") != null && item.get("photourl").length()>10) {
			helper.setCircleImageByUrl(R.id.iv_reply_icon,item.get("photourl"));
		}
		// The bracketed name is followed by a full-width space inside the text.
		helper.setText(R.id.tv_reply_name, "["+item.get("username")+"]　");
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		
	}

}
