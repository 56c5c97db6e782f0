/*
 * Binds SchoolAnnounceBean items to rows through the CommonAdapter base, whose convert method uses
 * the ViewHolder helper. It fills the title, the formatted time, the publisher and the view and
 * reply counts.
 */
package com.norneren.client.home.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.SchoolAnnounceBean;
import com.norneren.client.util.Util;

import java.util.List;

/**
 * 学校公告适配器
 *
 */
public class SchoolAnnounceAdapter extends CommonAdapter<SchoolAnnounceBean> {

	public SchoolAnnounceAdapter(Context context, List<SchoolAnnounceBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, SchoolAnnounceBean item) {
		// The operation time passes through Util.strToDate with the pattern "yyyy-MM-dd HH:mm"
		// before display.
		helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm"));
		helper.setText(R.id.tv_title, item.getTitle());
		// The publisher line is a label from string resources, then a space, then the publisher
		// name.
		helper.setText(R.id.tv_opername, mContext.getString(R.string.publisher_m) + " "+item.getOpername());
		// The view and reply totals are passed to setText exactly as the bean returns them.
		helper.setText(R.id.viewtotal,item.getViewtotal());
		helper.setText(R.id.replytotal,item.getReplytotal());
	}
	@Override
	public void onItemClick(int rId, SchoolAnnounceBean data, int position) {

	}
}
