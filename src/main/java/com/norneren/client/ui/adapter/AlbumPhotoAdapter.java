package com.norneren.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.model.GroupAlbumPhoto;

import java.util.List;

/**
 * 群相册中的照片,格子布局与AlbumAdapter相同,不显示标题
 */
public class AlbumPhotoAdapter extends BaseAdapter {
    private List<GroupAlbumPhoto> albumPhotos;
    private Context context;
    private DisplayImageOptions options;

    public AlbumPhotoAdapter(Context context, List<GroupAlbumPhoto> albumPhotos) {
        this.albumPhotos = albumPhotos;
        this.context = context;
        options = ImageUtil.initImageOptions(null, R.drawable.rc_default_img_text);
    }

    @Override
    public int getCount() {
        return albumPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return albumPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
            iv = (ImageView) convertView.findViewById(R.id.item_iv);
            ((TextView) convertView.findViewById(R.id.item_tv)).setVisibility(View.GONE);
            convertView.setTag(iv);
        } else {
            iv = (ImageView) convertView.getTag();
        }
        int width = Util.screenWidth / 3 - 20;
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
        ImageLoader.getInstance().displayImage(albumPhotos.get(position).getPhotourl(), iv, options);
        return convertView;
    }
}
