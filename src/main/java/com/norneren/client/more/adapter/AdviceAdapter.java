/*
 * Binds feedback entries, each a string map, to rows that show the formatted "opertime" and the
 * "content" text. The avatar and name come from the signed-in user held by LemiApp rather than
 * from the item, so every row shows the same person. Row clicks get no handling.
 */
package com.norneren.client.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class AdviceAdapter extends CommonAdapter<HashMap<String, String>> {

	public AdviceAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		
		// Every adapter here parses "opertime" with the same first argument 0 and a full date-time
		// pattern that includes seconds.
		String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, date);
		
		helper.setText(R.id.tv_content, item.get("content"));
		helper.setCircleImageByUrl(R.id.myphoto, Util.getSmallPath(LemiApp.getInstance().getMy().getCphotourl(), null));
		helper.setText(R.id.tv_opername, LemiApp.getInstance().getMy().getUserName());
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		
	}
}
