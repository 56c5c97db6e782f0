/*
 * Lists the users who praised a post, each with the formatted "opertime", the praiser's "opername"
 * and a circular avatar. The content line of the layout is set to GONE on every bind, because
 * praise rows have no text. Row clicks get no handling.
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

/**
 * 点赞适配器
 */
public class PublishPraiseAdapter extends CommonAdapter<HashMap<String, String>> {
	
	public PublishPraiseAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		helper.getView(R.id.tv_content).setVisibility(View.GONE);
		// Times are parsed with seconds here, while ReplyAdapter shows only hours and minutes.
		String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, date);
		helper.setText(R.id.tv_opername, item.get("opername"));
		// URLs of 10 characters or fewer are not loaded; the view gets the default photo instead.
		if (item.get("photourl") != null && item.get("photourl").length()>10) {
			helper.setCircleImageByUrl(R.id.myphoto,Util.getSmallPath(item.get("photourl"),null));
		} else {
			helper.setCircleImageByUrl(R.id.myphoto, null);
		}
	}
	
	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
	}
}
