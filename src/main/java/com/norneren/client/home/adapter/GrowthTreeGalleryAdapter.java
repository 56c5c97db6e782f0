/*
 * Gallery adapter for the growth-tree home page that shows each community entry's photourl in a
 * circular image. The item at currentSelectIndex is drawn at 110 dp with a home_red_color border,
 * and every other item at 80 dp with a white border. setCurrentSelectIndex moves the highlight and
 * refreshes the gallery.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import cc.leme.jf.client.view.CircleImageView;

import com.norneren.client.R;
import com.norneren.client.home.bean.GrowingCommunityBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 宝贝成长树的首页Adapter
 */
public class GrowthTreeGalleryAdapter extends BaseAdapter {

    private List<GrowingCommunityBean> data;
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Starts at 0, so the first item is highlighted until setCurrentSelectIndex says otherwise.
     */
    private int currentSelectIndex = 0;//当前选中的头像
    private int width = 0;
    private int scaleWidth = 0;
    private int borderWidth = 2;

    public GrowthTreeGalleryAdapter(List<GrowingCommunityBean> data, Context context) {
        this.data = data;
        this.context = context;
        // Sizes are converted from dp once: 80 dp for normal items, 110 dp for the selected one
        // and 1 dp for the border.
        width = Util.dip2px(context, 80);
        scaleWidth = Util.dip2px(context, 110);
        borderWidth = Util.dip2px(context, 1);
        this.options = Util.getDisplayImageOptions();
        this.imageLoader = ImageLoader.getInstance();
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


    /**
     * Calls notifyDataSetChanged only when the index actually changes, so repeated selection of
     * the same item causes no redraw.
     */
    public void setCurrentSelectIndex(int currentSelectIndex) {
        if (this.currentSelectIndex != currentSelectIndex) {
            this.currentSelectIndex = currentSelectIndex;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        CircleImageView show_child_circle_head;
        // Rows are bare CircleImageView instances with no inflated layout, so a recycled view is
        // cast back directly.
        if (convertView == null) {
            show_child_circle_head = new CircleImageView(context);
            show_child_circle_head.setBorderWidth(borderWidth);

            convertView = show_child_circle_head;
        } else {
            show_child_circle_head = (CircleImageView) convertView;
        }

        GrowingCommunityBean growingCommunityBean = data.get(position);
        String photo = growingCommunityBean.photourl;
        imageLoader.displayImage(photo, show_child_circle_head, options);


        // New layout params are built only when the view has none, so a view keeps the size it
        // first received; the border color is set on every bind.
        if (currentSelectIndex != position) {
            Gallery.LayoutParams mParam = (Gallery.LayoutParams) show_child_circle_head.getLayoutParams();
            if (mParam == null) {
                mParam = new Gallery.LayoutParams(width, width);
            }
            show_child_circle_head.setLayoutParams(mParam);
            show_child_circle_head.setBorderColor(context.getResources().getColor(R.color.common_white));

        } else {
            Gallery.LayoutParams mParam = (Gallery.LayoutParams) show_child_circle_head.getLayoutParams();
            if (mParam == null) {
                mParam = new Gallery.LayoutParams(scaleWidth, scaleWidth);
            }
            show_child_circle_head.setLayoutParams(mParam);
            show_child_circle_head.setBorderColor(context.getResources().getColor(R.color.home_red_color));

        }


        return convertView;

    }
}
