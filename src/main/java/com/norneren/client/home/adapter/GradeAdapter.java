/*
 * Fills each grade row with the student name, the course and a score formatted through the _score
 * string resource; row clicks do nothing.
 */
package com.norneren.client.home.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.GradeBean;

import java.util.List;

public class GradeAdapter extends CommonAdapter<GradeBean> {
    public GradeAdapter(Context context, List<GradeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, GradeBean item) {
        helper.setText(R.id.tv_title, item.getStuname());
        helper.setText(R.id.tv_course, item.getCourse());
        // Scores ending in ".0" keep only the integer part: "85.0" splits on the escaped dot into
        // ["85", "0"] and shows "85", while "85.5" is passed through whole.
        if (item.getScore().endsWith(".0")) {
            String[] scores = item.getScore().split("\\.");
            helper.setText(R.id.tv_score, mContext.getString(R.string._score, scores[0]));
        } else {
            helper.setText(R.id.tv_score, mContext.getString(R.string._score, item.getScore()));
        }


    }

    @Override
    public void onItemClick(int rId, GradeBean data, int position) {

    }
}
