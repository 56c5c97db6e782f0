/*
 * Hand-written list adapter for growth-diary replies. It inflates the given row layout, caches its
 * views in a ViewHloder, and loads the avatar and the optional reply image with Universal Image
 * Loader. Each bind stores the row position in the reply image's tag. The single shared
 * ImageviewClickListener reads that tag back to find the bean and opens ImagePagerActivity with
 * that one url. Clicks are throttled through currentClickTime, which all rows share.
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
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.norneren.client.R;
import com.norneren.client.home.bean.GrowthDairyReplyBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长日记回复
 */

public class GrowthDairyDetailsAdapter extends BaseAdapter {

    /**
     * getCount, getView and the click listener all read this list directly; the click listener
     * looks beans up by the tagged position, so list positions must match the positions passed to
     * getView.
     */
    private List<GrowthDairyReplyBean> data;
    private Context context;
    private int resourceId;
    /**
     * Starts at 100 but is replaced by Util.screenHight in the constructor; the reply image height
     * is a quarter of it.
     */
    private int screenHight = 100;
    /**
     * Time in milliseconds of the last accepted image click; a new click is taken only when more
     * than 1000 ms have passed since then.
     */
    private long currentClickTime = 0;
    private ImageviewClickListener imageviewClickListener;

    /**
     * normalOption is used for the reply image and options for the avatar.
     */
    private DisplayImageOptions normalOption;
    private DisplayImageOptions options;


    public GrowthDairyDetailsAdapter(Context context, List<GrowthDairyReplyBean> data, int resourceId) {
        this.data = data;
        this.context = context;
        this.resourceId = resourceId;

        this.options = Util.getDisplayImageOptions();
        this.normalOption = Util.getListviewDisplayImageOptions();
        this.screenHight = Util.screenHight;

        imageviewClickListener = new ImageviewClickListener();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHloder viewHloder;
        if (convertView == null) {
            viewHloder = new ViewHloder();
            convertView = LayoutInflater.from(context).inflate(resourceId, null);

            viewHloder.reply_photo_im = (ImageView) convertView.findViewById(R.id.reply_photo_im);
            viewHloder.reply_name_tv = (TextView) convertView.findViewById(R.id.reply_name_tv);
            viewHloder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            viewHloder.location_tv = (TextView) convertView.findViewById(R.id.location_tv);
            viewHloder.show_time_tv = (TextView) convertView.findViewById(R.id.show_time_tv);
            viewHloder.show_r_reply_linear = (LinearLayout) convertView.findViewById(R.id.show_r_reply_linear);
            // The reply block starts hidden, and each bind then sets its visibility from the bean.
            viewHloder.show_r_reply_linear.setVisibility(View.GONE);
            viewHloder.show_reply_image = (ImageView) convertView.findViewById(R.id.show_reply_image);
            viewHloder.show_r_reply_name_tv = (TextView) convertView.findViewById(R.id.show_r_reply_name_tv);
            viewHloder.show_r_reply_name_value = (TextView) convertView.findViewById(R.id.show_r_reply_name_value);

            // Changes the inflated layout params in place, once per new row view, so recycled rows
            // keep the quarter-screen height; the cast requires the image's parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHloder.show_reply_image.getLayoutParams();
            lp.height = screenHight / 4;

            // One listener instance serves every row and tells rows apart by the view tag.
            viewHloder.show_reply_image.setOnClickListener(imageviewClickListener);
            convertView.setTag(viewHloder);
        } else {
            viewHloder = (ViewHloder) convertView.getTag();
        }

        // Set on every bind, not only on inflate, because a recycled view may now show a different
        // position.
        viewHloder.show_reply_image.setTag(position);

        GrowthDairyReplyBean growthDairyReplyBean = data.get(position);
        String headPhoto = growthDairyReplyBean.getCphotourl();
        String name = growthDairyReplyBean.getOpername();
        String location = "";
        String time = growthDairyReplyBean.getOpertime();
        String content = growthDairyReplyBean.getContent();
        String url = growthDairyReplyBean.getUrl();
        String replycontent = growthDairyReplyBean.getReplycontent();
        String replyName = growthDairyReplyBean.getReplyname();
        if (!TextUtils.isEmpty(replycontent) && !TextUtils.isEmpty(replyName)) {
            viewHloder.show_r_reply_linear.setVisibility(View.VISIBLE);
            viewHloder.show_r_reply_name_tv.setText(replyName);
            viewHloder.show_r_reply_name_value.setText(replycontent);
        } else {
            viewHloder.show_r_reply_linear.setVisibility(View.GONE);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(headPhoto, viewHloder.reply_photo_im, options);
        viewHloder.reply_name_tv.setText(name);
        viewHloder.content_tv.setText(content);
        // location is always the empty string here, so location_tv is set gone on every bind.
        if (TextUtils.isEmpty(location)) {
            viewHloder.location_tv.setVisibility(View.GONE);
        }
        viewHloder.show_time_tv.setText(time);
        // The reply image shows only for a non-empty url; otherwise it is gone and receives no
        // clicks.
        if (!TextUtils.isEmpty(url)) {
            viewHloder.show_reply_image.setVisibility(View.VISIBLE);
            imageLoader.displayImage(url, viewHloder.show_reply_image, normalOption);
        } else {
            viewHloder.show_reply_image.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Ignores clicks within 1000 ms of the last accepted one; for example, taps at 0 ms and 800 ms
     * open the pager only once.
     */
    private class ImageviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            long tempTime = System.currentTimeMillis();
            if (tempTime - currentClickTime > 1000) {
                currentClickTime = tempTime;

                // The tag holds the row position set in getView; the bean's url is the only list
                // entry, and the pager opens at index 0.
                int index = (Integer) view.getTag();
                String url = data.get(index).getUrl();
                List<String> imageList = new ArrayList<>();
                imageList.add(url);
                if (imageList != null && imageList.size() > 0) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("image_urls", (ArrayList<String>) imageList);
                    intent.putExtra("image_index", 0);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view.
     */
    static final class ViewHloder {
        ImageView reply_photo_im;
        TextView reply_name_tv;
        TextView content_tv;
        TextView location_tv;
        TextView show_time_tv;
        LinearLayout show_r_reply_linear;
        TextView show_r_reply_name_tv;
        TextView show_r_reply_name_value;
        ImageView show_reply_image;
    }


}
