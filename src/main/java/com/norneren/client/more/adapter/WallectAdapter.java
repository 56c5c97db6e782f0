/*
 * Draws each record held as a string map: the opertime value converted by Util.strToDate, the
 * opercontent text, and the amount followed by 元.
 */
package com.norneren.client.more.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class WallectAdapter  extends CommonAdapter<HashMap<String, String>> {
    public WallectAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        // Passes the raw opertime value, a leading 0 and the yyyy-MM-dd HH:mm:ss pattern to
        // Util.strToDate and shows the string it returns.
        String date = Util.strToDate(0,item.get("opertime"),"yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime,date);
        helper.setText(R.id.tv_more_money,item.get("opercontent"));
        // A missing amount key prints "null 元", because string concatenation turns a null value
        // into "null".
        helper.setText(R.id.tv_more_detail_money,item.get("amount")+" 元");
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }
}
