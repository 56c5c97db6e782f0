/*
 * Lists users with a photo, a name, an optional type icon and a checkbox, and keeps the checked
 * user ids in selectItem. Each bind sets the checkbox from that list, and its listener adds or
 * removes the id, so choices survive view recycling and bindData. Tapping the row area finds the
 * checkbox by its user-id tag and toggles it through the same listener. Callers read the ids with
 * getCheckedItem and reset them with clearCheckedItem.
 */
package com.norneren.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<UserInfos> result = new ArrayList<UserInfos>();

    /**
     * Holds user ids, not positions, and never the same id twice, since the listener adds only ids
     * that are absent.
     */
    private List<String> selectItem = new ArrayList<String>();
    private DisplayImageOptions options;

    public GroupInviteAdapter(Context context, List<UserInfos> result) {
        super();
        this.context = context;
        this.result = result;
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

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_invite, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.select = (CheckBox) convertView.findViewById(R.id.item_invite_select);
            holder.rl_friend_info = (RelativeLayout) convertView.findViewById(R.id.rl_friend_info);
            // The listener is set once per inflated row; the position it needs is refreshed as a
            // tag on each bind.
            holder.rl_friend_info.setOnClickListener(this);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
            // Every reuse of a row empties the image loader's memory cache before the new image is
            // requested.
            ImageLoader.getInstance().clearMemoryCache();
        }
        UserInfos infos = result.get(position);
        holder.rl_friend_info.setTag(position);
        holder.name.setText(infos.getUsername() != null ? infos.getUsername() : "");
        // Portrait URLs of 10 characters or fewer are skipped, and the photo view is reset to the
        // empty image in that case.
        if (infos.getPortrait() != null && infos.getPortrait().length() > 10) {
            ImageLoader.getInstance().displayImage(infos.getPortrait(), holder.photo, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.photo, options);
        }

        final String userid = infos.getUserid();
        // The type icon shows only for user ids that contain the letter t.
        if (userid != null && userid.contains("t")) {
            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.type.setVisibility(View.GONE);
        }
        holder.select.setTag(userid);
        // The listener is swapped before setChecked below because a recycled checkbox still holds
        // the previous row's listener, which would add or remove that other user's id. With the
        // new one in place, setChecked already matches selectItem, so neither branch runs.
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectItem.contains(userid) && !isChecked) {
                    selectItem.remove(userid);
                } else if (!selectItem.contains(userid) && isChecked) {
                    selectItem.add(userid);
                }
            }
        });
        holder.select.setChecked(selectItem.contains(userid));
        return convertView;
    }

    public void bindData(List<UserInfos> result) {
        this.result = result;
        notifyDataSetChanged(); // 通知列表数据改变。
    }

    /**
     * Returns the live list, which the checkbox listeners keep changing; after clearCheckedItem it
     * no longer updates.
     */
    public List<String> getCheckedItem() {
        return selectItem;
    }

    public void clearCheckedItem() {
        // Checkboxes already on screen keep their state until their rows are bound again.
        selectItem = new ArrayList<String>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_friend_info:
                Object o = v.getTag();
                if (null != o) {
                    int pos = (Integer) o;
                    String tomobile = result.get(pos).getUserid();
                    // findViewWithTag searches the tapped layout and its children for the checkbox
                    // tagged with this user id; if none is found, the tap does nothing.
                    View vt = v.findViewWithTag(tomobile);
                    if (null != vt) {
                        CheckBox checkBox = (CheckBox) vt;
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                    }
                }
                break;
        }
    }

    private class ViewHolder {
        public TextView name;
        public ImageView photo;
        public ImageView type;
        public CheckBox select;
        public RelativeLayout rl_friend_info;
    }
}
