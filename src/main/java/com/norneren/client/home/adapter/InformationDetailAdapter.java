/*
 * Binds reply rows through the shared CommonAdapter base, setting each field of the item layout by
 * view id. handleHttpResult reads the same reply JSON as the ListView adapter: it sets
 * replyTotalCount, parses "body" with the inherited parseItems, then binds page 1 or appends later
 * pages. This version also shows an optional reply image sized from the screen height.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.InformationReplyBean;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailAdapter extends CommonAdapter<InformationReplyBean> {


    public String replyTotalCount = "0";

    public InformationDetailAdapter(Context context, List<InformationReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }



    /**
     * Item clicks do nothing here.
     */
    @Override
    public void onItemClick(int rId, InformationReplyBean data, int position) {

    }

    @Override
    public void convert(ViewHolder helper, InformationReplyBean item) {

        // The location field is hidden on every row.
        helper.setGone(R.id.location_tv, false);

        // The quoted parent reply shows only when both its name and content are non-empty.
        if (!TextUtils.isEmpty(item.getReplycontent()) && !TextUtils.isEmpty(item.getReplyname())) {

            helper.setVisibility(R.id.show_r_reply_linear, true);
            helper.setText(R.id.show_r_reply_name_tv, item.getReplyname());
            helper.setText(R.id.show_r_reply_name_value, item.getReplycontent());

        } else {
            helper.setGone(R.id.show_r_reply_linear, false);
        }


        // URLs of ten characters or fewer use the default avatar. Longer ones load through
        // setImageByParam with that avatar as the fallback.
        if (item.getCphotourl() != null && item.getCphotourl().length() > 10) {

            helper.setImageByParam(R.id.reply_photo_im, Util.getSmallPath(item.getCphotourl(), "@250w_250h_0e_100sh.jpg"), 1, R.drawable.my_default_photo2);
        } else {
            helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo2);
        }


        helper.setText(R.id.reply_name_tv, item.getOpername());
        helper.setText(R.id.content_tv, item.getContent());

        helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));

        //图片高度为屏幕高度的四分之一
        helper.getView(R.id.show_reply_image).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                (Util.screenHight / 4)));

        // The reply image shows only when the item has a URL; otherwise its view is gone. It is
        // made clickable either way.
        if (!TextUtils.isEmpty(item.getUrl())) {

            helper.setVisibility(R.id.show_reply_image, true);

            helper.setImageByUrl2(R.id.show_reply_image, Util.getSmallPath(item.getUrl(), "@720w_405h_0e_100sh.jpg"));
        } else {
            helper.setGone(R.id.show_reply_image, false);
        }

        helper.setViewClickable(R.id.show_reply_image);

    }


    public String getReplyTotalCount() {
        return replyTotalCount;
    }

    /**
     * Message 4096 goes out first. Codes "0" and "1033" load rows, and only "0" updates
     * "replytotal". An empty later page sends 4098. For page 1, a JSON error or any other code
     * shows a network-failure toast.
     */
    @Override
    public void handleHttpResult(@NonNull JSONObject jo, int pageNo, Class<InformationReplyBean> clazz, @NonNull Handler handler) {

        handler.sendEmptyMessage(4096);
        try {

            if ("0".equals(jo.getString("code")) || "1033".equals(jo.getString("code"))) {
                if (!"1033".equals(jo.getString("code"))) {
                    replyTotalCount = jo.getString("replytotal");

                }

                List<InformationReplyBean> rows;
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }

                if (pageNo == 1) {
                    bindData(rows);

                } else {
                    appendData(rows);

                    if (rows.size() == 0) {

                        handler.sendEmptyMessage(4098);

                    }


                }

            } else {
                if (pageNo == 1) {
                    Util.toast(mContext.getString(R.string.fail_network));

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNo == 1) {
                Util.toast(mContext.getString(R.string.fail_network));
            }
        }

    }
}
