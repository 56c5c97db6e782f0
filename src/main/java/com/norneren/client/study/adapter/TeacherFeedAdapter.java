/*
 * Binds teacher feedback entries into CommonAdapter rows and orders the parsed entries newest
 * first. convert formats the time, fills the text fields and picks a level icon from the grade.
 * parseItems lets the base class turn the JSON array into beans and then sorts them by opertime.
 */
package com.norneren.client.study.adapter;

import android.content.Context;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.study.bean.TeacherFeedBean;
import com.norneren.client.util.TimeUtil;
import com.norneren.client.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class TeacherFeedAdapter extends CommonAdapter<TeacherFeedBean> {
    public TeacherFeedAdapter(Context context, List<TeacherFeedBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void onItemClick(int rId, TeacherFeedBean data, int position) {
    }

    @Override
    public void convert(ViewHolder helper, TeacherFeedBean item) {
        // The raw opertime is reformatted to minute precision for display.
        String date = Util.strToDate(0, item.opertime, "yyyy-MM-dd HH:mm");
        helper.setText(R.id.tv_opertime, date);
        helper.setText(R.id.tv_title, item.stuname);
        helper.setText(R.id.tv_score, item.testname);
        // The operator name is inserted into the publisher_m_ format string.
        helper.setText(R.id.tv_opername, mContext.getString(R.string.publisher_m_, item.opername));
        String score = item.score;
        // The three recognised grade strings map to icons 1 to 3. Any other value, including null,
        // falls through to icon 4, because equals is called on the literal.
        if ("优".equals(score)) {//1
            helper.setImageResource(R.id.iv_icon, R.drawable.feed_level_1);
        } else if ("良".equals(score)) {//2
            helper.setImageResource(R.id.iv_icon, R.drawable.feed_level_2);
        } else if ("中".equals(score)) {//3
            helper.setImageResource(R.id.iv_icon, R.drawable.feed_level_3);
        } else {
            helper.setImageResource(R.id.iv_icon, R.drawable.feed_level_4);
        }
    }

    @Override
    protected List<TeacherFeedBean> parseItems(JSONArray array, Class<TeacherFeedBean> clazz) {
        List<TeacherFeedBean> beanList = super.parseItems(array, clazz);
        //根据时间逆序
        Collections.sort(beanList, new Comparator<TeacherFeedBean>() {
            @Override
            public int compare(TeacherFeedBean lhs, TeacherFeedBean rhs) {
                long opertime1 = TimeUtil.getDate(lhs.opertime).getTime();
                long opertime2 =  TimeUtil.getDate(rhs.opertime).getTime();
                // The comparison is reversed. If lhs is later (opertime1 = 200, opertime2 = 100)
                // it returns -1, so later entries sort first. Equal times keep their parsed order
                // because Collections.sort is stable.
                return opertime2 < opertime1 ? -1 : (opertime2 == opertime1 ? 0 : 1);
            }
        });
        return beanList;
    }
}
