/*
 * Binds one points record per row: its operation time through Util.strToDate, its content, and its
 * num value with the minute unit.
 */
package com.norneren.client.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class IntegralAdapter extends CommonAdapter<HashMap<String, String>> {
    public IntegralAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime, date);
        helper.setText(R.id.tv_more_money, item.get("content"));
        // num is printed as stored, e.g. "30" gives "30 " plus the minute string; a missing key
        // prints "null".
        helper.setText(R.id.tv_more_detail_money, item.get("num") + " " + mContext.getString(R.string.minute));
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }

}
