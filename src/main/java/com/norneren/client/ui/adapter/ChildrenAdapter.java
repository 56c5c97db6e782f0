/*
 * Shows rows of children built from string maps keyed by "name", "photourl" and "isSel", each with
 * a circular avatar, a name, and either a checkbox or a selected label. Tick states live in a
 * boolean array indexed like the rows and sized once in the constructor. getCheckedItem returns
 * that array so the caller can read which positions were ticked. getView keeps the checkboxes and
 * the array in step as rows are recycled.
 */
package com.norneren.client.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ChildrenAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
    private Context context;
    private DisplayImageOptions options;
    /**
     * One flag per row position, parallel to result; its length is fixed when the adapter is
     * constructed.
     */
    private boolean[] checkItem;

    public ChildrenAdapter(Context context, ArrayList<HashMap<String, String>> result) {
        this.context = context;
        this.result = result;
        // Java already fills a new boolean array with false, so the loop below only restates that
        // starting state.
        checkItem = new boolean[result.size()];
        for (int i = 0; i < result.size(); i++)
            checkItem[i] = false;
        // Uses the circular displayer and resource id 0 for avatars.
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final copy of the position captured by the checkbox listener created below.
        final int pos = position;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_children, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.select = (CheckBox) convertView.findViewById(R.id.item_select);
            holder.selTV = (TextView) convertView.findViewById(R.id.item_select_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Empties the loader's in-memory cache each time a recycled row is reused, so images
            // shown afterwards are not served from that memory cache.
            ImageLoader.getInstance().clearMemoryCache();
        }
        HashMap<String, String> itemMap = result.get(position);
        // A missing name shows as empty text rather than the string "null".
        holder.name.setText(null != itemMap.get("name") ? itemMap.get("name") : "");
        String url = itemMap.get("photourl");
        // A URL is loaded only when it is non-null and longer than 10 characters; anything shorter
        // passes null, so no remote image is requested.
        if (null != url && url.length() > 10) {
            ImageLoader.getInstance().displayImage(url, holder.photo, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.photo, options);
        }
        // "isSel" equal to "1" marks a child already selected, showing the label and hiding the
        // checkbox; any other value, or no value, shows the checkbox.
        if (null != itemMap.get("isSel") && "1".equals(itemMap.get("isSel"))) {
            holder.selTV.setVisibility(View.VISIBLE);
            holder.select.setVisibility(View.GONE);
        } else {
            holder.selTV.setVisibility(View.GONE);
            holder.select.setVisibility(View.VISIBLE);
        }
        // The listener must be replaced before setChecked below, because a recycled checkbox still
        // holds the previous row's listener. Calling setChecked first would write this row's state
        // into the old row's slot.
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkItem[pos] = isChecked;
            }
        });
        // Restores the tick from the array so a recycled checkbox does not keep the state of the
        // row it showed before.
        if (checkItem[position])
            holder.select.setChecked(true);
        else
            holder.select.setChecked(false);
        return convertView;
    }

    private class ViewHolder {
        public ImageView photo;
        public ImageView type;
        public TextView name;
        public CheckBox select;
        public TextView selTV;
    }

    /**
     * Returns the live array, not a copy; index i matches position i in the list, and later ticks
     * show up in it.
     */
    public boolean[] getCheckedItem() {
        return checkItem;
    }
}
