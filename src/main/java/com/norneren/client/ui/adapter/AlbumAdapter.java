/*
 * Feeds a list or grid widget with album cells, each showing a GroupAlbum's photo through the
 * shared ImageLoader and the album name under it. The adapter keeps the list reference it was
 * given, not a copy. The mutators clear, add, remove and addAll therefore change the caller's list
 * too. Each mutator then calls notifyDataSetChanged so the widget calls getCount and getView
 * again.
 */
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

import io.rong.app.model.GroupAlbum;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor argument, so a null argument leaves
     * the field null and getCount would throw.
     */
    private List<GroupAlbum> groupAlbums = new ArrayList<GroupAlbum>();
    private Context context;
    private DisplayImageOptions options;
    /**
     * Read once from Util.screenWidth when the adapter is built; a later change to that static
     * value has no effect on existing adapters.
     */
    private int screenWight = 0;

    public AlbumAdapter(Context context, List<GroupAlbum> groupAlbums) {
        this.groupAlbums = groupAlbums;
        this.context = context;
        screenWight = Util.screenWidth;
        // Passes no displayer and rc_default_img_text to ImageUtil.initImageOptions; the same
        // options are reused for every cell.
        options = ImageUtil.initImageOptions(null, R.drawable.rc_default_img_text);
    }

    @Override
    public int getCount() {
        return groupAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return groupAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the widget has no recycled view, and caches the two child lookups in
        // the view's tag so reused rows skip findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.item_iv);
            holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Image height is half the stored screen width minus 45 pixels, while its width fills the
        // parent; for example, 1080 gives 1080 / 2 - 45 = 495.
        int width = screenWight / 2 - 45;
        holder.iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
        String url = groupAlbums.get(position).getPhotourl();
        ImageLoader.getInstance().displayImage(url, holder.iv, options);
        String titleString = groupAlbums.get(position).getAlbumname();
        holder.tv.setText(titleString);

        return convertView;
    }

    public void clear() {
        groupAlbums.clear();
        notifyDataSetChanged();
    }

    public void add(GroupAlbum groupAlbum) {
        groupAlbums.add(groupAlbum);
        notifyDataSetChanged();
    }

    public void remove(GroupAlbum groupAlbum) {
        groupAlbums.remove(groupAlbum);
        notifyDataSetChanged();
    }

    /**
     * With an int argument Java picks this index overload rather than remove(GroupAlbum), so an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        groupAlbums.remove(position);
        notifyDataSetChanged();
    }

    public void addAll(List<GroupAlbum> groupAlbums) {
        this.groupAlbums.addAll(groupAlbums);
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv;
        TextView tv;
    }

}
