/*
 * Lists activities, each with a banner image and a coloured status badge worked out from its apply
 * time, start time and state. handleHttpResult parses one JSON page into rows, binds it for page 1
 * or appends it after that, and signals the outcome through the given Handler. The search flag
 * changes only how an empty first page is handled.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.MixinActivityBean;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixinActivityAdapter extends CommonAdapter<MixinActivityBean> {

    /**
     * When true, an empty first page skips bindData, so the list on screen is left as it was.
     */
    private boolean flag = false;
    /**
     * Holds only the most recently parsed page, not the whole list. It is null until the first
     * successful response.
     */
    List<MixinActivityBean> rows;

    public MixinActivityAdapter(Context context, List<MixinActivityBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, MixinActivityBean item) {

        // Only the first path from Util.setImageOriginal is used. The image height is set to a
        // third of the screen height even when there is no path.
        ArrayList<String> path = Util.setImageOriginal(item.getLogo(), "@720w_405h_0e_100sh.jpg");

        helper.getView(R.id.iv_mixin_activity).setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                Util.screenHight / 3));

        if (path != null && path.size() != 0) {

            helper.setImageByUrl2(R.id.iv_mixin_activity, path.get(0));
        }

        String date_formart = "yyyy-MM-dd HH:mm";

        // While the apply time is not past, the state decides the badge: "0" gives a green
        // "beginning" badge, and anything else gives a blue "applying" badge. getState must not be
        // null here.
        if (!Util.isPast(item.getApply_time(), date_formart)) {
            if (item.getState().equals("0")) {
                helper.getView(R.id.tv_state).setBackgroundColor(mContext.getResources().getColor(R.color.color_green));
                helper.setText(R.id.tv_state, mContext.getString(R.string.beginning));
            } else {
                helper.getView(R.id.tv_state).setBackgroundColor(mContext.getResources().getColor(R.color.common_bule));
                helper.setText(R.id.tv_state, mContext.getString(R.string.applying));
            }
        } else {
            // Once the apply time is past, a start time that is not yet past gives the green
            // "beginning" badge. When both times are past, the badge ends as the gray "ended"
            // label.
            if (!Util.isPast(item.getTime(), date_formart)) {
                helper.getView(R.id.tv_state).setBackgroundColor(mContext.getResources().getColor(R.color.color_green));
                helper.setText(R.id.tv_state, mContext.getString(R.string.beginning));
            } else {
                if (!Util.isPast(item.getTime(), date_formart)) {
                    helper.getView(R.id.tv_state).setBackgroundColor(mContext.getResources().getColor(R.color.red_light));
                    helper.setText(R.id.tv_state, mContext.getString(R.string.activity_going));
                } else {
                    helper.getView(R.id.tv_state).setBackgroundColor(mContext.getResources().getColor(R.color.gray));
                    helper.setText(R.id.tv_state, mContext.getString(R.string.ended));
                }
            }
        }

    }

    @Override
    public void onItemClick(int rId, MixinActivityBean data, int position) {

    }

    public void setSearchFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getSearchFlag() {
        return flag;
    }

    public List<MixinActivityBean> getRows() {
        return rows;
    }


    @Override
    public void handleHttpResult(@NonNull JSONObject jo, int pageNo, Class<MixinActivityBean> clazz, @NonNull Handler handler) {

        handler.sendEmptyMessage(4096);

        try {
            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");

                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }

                if (pageNo == 1) {
                    // Returning early skips the 4099 sent below, because 4099 has already been
                    // sent here.
                    if (flag && rows.size() == 0) {
                        handler.sendEmptyMessage(4099);
                        return;

                    } else {
                        bindData(rows);

                    }

                } else {
                    appendData(rows);

                    if (rows.size() == 0) {
                        handler.sendEmptyMessage(4098);

                    }

                }
                handler.sendEmptyMessage(4099);
            } else {
                if (pageNo == 1) {
                    handler.sendEmptyMessage(4097);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNo == 1) {
                handler.sendEmptyMessage(4097);
            }

        }
    }
}
