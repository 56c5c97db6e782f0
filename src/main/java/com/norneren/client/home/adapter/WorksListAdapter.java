/*
 * Binds a list of WorksBean items to rows that show a picture, time, comment count, praise count
 * and description, and handles taps on a row's picture, share, praise and delete views. getView
 * inflates or reuses a row, caches its views in a ViewHolder and stores the row position as the
 * tag of each clickable view, so one shared listener per kind can find the item. Share and delete
 * taps go to an optional callback, and picture taps open ImagePagerActivity. Praise taps post a
 * request and, on success, update the bean in the shared list and redraw. All four listeners share
 * one timestamp, so a tap within a second of the last accepted tap is ignored.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//作品点赞列表
public class WorksListAdapter extends BaseAdapter {

    private Context context;
    private int resourceId;
    /**
     * The caller's list is used directly. Praise responses change its beans in place, and getCount
     * reads its current size.
     */
    private List<WorksBean> data;
    private DisplayImageOptions options;
    /**
     * Implemented by the host screen. It receives the bean for a share tap and the row position
     * for a delete tap, and both taps are dropped while no listener is set.
     */
    public interface ShareOnclickCallbackListener{
        public void shareClickCallback(WorksBean worksBean);
        public void deleteClickCallback(int position);
    }
    /**
     * One instance of each click listener serves every row. The row is identified by the position
     * stored as the clicked view's tag in getView.
     */
    private PraiseClickListener praiseListener;
    private DeleteClickListener deleteClickListener;
    private ImageviewClickListener imageListener;
    private ShareClickListener shareListener;
    private ShareOnclickCallbackListener listenerCallback;
    private LemiApp lemiApp;
    /**
     * Time of the last accepted tap, shared by all four listeners. A tap counts only if more than
     * 1000 ms have passed, e.g. a praise at t=5000 blocks a share at t=5800 but not one at t=6001.
     */
    private long currentClickTime = 0;

    private String TAG = "WorksListAdapter";

    /**
     * Builds the listeners and image options once. lemiApp supplies the class id, child tid and
     * user name sent with praise requests.
     */
    public WorksListAdapter(List<WorksBean> data, Context context,int resourceId,LemiApp lemiApp) {
        this.data = data;
        this.context = context;
        this.resourceId = resourceId;
        options = Util.getListviewDisplayImageOptions();
        imageListener = new ImageviewClickListener();
        shareListener = new ShareClickListener();
        praiseListener = new PraiseClickListener();
        deleteClickListener = new DeleteClickListener();
        this.lemiApp = lemiApp;
    }

    public void setListenerCallback(ShareOnclickCallbackListener listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflation and view lookup happen only for a new row; a recycled row brings its
        // ViewHolder in its tag.
        if(contentView == null){
            contentView = LayoutInflater.from(context).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.show_imageview = (ImageView) contentView.findViewById(R.id.show_imageview);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.show_imageview.getLayoutParams();
            // The picture takes one third of the screen height. This is set only at inflation,
            // because recycled rows keep their layout params.
            lp.height = Util.screenHight/3;
            viewHolder.show_time_tv = (TextView) contentView.findViewById(R.id.show_time_tv);

            viewHolder.comment_linear = (LinearLayout) contentView.findViewById(R.id.comment_linear);
            viewHolder.comment_iv = (ImageView) contentView.findViewById(R.id.comment_iv);
            viewHolder.show_comment_tv = (TextView) contentView.findViewById(R.id.show_comment_tv);

            viewHolder.praise_linear = (LinearLayout) contentView.findViewById(R.id.praise_linear);
            viewHolder.praise_iv = (ImageView) contentView.findViewById(R.id.praise_iv);
            viewHolder.show_praise_tv = (TextView) contentView.findViewById(R.id.show_praise_tv);

            viewHolder.works_describe_tv = (TextView) contentView.findViewById(R.id.works_describe_tv);
            viewHolder.share_btn_tv = (TextView) contentView.findViewById(R.id.share_btn_tv);
            viewHolder.delete_linear = (LinearLayout) contentView.findViewById(R.id.delete_linear);

            viewHolder.show_imageview.setOnClickListener(imageListener);
            viewHolder.share_btn_tv.setOnClickListener(shareListener);
            viewHolder.praise_linear.setOnClickListener(praiseListener);
            viewHolder.delete_linear.setOnClickListener(deleteClickListener);

            contentView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // Positions are tagged again on every call, because a recycled row may now show a
        // different item.
        viewHolder.show_imageview.setTag(i);
        viewHolder.share_btn_tv.setTag(i);
        viewHolder.praise_linear.setTag(i);
        viewHolder.delete_linear.setTag(i);

        WorksBean worksBean = data.get(i);
        String time = worksBean.opertime;
        if (TextUtils.isEmpty(time)) {
            time = "";
        }
        List<String> files = worksBean.files;
        String praiseStr = worksBean.praisecount;
        // An empty or "0" count shows the word from R.string.praise instead of a number; the reply
        // count below falls back to R.string.comment the same way.
        if (TextUtils.isEmpty(praiseStr)||"0".equals(praiseStr)) {
            praiseStr = context.getResources().getString(R.string.praise);
        }
        String replyStr = worksBean.replytotal;
        if (TextUtils.isEmpty(replyStr)||"0".equals(replyStr)) {
            replyStr = context.getResources().getString(R.string.comment);
        }
        String contentStr = worksBean.content;
        if (TextUtils.isEmpty(contentStr)) {
            contentStr = "";
        }

        String praisestate = worksBean.praisestate;
        // An empty state counts as not praised, the same rule PraiseClickListener uses.
        if (TextUtils.isEmpty(praisestate)) {
            praisestate = "0";
        }

        viewHolder.show_time_tv.setText(time);

        viewHolder.show_comment_tv.setText(replyStr);
        viewHolder.show_praise_tv.setText(praiseStr);

        viewHolder.works_describe_tv.setText(contentStr);

        // "0" gives the default icon and a white count, and "1" gives the highlighted icon and a
        // red count.
        if ("0".equals(praisestate)) {
            viewHolder.praise_iv.setBackgroundResource(R.drawable.home_works_praise_default_icon);
            viewHolder.show_praise_tv.setTextColor(context.getResources().getColor(R.color.common_white));
        } else if ("1".equals(praisestate)) {
            viewHolder.praise_iv.setBackgroundResource(R.drawable.img_praise_h);
            viewHolder.show_praise_tv.setTextColor(context.getResources().getColor(R.color.red_light));
        }

        // Only the first file is shown. With no files an empty URI is still passed, so the loader
        // still processes this recycled view instead of leaving it untouched.
        if (files != null && files.size() > 0 ) {
            ImageLoader.getInstance().displayImage(files.get(0), viewHolder.show_imageview, options);
        } else {
            ImageLoader.getInstance().displayImage("", viewHolder.show_imageview, options);
        }

        return contentView;
    }

    /**
     * Sends a praise (action "5") or cancel (action "6") request for the item at index and passes
     * a response to the matching parser. A network error only shows a toast and leaves the bean
     * unchanged.
     */
    private void pariseRequest(final int index,final String action) {
        WorksBean worksBean = data.get(index);
        JsonRequest jsonRequest = getPariseRequestInfo(worksBean.id, action);
        JSONObject requestJsonObject = jsonRequest.getJsonObject();
        LogUtil.d(TAG, requestJsonObject.toString());
        //请求
        MyRequest.requestPost("http://www.service.example/jsonclient", requestJsonObject,TAG,new VolleyInterface(){
            @Override
            public void onMySuccess(JSONObject jsonObject) {
                LogUtil.d(TAG,jsonObject.toString());
                if("5".equals(action)) {
                    parserPariseJson(jsonObject,index);
                } else if ("6".equals(action)) {
                    parserCancelPariseJson(jsonObject,index);
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                Util.toast(context.getResources().getString(R.string.no_connection_title));
            }
        });
    }

    /**
     * On code "0" this marks the item praised and adds one to its count, e.g. "3" becomes "4" and
     * an empty count becomes "1", then redraws the list. Any other code shows a failure toast. A
     * response without "code" throws JSONException, which is printed and nothing else happens.
     */
    private void parserPariseJson(JSONObject json,int index) {
        try {
            String code = json.getString("code");
            if ("0".equals(code)) {
                Util.toast(context.getResources().getString(R.string.suc_praise));
                WorksBean worksBean = data.get(index);
                worksBean.praisestate = "1";
                // a missing count means no praises yet
                int count = TextUtils.isEmpty(worksBean.praisecount) ? 0 : Integer.parseInt(worksBean.praisecount);
                ++count;
                worksBean.praisecount = count + "";
                notifyDataSetChanged();
            } else {
                Util.toast(context.getResources().getString(R.string.fail_praise));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This reverses parserPariseJson on code "0": it sets the state to "0" and subtracts one from
     * the count.
     */
    private void parserCancelPariseJson(JSONObject json,int index) {
        try {
            String code = json.getString("code");
            if ("0".equals(code)) {
                Util.toast(context.getResources().getString(R.string.cancel_points_like_success));
                WorksBean worksBean = data.get(index);
                worksBean.praisestate = "0";
                int count = TextUtils.isEmpty(worksBean.praisecount) ? 0 : Integer.parseInt(worksBean.praisecount);
                --count;
                // The count is clamped at zero. An empty count gives -1 here and is stored as "0",
                // which getView then shows as the praise label.
                if (count < 0) {
                    count = 0;
                }
               worksBean.praisecount = count + "";
                notifyDataSetChanged();
            } else {
                Util.toast(context.getResources().getString(R.string.cancel_point_praise_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body of command "104". The cid, the current child's tid and the user's name are
     * read from lemiApp at call time.
     */
    private JsonRequest getPariseRequestInfo(String id,String action) {
        String pariseName = lemiApp.getMy().getUserName();
        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.put("cmd","104");
        jsonRequest.put("action", action);  //5点赞 6取消点赞
        jsonRequest.put("cid", lemiApp.getCid());
        jsonRequest.put("tid",lemiApp.getCurChild().getTid());
        jsonRequest.put("id",id);//该值在5或6的时候有值，表示点赞或取消id
        jsonRequest.put("opername",pariseName);//5或6操作者姓名
        return jsonRequest;
    }

    /**
     * Opens the pager at the first picture with all of the item's URLs. An item without files does
     * nothing, although the tap still updates the shared timestamp.
     */
    private class ImageviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            long tempTime = System.currentTimeMillis();
            if((tempTime - currentClickTime) > 1000) {
                currentClickTime = tempTime;
                int index = (Integer) view.getTag();
                List<String> imageList = data.get(index).files;
                if (imageList != null&&imageList.size()>0) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    // This cast needs files to be an ArrayList at runtime; otherwise it throws
                    // ClassCastException.
                    intent.putExtra("image_urls", (ArrayList<String>) imageList);
                    intent.putExtra("image_index", 0);
                    context.startActivity(intent);
                }
            }
        }
    }

    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            long tempTime = System.currentTimeMillis();
            if((tempTime - currentClickTime) > 1000) {
                currentClickTime = tempTime;
                int index = (Integer) view.getTag();
                if (listenerCallback != null) {
                    listenerCallback.shareClickCallback(data.get(index));
                }
            }
        }
    }

    /**
     * Chooses the request from the bean's current state: not praised sends "5" and praised sends
     * "6". The state and count change only later, in the response parsers.
     */
    private class PraiseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            long tempTime = System.currentTimeMillis();
            if((tempTime - currentClickTime) > 1000) {
                currentClickTime = tempTime;
                int index = (Integer) view.getTag();
                WorksBean worksBean = data.get(index);
                String praisestate = TextUtils.isEmpty(worksBean.praisestate) ? "0" : worksBean.praisestate;
                // A missing state counts as "0", as in getView. Only "0" and "1" send a request.
                if ("0".equals(praisestate)) {
                    pariseRequest(index,"5");
                } else if ("1".equals(praisestate)) {
                    pariseRequest(index,"6");
                }
            }
        }
    }

    /**
     * Passes only the position; the adapter itself does not change data on a delete tap.
     */
    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            long tempTime = System.currentTimeMillis();
            if((tempTime - currentClickTime) > 1000) {
                currentClickTime = tempTime;
                int index = (Integer) view.getTag();
                if (listenerCallback != null) {
                    listenerCallback.deleteClickCallback(index);
                }
            }
        }
    }

    /**
     * Holds a row's views so that findViewById runs once per inflated row rather than on every
     * bind.
     */
    final static class ViewHolder {
        ImageView show_imageview;
        TextView show_time_tv;
        ImageView comment_iv;//评论图标
        TextView show_comment_tv; //评论数
        ImageView praise_iv; //点赞图标
        TextView show_praise_tv; //点赞数量
        TextView works_describe_tv;//作品描述
        TextView share_btn_tv;

        LinearLayout praise_linear,comment_linear,delete_linear;
    }


}
