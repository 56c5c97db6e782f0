/*
 * Lists the activities the user published, each with its release time, name, sign-up, reply and
 * praise counts, and a logo. Taps on the three counters go to the host through mCallBack with
 * codes 1, 2 and 3 and the row position. A logo tap opens the image pager.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.content.Intent;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishAdapter extends CommonAdapter<HashMap<String, String>> {

	public PublishAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_more_publish_time, date+mContext.getResources().getString(R.string.released_the_activity));
		helper.setText(R.id.tv_publish_name, item.get("name"));

		helper.setViewClickable(R.id.iv_more_publish_logo);
		helper.setViewClickable(R.id.tv_more_singup);
		helper.setViewClickable(R.id.tv_more_reply);
		helper.setViewClickable(R.id.tv_more_parise);

		helper.setText(R.id.tv_more_singup, item.get("reality_num"));
		helper.setText(R.id.tv_more_reply, item.get("replytotal"));
		helper.setText(R.id.tv_more_parise, item.get("praisecount"));

		// The logo string is expanded with a thumbnail suffix for the row and with a different
		// suffix for the pager, so each requests its own image variant. A null or empty result
		// falls back to the loading drawable.
		ArrayList<String> path = Util.setImageOriginal(item.get("logo"), "@250w_250h_0e_100sh.jpg");
		if (path == null || path.size()==0) {
			helper.setImageResource(R.id.iv_more_publish_logo, R.drawable.img_loading_bg);
		}else {
			helper.setImageByUrl(R.id.iv_more_publish_logo, path.get(0));
		}
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		switch (rId) {
		// The pager receives the whole list from setImageOriginal and opens at its first entry.
		case R.id.iv_more_publish_logo:
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", Util.setImageOriginal(data.get("logo"), "@80q.png"));
			intent.putExtra("image_index", 0);
			mContext.startActivity(intent);
			break;
		case R.id.tv_more_singup:
			// Each counter branch does nothing when no callback is set.
			if (mCallBack != null) {
				mCallBack.refresh(1, position);
			}
			break;

		case R.id.tv_more_reply:
			if (mCallBack != null) {
				mCallBack.refresh(2, position);
			}
			break;

		case R.id.tv_more_parise:
			if (mCallBack != null) {
				mCallBack.refresh(3, position);
			}
			break;
		default:
			break;
		}
	}
}
