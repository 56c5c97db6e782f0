/*
 * Shows each system message's time and content, using the wifi_no_safe string resource when the
 * content is null or empty.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.more.bean.SystemMessageBean;

import java.util.List;

public class SystemMessageAdapter extends CommonAdapter<SystemMessageBean> {
    public SystemMessageAdapter(Context context, List<SystemMessageBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, SystemMessageBean item) {
        helper.setText(R.id.tv_opertime,item.getOpertime());
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows the resource
        // text.
        helper.setText(R.id.tv_content, TextUtils.isEmpty(item.getContent())? mContext.getString(R.string.wifi_no_safe):item.getContent());
    }

    /**
     * Row clicks are ignored.
     */
    @Override
    public void onItemClick(int rId, SystemMessageBean data, int position) {

    }
}
