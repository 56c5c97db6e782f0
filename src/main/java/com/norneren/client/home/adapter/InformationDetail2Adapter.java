/*
 * Shows the replies to an information item in a ListView with a hand-written view holder, and
 * turns the server's JSON reply pages into that list. handleHttpResult checks the response code,
 * updates replyTotalCount, and parses the body array into InformationReplyBean objects with Gson
 * through a List type built at runtime. Page 1 replaces the list and later pages append to it.
 * Every data change calls notifyDataSetChanged so getView redraws from the current list. An empty
 * list still reports one row, which getView hides.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norneren.client.R;
import com.norneren.client.home.bean.InformationReplyBean;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetail2Adapter extends BaseAdapter {
    /**
     * 回复列表的adapter
     */

    public String replyTotalCount = "0";

    private Context context;
    private List<InformationReplyBean> mDatas = new ArrayList<InformationReplyBean>();
    private DisplayImageOptions options,options2;
    private String TAG = InformationDetail2Adapter.class.getSimpleName();

    /**
     * A null list leaves the empty ArrayList in place. A non-null list is kept by reference, so
     * later changes the caller makes to it show up here.
     */
    public InformationDetail2Adapter(Context context, List<InformationReplyBean> datas) {
        if (datas != null) {
            mDatas = datas;
        }

        this.context = context;

        options = ImageUtil.initImageOptions(null, R.drawable.img_loading_bg);
        // Rounded-corner options for avatars, with my_default_photo2 as the fallback image.
        options2 = ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), R.drawable.my_default_photo2);
    }

    @Override
    public int getCount() {
        // Reports one row even when there is no data. For example, 0 items gives a count of 1, and
        // 3 items gives a count of 3.
        return mDatas.size() == 0 ? 1 : mDatas.size();
    }


    @Override
    public InformationReplyBean getItem(int position) {
        // With an empty list the only position asked for is 0, which yields null and marks the
        // placeholder row.
        return mDatas.size() == 0 && position == 0 ? null : mDatas.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * These three methods change whichever list is current, which may be one that bindData or the
     * constructor took from a caller.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<InformationReplyBean> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(List<InformationReplyBean> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated only when there is no recycled row; otherwise the holder stored in
        // the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_info_detail, null);

            holder.reply_photo_im = (ImageView) convertView.findViewById(R.id.reply_photo_im);
            holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            holder.floor_tv = (TextView) convertView.findViewById(R.id.floor_tv);
            holder.location_tv = (TextView) convertView.findViewById(R.id.location_tv);
            holder.show_r_reply_name_tv = (TextView) convertView.findViewById(R.id.show_r_reply_name_tv);
            holder.reply_name_tv = (TextView) convertView.findViewById(R.id.reply_name_tv);
            holder.show_r_reply_name_value = (TextView) convertView.findViewById(R.id.show_r_reply_name_value);
            holder.show_time_tv = (TextView) convertView.findViewById(R.id.show_time_tv);
            holder.show_r_reply_linear = (LinearLayout) convertView.findViewById(R.id.show_r_reply_linear);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.location_tv.setVisibility(View.GONE);

        InformationReplyBean po = getItem(position);

        if (po == null) {
            // The placeholder row for an empty list is hidden rather than left blank. Recycled
            // rows must be made visible again on the branch below.
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);


            // The quoted parent reply appears only when both its author name and its content are
            // non-empty; otherwise the whole block is hidden.
            if (!TextUtils.isEmpty(po.getReplycontent()) && !TextUtils.isEmpty(po.getReplyname())) {
                holder.show_r_reply_linear.setVisibility(View.VISIBLE);
                holder.show_r_reply_name_tv.setText(po.getReplyname());
                holder.show_r_reply_name_value.setText(po.getReplycontent());
            } else {
                holder.show_r_reply_linear.setVisibility(View.GONE);
            }


            // Photo URLs that are null or ten characters or shorter fall back to the default
            // avatar. Longer ones are passed with the suffix string to Util.getSmallPath and
            // loaded asynchronously.
            if (po.getCphotourl() != null && po.getCphotourl().length() > 10) {
                String photoUrl = Util.getSmallPath(po.getCphotourl(), "@250w_250h_0e_100sh.jpg");
                ImageLoader.getInstance().displayImage(photoUrl, holder.reply_photo_im, options2);
            } else {
                int defaultPhoto = R.drawable.my_default_photo2;
                holder.reply_photo_im.setImageResource(defaultPhoto);
            }

            holder.reply_name_tv.setText(po.getOpername());
            holder.content_tv.setText(po.getContent());


            if (po.getOpertime() != null) {
                String str = Util.strToDate(0, po.getOpertime(), "yyyy-MM-dd HH:mm:ss");
                holder.show_time_tv.setText(str);
            }

        }


        return convertView;
    }


    class ViewHolder {
        ImageView reply_photo_im;
        TextView content_tv;
        TextView floor_tv;
        TextView location_tv;
        TextView reply_name_tv;
        TextView show_time_tv;
        ImageView show_reply_image;

        LinearLayout show_r_reply_linear;
        TextView show_r_reply_name_tv;
        TextView show_r_reply_name_value;

    }


    public String getReplyTotalCount() {
        return replyTotalCount;
    }

    /**
     * Sends message 4096 before anything is parsed. Codes "0" and "1033" both load rows, but only
     * "0" reads "replytotal". Failure is toasted only for page 1; later pages fail silently.
     */
    public void handleHttpResult(@NonNull JSONObject jo, int pageNo, Class<InformationReplyBean> clazz, @NonNull Handler handler) {

        handler.sendEmptyMessage(4096);
        try {

            if ("0".equals(jo.getString("code")) || "1033".equals(jo.getString("code"))) {
                if (!"1033".equals(jo.getString("code"))) {
                    // A missing "replytotal" makes getString throw, so the catch block runs and no
                    // rows are bound for that response.
                    replyTotalCount = jo.getString("replytotal");

                }

                List<InformationReplyBean> rows;
                // A missing or empty "body" gives an empty list. With page 1 this still replaces
                // the data, leaving just the hidden placeholder row.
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

                    // An empty later page sends 4098.
                    if (rows.size() == 0) {

                        handler.sendEmptyMessage(4098);

                    }


                }

            } else {
                if (pageNo == 1) {
                    Util.toast(context.getString(R.string.fail_network));

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNo == 1) {
                Util.toast(context.getString(R.string.fail_network));
            }
        }
    }

    /**
     * Gson needs the full List<clazz> type; a plain List.class would give maps instead of beans.
     */
    protected List<InformationReplyBean> parseItems(JSONArray array, Class<InformationReplyBean> clazz) {
        Gson gson = new Gson();
        List<InformationReplyBean> items = gson.fromJson(array.toString(), new ListType(clazz));
        return items;
    }

    /**
     * A minimal ParameterizedType that stands for List<T> for Gson. Its owner is null because List
     * is a top-level type.
     */
    private class ListType implements ParameterizedType {
        Type[] types;

        public ListType(Type... types) {
            this.types = types;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    /**
     * Takes the caller's list reference instead of copying it. Later clear, addAll and appendData
     * calls change that list.
     */
    public void bindData(List<InformationReplyBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public List<InformationReplyBean> getDatas() {
        return mDatas;
    }

    public void appendData(List<InformationReplyBean> datas) {
        if (this.mDatas != null) {
            this.mDatas.addAll(datas);
        } else {
            this.mDatas = datas;
        }
        notifyDataSetChanged();
    }
}
