/*
 * Binds class-style reply rows and turns paged JSON reply responses into list data.
 * handleHttpResult checks the response code and parses the body array through parseItems. It then
 * hands page 1 to bindData and later pages to appendData, and stores the reply total in
 * replyTotalCount for getReplyTotalCount. convert fills each row from a ClassStyleReplyBean, and
 * onItemClick splits the row's url into a list and opens ImagePagerActivity on it.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.ClassStyleReplyBean;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassStyleDetailAdapter extends CommonAdapter<ClassStyleReplyBean> {

    /**
     * Holds the replytotal string from the last response with code "0"; it stays "0" until such a
     * response arrives, and a "1033" response leaves it unchanged.
     */
    public String replyTotalCount = "0";

    public ClassStyleDetailAdapter(Context context, List<ClassStyleReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ClassStyleReplyBean item) {
        helper.setGone(R.id.location_tv, false);
        // The quoted reply block shows only when both reply name and reply content are non-empty;
        // otherwise it is set gone, and each branch sets visibility explicitly.
        if (!TextUtils.isEmpty(item.getReplycontent()) && !TextUtils.isEmpty(item.getReplyname())) {
            helper.setVisibility(R.id.show_r_reply_linear, true);
            helper.setText(R.id.show_r_reply_name_tv, item.getReplyname());
            helper.setText(R.id.show_r_reply_name_value, item.getReplycontent());
        } else {
            helper.setGone(R.id.show_r_reply_linear, false);
        }

        // A null icon, or one of ten characters or fewer, falls back to the default photo
        // resource.
        if (item.getIcon() != null && item.getIcon().length() > 10) {
            helper.setImageByParam(R.id.reply_photo_im, item.getIcon(), 1, R.drawable.my_default_photo2);
        } else {
            helper.setImageResource(R.id.reply_photo_im, R.drawable.my_default_photo2);
        }
        helper.setText(R.id.reply_name_tv, item.getOpername());
        helper.setText(R.id.content_tv, item.getContent());
        helper.setText(R.id.show_time_tv, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm:ss"));

        // The reply image height is reset on every bind to a quarter of Util.screenHight, at full
        // width; for example 1920 gives 480 px.
        helper.getView(R.id.show_reply_image).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.screenHight / 4));
        if (!TextUtils.isEmpty(item.getUrl())) {
            helper.setVisibility(R.id.show_reply_image, true);
            helper.setImageByUrl2(R.id.show_reply_image, item.getUrl());
        } else {
            helper.setGone(R.id.show_reply_image, false);
        }
        helper.setViewClickable(R.id.show_reply_image);

    }

    @Override
    public void onItemClick(int rId, ClassStyleReplyBean data, int position) {
        // Acts only when setImage returns a list, that is, when the url is longer than five
        // characters; the pager opens at index 0, and rId and position are not consulted.
        if (setImage(data) != null) {
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            intent.putExtra("image_urls", setImage(data));
            intent.putExtra("image_index", 0);
            mContext.startActivity(intent);
        }
    }

    /**
     * Splits url on ';' and drops literal "null" entries, so "a.jpg;null;b.jpg" gives [a.jpg,
     * b.jpg]. Returns null, not an empty list, for a null url or one of five characters or fewer.
     */
    private ArrayList<String> setImage(ClassStyleReplyBean item) {
        String imagePaths = item.getUrl();
        ArrayList<String> imagePathsList = null;
        if (imagePaths != null && imagePaths.length() > 5) {
            imagePathsList = new ArrayList<String>();
            String[] imagePathArray = imagePaths.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }

    public String getReplyTotalCount() {
        return replyTotalCount;
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<ClassStyleReplyBean> clazz, @NonNull Handler httpHandler) {
        // Message 4096 is sent before any parsing, so it goes out for every response, including
        // failures.
        httpHandler.sendEmptyMessage(4096);
        try {
            // Codes "0" and "1033" both count as data responses; any other code only shows a
            // load-failure toast, and only on page 1.
            if ("0".equals(response.getString("code")) || "1033".equals(response.getString("code"))) {
                if (!"1033".equals(response.getString("code"))) {
                    replyTotalCount = response.getString("replytotal");
                }
                List<ClassStyleReplyBean> rows;
                // A missing or empty body becomes an empty list, so the page handling below still
                // runs.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<ClassStyleReplyBean>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // An empty later page sends 4098; an empty first page does not.
                    if (rows.size() == 0) {
                        httpHandler.sendEmptyMessage(4098);
                    }
                }
            } else if (pageNum == 1) {
                Util.toast("数据加载失败");
            }
        } catch (JSONException e) {
            // A missing code or replytotal, or a malformed body, lands here and leaves the list
            // data as it was.
            e.printStackTrace();
            if (pageNum == 1) {
                Util.toast("数据加载失败");
            }
        }
    }
}
