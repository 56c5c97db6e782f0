/*
 * Draws each record held as a string map: the converted opertime, the time value, the title, and
 * an icon chosen by the type value.
 */
package com.norneren.client.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class WatchRecordAdapter extends CommonAdapter<HashMap<String, String>> {
    public WatchRecordAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        // Converts opertime the same way as the other map-based list, through Util.strToDate with
        // the yyyy-MM-dd HH:mm:ss pattern.
        String date = Util.strToDate(0,item.get("opertime"),"yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime,date);
        helper.setText(R.id.tv_record_alltime,item.get("time"));
        helper.setText(R.id.tv_record_title,item.get("title"));
        // Only type "2" gets img_play; any other value, e.g. "1", gets img_listener. A map without
        // a type key throws NullPointerException, because equals is called on the null value.
        if (item.get("type").equals("2")) {

            helper.setImageResource(R.id.iv_type,R.drawable.img_play);
        } else {

            helper.setImageResource(R.id.iv_type,R.drawable.img_listener);
        }
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }
}
