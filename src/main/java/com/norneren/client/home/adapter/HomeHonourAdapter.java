/*
 * Honour-board adapter that shows each WorksBean's content, its opertime and the image of its
 * first file. Image heights are staggered by a random amount picked when a row view is inflated.
 * Each row's delete area carries its position as a tag. The one DeleteClickListener passes that
 * position to the HonourAdapterListenerCallback set through setListenerCallback, with a one-second
 * click throttle.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

/**
 * 家园——光荣榜
 */
public class HomeHonourAdapter extends BaseAdapter {

    private List<WorksBean> data;
    private Context context;
    private int resourceId;
    /**
     * Holds the last height chosen on inflate and is overwritten for each new row view.
     */
    private int imageviewHeight = 100;
    /**
     * threeHeight is a third of Util.screenHight and baseHeight a quarter; randomItem is their
     * difference and bounds the random extra height.
     */
    private int threeHeight = 100;
    private int randomItem = 10;
    private int baseHeight = 10;
    private long currentClickTime = 0;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private DeleteClickListener deleteClickListener;
    private HonourAdapterListenerCallback listenerCallback;

    public HomeHonourAdapter(List<WorksBean> data, Context context, int resourceId) {
        this.data = data;
        this.context = context;
        this.resourceId = resourceId;

        this.options = Util.getListviewDisplayImageOptions();
        imageLoader = ImageLoader.getInstance();

        // Example: screenHight 1920 gives threeHeight 640, baseHeight 480 and randomItem 160, so
        // image heights range from 640 to 799 px.
        threeHeight = Util.screenHight / 3;
        baseHeight = Util.screenHight / 4;
        randomItem = threeHeight - baseHeight;

        deleteClickListener = new DeleteClickListener();
    }

    /**
     * Without a callback, delete clicks are still throttled but do nothing.
     */
    public void setListenerCallback(HonourAdapterListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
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
    public View getView(int position, View convertView, ViewGroup parentView) {

        Viewholder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            viewholder = new Viewholder();

            viewholder.show_imageview = (ImageView) convertView.findViewById(R.id.show_imageview);
            viewholder.honour_name_tv = (TextView) convertView.findViewById(R.id.honour_name_tv);
            viewholder.honour_time_tv = (TextView) convertView.findViewById(R.id.honour_time_tv);
            viewholder.delete_linear = (LinearLayout) convertView.findViewById(R.id.delete_linear);

            // The height is chosen once per inflated view; recycled views keep the height they
            // were given rather than one tied to their new position.
            imageviewHeight = threeHeight + getRandomHeight();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewholder.show_imageview.getLayoutParams();
            lp.height = imageviewHeight;
            viewholder.delete_linear.setOnClickListener(deleteClickListener);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // The position tag is refreshed on each bind so that a delete targets the row now shown.
        viewholder.delete_linear.setTag(position);

        WorksBean worksBean = data.get(position);
        String content = worksBean.content;
        // Null or empty content and time show as empty text.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        String s = worksBean.opertime;
        if (TextUtils.isEmpty(s)) {
            s = "";
        }
        List<String> files = worksBean.files;
        String url = "";
        // Only the first file is shown; with no files, the empty url is passed to the image
        // loader.
        if (files != null && files.size() > 0) {
            url = files.get(0);
        }

        viewholder.honour_name_tv.setText(content);
        viewholder.honour_time_tv.setText(s);
        imageLoader.displayImage(url, viewholder.show_imageview, options);

        return convertView;
    }

    /**
     * 随机生成imageview的高度
     */
    private int getRandomHeight() {
        // Returns a value from 0 to randomItem - 1, drawn from a new Random on each call.
        Random random = new Random();
        return random.nextInt(randomItem);
    }


    static final class Viewholder {
        ImageView show_imageview;
        TextView honour_name_tv;
        TextView honour_time_tv;
        LinearLayout delete_linear;
    }

    /**
     * Receives the list position of the tapped delete area.
     */
    public interface HonourAdapterListenerCallback {
        void deleteClickCallback(int position);
    }

    private class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            long tempTime = System.currentTimeMillis();
            // Clicks within 1000 ms of the last accepted one are dropped, whichever row they come
            // from.
            if (tempTime - currentClickTime > 1000) {
                currentClickTime = tempTime;

                int index = (Integer) view.getTag();
                if (listenerCallback != null) {
                    listenerCallback.deleteClickCallback(index);
                }
            }
        }
    }
}
