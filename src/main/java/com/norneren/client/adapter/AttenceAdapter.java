/*
 * Fills one attendance row from a string map with its formatted time, its reason, a colored
 * leave-type label, a colored approval-state label and its start and end times. Codes stored as
 * strings pick the texts and colors, and item clicks do nothing.
 */
package com.norneren.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

public class AttenceAdapter extends CommonAdapter<HashMap<String, String>> {

    public AttenceAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        // curtime is passed through Util.strToDate together with the pattern it is expected to
        // match, and the result is shown as returned.
        String date = Util.strToDate(0, item.get("curtime"), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime, date);
        helper.setText(R.id.tv_reason, item.get("opercontent"));

        // attendtype "1" gives the sick-leave label, "2" personal leave, and any other value the
        // generic label; each goes through the exp_ format string and gets its own color. The map
        // must hold attendtype and state, since equals is called on the looked-up value.
        if (item.get("attendtype").equals("1")) {
            helper.setText(R.id.tv_attence_type, mContext.getString(R.string.exp_, mContext.getString(R.string.sick_leave)));
            ((TextView) helper.getView(R.id.tv_attence_type)).setTextColor(Color.parseColor("#2dc4ae"));

        } else if (item.get("attendtype").equals("2")) {
            helper.setText(R.id.tv_attence_type, mContext.getString(R.string.exp_, mContext.getString(R.string.personal_leave)));
            ((TextView) helper.getView(R.id.tv_attence_type)).setTextColor(Color.parseColor("#ff8839"));

        } else {
            helper.setText(R.id.tv_attence_type, mContext.getString(R.string.exp_, mContext.getString(R.string.other)));
            ((TextView) helper.getView(R.id.tv_attence_type)).setTextColor(Color.parseColor("#ffbf32"));
        }
        // state "1" shows the authorize text in green, "2" decline in red, and anything else, for
        // example "0", the not-accepted text in orange.
        if (item.get("state").equals("1")) {
            ((TextView) helper.getView(R.id.iv_state)).setTextColor(Color.parseColor("#1ebc3a"));
            helper.setText(R.id.iv_state, mContext.getString(R.string.authorize));
        } else if (item.get("state").equals("2")) {
            ((TextView) helper.getView(R.id.iv_state)).setTextColor(Color.parseColor("#fa6656"));
            helper.setText(R.id.iv_state, mContext.getString(R.string.decline));
        } else {
            ((TextView) helper.getView(R.id.iv_state)).setTextColor(Color.parseColor("#ff8839"));
            helper.setText(R.id.iv_state, mContext.getString(R.string.not_accept));
        }
        // Start and end times are shown as stored, after their label and three spaces.
        helper.setText(R.id.tv_start_time, mContext.getString(R.string.from) + "   " + item.get("starttime"));
        helper.setText(R.id.tv_end_time, mContext.getString(R.string.to) + "   " + item.get("endtime"));
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {

    }

}
