/*
 * Lists replies to a published item, each with the formatted "opertime", the reply "content", the
 * author's "opername" and a circular avatar. The avatar comes from the item's "cphotourl", so each
 * row shows its own author, and the URL goes to getSmallPath with no length check.
 */
package com.norneren.client.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class PublishReplyAdapter extends CommonAdapter<HashMap<String, String>> {

	public PublishReplyAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {

		String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, date);
		
		helper.setText(R.id.tv_content, item.get("content"));
		helper.setCircleImageByUrl(R.id.myphoto, Util.getSmallPath(item.get("cphotourl"), null));
		helper.setText(R.id.tv_opername, item.get("opername"));
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		
	}
}
