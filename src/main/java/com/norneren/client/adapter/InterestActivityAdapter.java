/*
 * Binds interest-activity maps to rows with a poster, name, signup count, address, author icon and
 * praise and reply counts, and handles taps on the praise and comment areas. A praise tap posts a
 * request and, on success, raises the stored count and marks the item praised, then rebinds so
 * convert shows the highlighted state. A comment tap only passes the position to mCallBack.
 */
package com.norneren.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivityAdapter extends CommonAdapter<HashMap<String, String>> {
    private int viewHeight = 0;

    public InterestActivityAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        // The name overlay and the poster share a third of the screen height, e.g. 1920 / 3 = 640
        // pixels.
        viewHeight = Util.screenHight / 3;
        ArrayList<String> path = setImage(item);

        helper.setText(R.id.tv_circle_name, item.get("opername"));
        // A count of "0" shows a fixed text label in place of the digit; other values pass through
        // unchanged.
        String praisecount = "0".equals(item.get("praisecount")) ? "\u8d5e" : item.get("praisecount");
        String replytotal = "0".equals(item.get("replytotal")) ? "\u8bc4\u8bba" : item.get("replytotal");
        helper.setText(R.id.tv_activity_praise, praisecount);
        helper.setText(R.id.tv_activity_reply, replytotal);
        String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
        helper.setText(R.id.tv_opertime, date);
        helper.getView(R.id.tv_activity_name).setLayoutParams(new RelativeLayout.LayoutParams(-1, viewHeight));
        helper.setText(R.id.tv_activity_name, item.get("name"));
        helper.setText(R.id.tv_signup_num, item.get("reality_num") + "\u4eba\u5df2\u62a5\u540d");
        // address, state and praisestate must be present, as equals is called on the looked-up
        // values. INVISIBLE keeps the row's space when the address is empty.
        if (item.get("address").equals("")) {
            helper.getView(R.id.loc_linear).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.loc_linear).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_activity_address, item.get("address"));
        }
        if (item.get("state").equals("1")) {
            helper.getView(R.id.iv_signup_img).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_signup_img).setVisibility(View.INVISIBLE);
        }

        // These two ids are the ones onItemClick handles.
        helper.setViewClickable(R.id.comment_linear);
        helper.setViewClickable(R.id.praise_linear);
        if (item.get("photourl") != null
                && item.get("photourl").length() > 10) {
            helper.setCircleImageByUrl2(R.id.iv_circle_head_icon, item.get("photourl"));
        }
        // The poster size is set even without an image, so every row keeps the same height.
        helper.getView(R.id.iv_activity_icon).setLayoutParams(new RelativeLayout.LayoutParams(-1, viewHeight));
        if (path != null && path.size() != 0) {
            helper.setImageByUrl2(R.id.iv_activity_icon, path.get(0));
        }

        if (item.get("praisestate").equals("1")) {
            helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise_h);
            ((TextView) helper.getView(R.id.tv_activity_praise)).setTextColor(mContext.getResources().getColor(R.color.red_light));
        } else {
            helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise);
            ((TextView) helper.getView(R.id.tv_activity_praise)).setTextColor(mContext.getResources().getColor(R.color.common_gray_title));
        }
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {
        switch (rId) {
            case R.id.praise_linear:
                doPraise(data, position);
                break;
            case R.id.comment_linear:
                if (mCallBack != null) {
                    mCallBack.refresh(position);
                }
                break;
        }
    }

    /**
     * Returns null when logo is missing or 5 characters or shorter; otherwise it splits logo on
     * ';' and drops literal "null" parts, e.g. "a.jpg;null;b.jpg" gives [a.jpg, b.jpg]. The list
     * can come back empty, so callers check its size too, and only the first entry is shown.
     */
    private ArrayList<String> setImage(HashMap<String, String> item) {
        ArrayList<String> imagePathsList = null;
        String imagePaths = item.get("logo");
        if (imagePaths != null && imagePaths.length() > 5) {
            imagePathsList = new ArrayList<>();
            String[] imagePathArray = imagePaths.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }

    private void doPraise(final HashMap<String, String> data, final int position) {
        JSONObject request = doPraiseReq(data).getJsonObject();
        MyRequest.requestPost("http://server.example/jsonclient", request, "104", new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                try {
                    // On code "0" the count read from data is raised by one and written, with
                    // praisestate "1", into the map at this position in mDatas; code "1011" only
                    // shows a message, and other codes do nothing.
                    if (response.getString("code").equals("0")) {
                        int praiseCount = Integer
                                .valueOf(data.get("praisecount"));
                        praiseCount++;
                        mDatas.get(position).put("praisecount",
                                String.valueOf(praiseCount));
                        mDatas.get(position).put("praisestate",
                                "1");
                        // Rebinding makes convert show the new count and the highlighted praise
                        // icon.
                        notifyDataSetChanged();
                    } else if (response.getString("code").equals(
                            "1011")) {
                        Util.toast("\u4f60\u5df2\u7ecf\u9876\u8fc7\u4e86\uff01");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast("\u70b9\u8d5e\u5931\u8d25");
            }
        });
    }

    /**
     * Combines the fixed command fields with the app's cid, the current user's id and name, and
     * this item's id.
     */
    private JsonRequest doPraiseReq(HashMap<String, String> data) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "6");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("id", data.get("id"));
        req.put("opername", LemiApp.getInstance().getMy().getUserName());
        return req;
    }
}
