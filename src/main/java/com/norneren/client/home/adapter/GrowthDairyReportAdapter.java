package com.norneren.client.home.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;

import java.util.List;

/**
 * 举报原因的单选列表,选中的一行显示勾选
 */
public class GrowthDairyReportAdapter extends CommonAdapter<String> {

    private int selectPosition = -1;

    public GrowthDairyReportAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, String item) {
        helper.setText(R.id.tv_report_reason, item);
        helper.setImageResource(R.id.iv_report_check, helper.getPosition() == selectPosition
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }
}
