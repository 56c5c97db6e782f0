/*
 * Shows replies to an announcement as list rows and loads paged reply results into the list.
 * convert fills each row with the time, text, source label, user name, avatar and an optional
 * picture. Tapping the picture opens ImagePagerActivity with just that one URL. handleHttpResult
 * first sends message 4096, then on code "0" parses the body into rows and passes them to bindData
 * for page 1 or appendData for later pages. On other codes or JSON errors it sends 4097, but only
 * for page 1.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.AnnounceReplyBean;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceReplyAdapter extends CommonAdapter<AnnounceReplyBean> {
    /**
     * Reused holder for the single URL sent to the pager; it is cleared on each tap so an earlier
     * image is never carried over.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    public AnnounceReplyAdapter(Context context, List<AnnounceReplyBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, AnnounceReplyBean item) {
        helper.setViewClickable(R.id.iv_image);
        helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(), "yyyy-MM-dd HH:mm"));
        helper.setText(R.id.tv_content, item.getContent());
        // Access types other than "1" and "2" set no source label.
        if (item.getAccesstype().equals("1")) {
            helper.setText(R.id.tv_accesstype, "发自网站");
        } else if (item.getAccesstype().equals("2")) {
            helper.setText(R.id.tv_accesstype, "发自客户端");
        }
        helper.setText(R.id.tv_username, item.getUsername());
        if (item.getCphotourl() != null) {
            helper.setImageByParam(R.id.iv_friend, item.getCphotourl(), 0, R.drawable.my_default_photo);
        }
        // Only URLs starting with "http:" show the picture, so an "https:" URL hides it like a
        // null one.
        if (item.getUrl() != null && item.getUrl().startsWith("http:")) {
            helper.setVisibility(R.id.iv_image, true);
            helper.setImageByParam(R.id.iv_image, item.getUrl(), 2, R.drawable.img_loading_bg);
        } else {
            helper.setGone(R.id.iv_image, false);
        }
    }

    @Override
    public void onItemClick(int rId, AnnounceReplyBean data, int position) {
        switch (rId) {
            case R.id.iv_image:
                if (getItem(position).getUrl() != null) {
                    imageList.clear();
                    imageList.add(getItem(position).getUrl());
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    intent.putExtra("image_urls", imageList);
                    // Index 0 is used because the list always holds exactly one URL.
                    intent.putExtra("image_index", 0);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<AnnounceReplyBean> clazz,
                                 @NonNull Handler httpHandler) {
        httpHandler.sendEmptyMessage(4096);
        try {

            if ("0".equals(response.getString("code"))) {
                List<AnnounceReplyBean> rows;
                // A missing or empty body gives an empty list, which still goes to bindData or
                // appendData.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    JSONArray ja = response.getJSONArray("body");
                    rows = parseItems(ja, clazz);
                } else {
                    rows = new ArrayList<>();
                }
                if (pageNum == 1) {
                    bindData(rows);
                } else {
                    appendData(rows);
                    // Only later pages report running out, so page 3 with an empty body sends
                    // 4098.
                    if (rows.size() == 0)
                        httpHandler.sendEmptyMessage(4098);
                }
            } else {
                // A failure on a later page sends nothing beyond the earlier 4096.
                if (pageNum == 1)
                    httpHandler.sendEmptyMessage(4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1)
                httpHandler.sendEmptyMessage(4097);
        }
    }
}
