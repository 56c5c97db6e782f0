/*
 * Binds contact rows, each a string map with keys such as friendname, id, photourl, friendtype and
 * letter, to recycled item views, and wires each row's chat, call and message buttons. getView
 * fills the row, then uses getSectionForPosition and getPositionForSection to show the letter
 * header only on the first row carrying that letter. The call and message buttons drop the first
 * character of the id to get the number, refuse the current user's own id, and go through call or
 * sendSMS.
 */
package com.norneren.client.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyContactsListAdapter extends BaseAdapter {
	private final String TAG=MyContactsListAdapter.class.getSimpleName();
	private Context context;
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private DisplayImageOptions options;

	public MyContactsListAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), 0);
	}
	/**
	 * Swaps the backing list and asks the attached list view to rebind its visible rows.
	 */
	public void setData(List<HashMap<String, String>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows are inflated and get their child views cached in a ViewHolder; a recycled
		// view returns its holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_mycontacts_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_friend);
			holder.friendname = (TextView) convertView.findViewById(R.id.tv_friend);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.teacher_flag = (ImageView) convertView.findViewById(R.id.iv_teacher);
			holder.linearLayout=(LinearLayout)convertView.findViewById(R.id.item_menu_group);
			holder.chatLayout=(LinearLayout)convertView.findViewById(R.id.item_menu_chat_layout);
			holder.callLayout=(LinearLayout)convertView.findViewById(R.id.item_menu_call_layout);
			holder.messageLayout=(LinearLayout)convertView.findViewById(R.id.item_menu_message_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			ImageLoader.getInstance().clearMemoryCache();
		}
		
		
		
		String name=data.get(position).get("friendname");
		String cid=data.get(position).get("id");
		// The menu group is hidden on every bind, so a recycled row does not keep a menu shown for
		// an earlier contact.
		holder.linearLayout.setVisibility(View.GONE);
		final ViewHolder holder1=holder;
		holder.chatLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is read from the name view's tag at click time; that tag is set further
				// down this method, so a recycled row's listener uses the contact bound to it now.
				String friendid=holder1.friendname.getTag().toString();
				String friendname=holder1.friendname.getText().toString();
				String cidString=LemiApp.getInstance().getCid();
				// Prefixes p when absent, so an own id 12345 becomes p12345 and can match a row id
				// of that form.
				if (!cidString.contains("p")) {
					cidString="p"+cidString;
				}
				if (friendid.contains((cidString))) {
					Toast.makeText(context, "不能与自己聊天~", Toast.LENGTH_SHORT).show();
				}else {
					Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
							.appendPath("conversation")
							.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", friendid)
							.appendQueryParameter("title", friendname)
							.build();
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
		holder.callLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the id through the captured position at click time and drops its first
				// character, so p12345 dials 12345; an id containing the current user's id shows a
				// toast instead.
				String phoneString=data.get(position).get("id").toString();
				if (phoneString.contains(LemiApp.getInstance().getCid())) {
					Toast.makeText(context, "不能给自己打电话~", Toast.LENGTH_SHORT).show();
				}else {
					phoneString=phoneString.substring(1, phoneString.length());
					call(phoneString);
				}
			}
		});
		
		holder.messageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same id handling as the call button, but opens a message with an empty body.
				String phoneString=data.get(position).get("id").toString();
				if (phoneString.contains(LemiApp.getInstance().getCid())) {
					Toast.makeText(context, "不能给自己发短信~", Toast.LENGTH_SHORT).show();
				}else {
					phoneString=phoneString.substring(1, phoneString.length());
					sendSMS(phoneString, "");
				}
			}
		});
		
		
		
		
		
		
		
		// With no display name the id minus its first character is shown, e.g. p12345 shows as
		// 12345; a null or one-character id leaves the name as it is.
		if (Util.isBlank(name) && cid!=null && cid.length() > 1) {
			name=cid.substring(1, cid.length());
		}
		holder.friendname.setText(name);
		holder.friendname.setTag(cid);
		String url = data.get(position).get("photourl");
		LogUtil.d(TAG,data.get(position).get("friendname")+","+url);
		if (url != null && url.length() > 10) {
			ImageLoader.getInstance().displayImage(url, holder.image, options);
		}
		if ("2".equals(data.get(position).get("friendtype"))) {
			holder.teacher_flag.setVisibility(View.VISIBLE);
		} else {
			holder.teacher_flag.setVisibility(View.GONE);
		}
		// With letters A, A, B, position 1 gets section 65 ('A'), which is first found at position
		// 0, so its header is hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(data.get(position).get("letter"));
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Returns the character code of the letter's first character, e.g. 65 for A; unlike
	 * getPositionForSection it does not upper-case the letter.
	 */
	public int getSectionForPosition(int position) {
		String str="";
		if (data.get(position).get("letter") != null) {
			str=data.get(position).get("letter").toString();
		}
		return str.charAt(0);
	}
	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).get("letter");
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	private class ViewHolder {
		public LinearLayout linearLayout;
		public LinearLayout chatLayout;
		public LinearLayout callLayout;
		public LinearLayout messageLayout;
		public ImageView image, teacher_flag;
		public TextView friendname, alpha;
	}
	
	
	/**
	 * Numbers shorter than three characters are ignored; otherwise a dialog asks first, and on
	 * confirm ACTION_CALL dials directly only when CALL_PHONE is granted.
	 */
	protected void call(final String phone) {
		if(phone==null||phone.length()<3){
			return;
		}else {
			final AlertDialogUtil alertDialogUtil=new AlertDialogUtil(context);
			alertDialogUtil.setTitle("通话");
			alertDialogUtil.setContent("拨打号码 "+phone);
			alertDialogUtil.setConfirmClickListener("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.dismiss();
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
					if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						context.startActivity(intent);
					}
				}
			});
			alertDialogUtil.setCancelClickListener("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.cancel();
				}
			});
			alertDialogUtil.show();
		}
	}
	public void sendSMS(String phoneNumber,String message){
		// The smsto: URI opens a messaging app addressed to the number, with sms_body prefilling
		// the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phoneNumber));
		intent.putExtra("sms_body",message);
		context.startActivity(intent);
	}
}
