/*
 * Binds class contacts (nickname, mobile number and photo with a default image) into rows of the
 * shared CommonAdapter, and orders parsed items by nickname.
 */
package com.norneren.client.study.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.study.bean.ClassContactBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/***
 * 班级通讯
 * 
 **/
public class ClassContactAdapter extends CommonAdapter<ClassContactBean> {
	 

	public ClassContactAdapter(Context context, List<ClassContactBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, ClassContactBean item) {
		
		helper.setText(R.id.tv_name, item.nickname);
		helper.setText(R.id.tv_mobile, item.tmobile);
		helper.setImageByParam(R.id.iv_friend, item.photourl, 0, R.drawable.my_default_photo);
	}
	@Override
	public void onItemClick(int rId, ClassContactBean data, int position) {
	}

	@Override
	protected List<ClassContactBean> parseItems(JSONArray array,
			Class<ClassContactBean> clazz) {
		// Sorts by String.compareTo, which orders by character code rather than locale collation;
		// every item needs a non-null nickname, or the comparison throws.
		List<ClassContactBean> list = super.parseItems(array, clazz);
		Collections.sort(list, new Comparator<ClassContactBean>() {

			@Override
			public int compare(ClassContactBean lhs, ClassContactBean rhs) {
				return lhs.nickname.compareTo(rhs.nickname);
			}
		});
		return list;
	}
}
