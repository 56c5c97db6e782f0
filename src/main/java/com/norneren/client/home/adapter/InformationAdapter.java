/*
 * Binds information articles (title, read, comment and praise counts, time and cover) and converts
 * paged JSON responses into list data. handleHttpResult sends 4096 first, then on code "0" parses
 * the body through parseItems. It hands page 1 to bindData and later pages to appendData, and
 * sends 4099 when setType has stored a type. Failures on page 1 show a toast and send 4097.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.InformationDetailBean;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationAdapter extends CommonAdapter<InformationDetailBean> {
    /**
     * Only whether this is null matters in the shown code: a non-null value makes each successful
     * response also send 4099.
     */
    private String type;

    public InformationAdapter(Context context, List<InformationDetailBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, InformationDetailBean item) {
        helper.setText(R.id.tv_information_title, item.getTitle());
        helper.setText(R.id.tv_information_read, item.getReadCount());
        helper.setText(R.id.tv_information_reply, item.getCommentCount());
        helper.setText(R.id.tv_information_praise, item.getPraiseCount());
        helper.setText(R.id.tv_information_time, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        // The cover height is a third of Util.screenHight, reset on every bind; for example 1920
        // gives 640 px.
        helper.getView(R.id.iv_information_icon).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.screenHight / 3));
        // The cover path goes through Util.getSmallPath with a size suffix before loading, with
        // img_loading_bg as the fallback.
        helper.setImageByParam(R.id.iv_information_icon, Util.getSmallPath(item.getCover(), "@720w_405h_0e_100sh.jpg"), 2, R.drawable.img_loading_bg);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onItemClick(int rId, InformationDetailBean data, int position) {
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<InformationDetailBean> clazz, @NonNull Handler httpHandler) {
        httpHandler.sendEmptyMessage(4096);
        try {
            // Only "0" counts as success here; "1033" is handled in the failure branch.
            if ("0".equals(response.getString("code"))) {
                List<InformationDetailBean> rows;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<InformationDetailBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }
                if (type != null) {
                    httpHandler.sendEmptyMessage(4099);
                }
            } else {
                // On page 1 any failure shows a toast and sends 4097; on later pages only "1033"
                // sends 4098, and other codes are silent.
                if (pageNum == 1) {
                    Util.toast(mContext.getString(R.string.fail_network));
                    httpHandler.sendEmptyMessage(4097);
                } else if ("1033".equals(response.getString("code"))) {
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        } catch (JSONException e) {
            // Parse errors are reported only on page 1, matching the failure branch.
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast(mContext.getString(R.string.fail_network));
                httpHandler.sendEmptyMessage(4097);
            }
        }
    }
}
