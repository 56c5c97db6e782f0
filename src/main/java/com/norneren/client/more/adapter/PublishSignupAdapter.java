/*
 * Lists the people signed up for one published activity, each with sign-up time, reserved mobile,
 * a free or paid label and an avatar. Each row can expand into an action panel whose open state is
 * kept in the item's "flag" entry. Panel actions call or text the reserved number, open the
 * person's profile, or cancel the sign-up through a network request that removes the row and
 * notifies the host through mCallBack. setIntentData must be given the activity id before any
 * cancel, because doCancel reads it.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cc.leme.jf.client.ui.JoinFriendActivity;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSignupAdapter extends CommonAdapter<HashMap<String, String>> {

	/** The id of the published activity whose sign-ups are listed, sent when one is cancelled. */
	private String intentData;

	public PublishSignupAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	public void setIntentData(String masterid) {
		this.intentData = masterid;
	}

	public String getIntentData() {
		return intentData;
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		final String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		// The date is followed by the localized sign-up word. The mobile appears bare in one view
		// and after a label in another.
		helper.setText(R.id.tv_publish_signup_time, date+" "+mContext.getResources().getString(R.string.sign_up));
		helper.setText(R.id.tv_publish_mobile, item.get("reservemobile"));
		helper.setText(R.id.tv_more_publish_mobile, mContext.getResources().getString(R.string.cell_phone_number)+"： "+item.get("reservemobile"));

		helper.setViewClickable(R.id.tv_more_phone);
		helper.setViewClickable(R.id.tv_more_message);
		helper.setViewClickable(R.id.tv_more_refuse);
		helper.setViewClickable(R.id.iv_more_publish_signup);

		// Blank, localized "free", "0.00", or any decimal with integer part "0" counts as free.
		// Otherwise the label is the price plus yuan, and pay is shown only when state is "1",
		// e.g. "0.50" is free and "12.00" reads "12.00 yuan". The free branches hide pay.
		final String price = item.get("price");
		if (Util.isBlank(price) || price.equals(mContext.getResources().getString(R.string.free)) || price.equals("0.00")) {
			helper.setText(R.id.tv_publish_signup_type, mContext.getResources().getString(R.string.sign_up_for_free));
			helper.setVisibility(R.id.tv_publish_signup_pay, false);
		}else if (price.contains(".")) {
			String aString = price.substring(0,price.indexOf("."));
			if (aString.equals("0")) {
				helper.setText(R.id.tv_publish_signup_type, mContext.getResources().getString(R.string.sign_up_for_free));
				helper.setVisibility(R.id.tv_publish_signup_pay, false);
			}else {
				helper.setText(R.id.tv_publish_signup_type, item.get("price")+" "+ mContext.getResources().getString(R.string.yuan));
				if (item.get("state").equals("1")) {
					helper.setVisibility(R.id.tv_publish_signup_pay, true);
				}else {
					helper.setVisibility(R.id.tv_publish_signup_pay, false);
				}
			}
		}else {
			helper.setText(R.id.tv_publish_signup_type, item.get("price")+" "+ mContext.getResources().getString(R.string.yuan));
			if (item.get("state").equals("1")) {
				helper.setVisibility(R.id.tv_publish_signup_pay, true);
			}else {
				helper.setVisibility(R.id.tv_publish_signup_pay, false);
			}
		}

		// Photo URLs of ten characters or fewer are not loaded and the view gets my_default_photo2
		// directly, the same drawable passed to setImageByParam for longer URLs.
		if (item.get("cphotourl") != null && item.get("cphotourl").length()>10) {
			helper.setImageByParam(R.id.iv_more_publish_signup, Util.getSmallPath(item.get("cphotourl"),null), 2, R.drawable.my_default_photo2);
		}else{
			helper.setImageResource(R.id.iv_more_publish_signup, R.drawable.my_default_photo2);
		}

		// A tap toggles the panel and records the result in the item, "1" for open and "0" for
		// closed. A missing flag counts as closed, so the first tap opens the panel.
		helper.getView(R.id.empty_cart_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.containsKey("flag")) {
					if ("1".equals(item.get("flag"))) {
						helper.getView(R.id.ly_publish_more).setVisibility(View.GONE);
						item.put("flag", "0");
					}else {
						helper.getView(R.id.ly_publish_more).setVisibility(View.VISIBLE);
						item.put("flag", "1");
					}
				} else {
					item.put("flag", "1");
					helper.getView(R.id.ly_publish_more).setVisibility(View.VISIBLE);
				}
			}
		});

		// The stored flag is applied again on every bind, so an opened panel stays open when the
		// row is drawn again; items without a flag start closed.
		if (item.containsKey("flag")) {
			// 打开
			if ("1".equals(item.get("flag"))) {
				helper.getView(R.id.ly_publish_more).setVisibility(View.VISIBLE);
			}else {
				helper.getView(R.id.ly_publish_more).setVisibility(View.GONE);
			}
		} else {
			helper.getView(R.id.ly_publish_more).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		switch (rId) {
		case R.id.iv_more_publish_signup:
			
			// For usertype "0" the profile opens with type "1" and only the user id. Any other
			// usertype gets type "2" plus the row's name and photourl, and "hide" is always true.
			Intent personalDetail = new Intent(mContext, JoinFriendActivity.class);
			personalDetail.putExtra("hide", true);
			personalDetail.putExtra("id", data.get("userid"));
			if (data.get("usertype").equals("0")) {
				personalDetail.putExtra("type", "1");
			}else {
				personalDetail.putExtra("type", "2");
				personalDetail.putExtra("friendName", data.get("name"));
				personalDetail.putExtra("mPhotourl", data.get("photourl"));
			}
			mContext.startActivity(personalDetail);
			break;

		case R.id.tv_more_phone:
			call(data.get("reservemobile"));
			break;

		case R.id.tv_more_message:
			// The message screen opens with an empty body for the user to fill in.
			sendSMS(data.get("reservemobile"), "");
			break;

		case R.id.tv_more_refuse:
			doCancle(data,position);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 取消用户报名
	 * @param data
	 * @param position
	 */
	private void doCancle(final HashMap<String, String> data, final int position) {
		// Only code "0" changes anything. The row for this data is removed from where it is now,
		// then the callback gets that position. Other codes and network errors show nothing.
		JSONObject json = doCancel(data).getJsonObject();
		// Logs the outgoing request JSON under a fixed tag before posting.
		LogUtil.d("1111111111", json.toString());
		MyRequest.requestPost("http://api.server.example/jsonclient", json , "70", new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject result) {
				try {
					if ("0".equals(result.getString("code"))) {
						Util.toast(mContext.getResources().getString(R.string.has_cancelled_the_user_registration));
						// indexOf compares HashMaps by their entries, so if an earlier row has
						// equal entries, that row is the one removed. An index of -1 leaves the
						// list and the callback alone.
						int index = mDatas.indexOf(data);
						if (index >= 0) {
							mDatas.remove(index);
							notifyDataSetChanged();
							if (mCallBack != null) {
								mCallBack.refresh(index);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError arg0) {
			}
		});
	}
	
	/**
	 * Cancels as the signed-in user. reservename is the user's name, actiontype is fixed at "0",
	 * actionid is the activity id from setIntentData (null if it was never set), and id is the
	 * sign-up row's "id".
	 */
	private JsonRequest doCancel(HashMap<String, String> data) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "70");
		req.put("action", "4");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("reservename", LemiApp.getInstance().getMy().getUserName());
		req.put("actiontype","0");
		req.put("actionid",getIntentData());
		req.put("id", data.get("id"));
		return req;
	}
	
	protected void call(final String phone) {
		// Numbers that are null or shorter than three characters are ignored and no dialog opens.
		if (phone == null || phone.length() < 3) {
			return;
		}
		final AlertDialogUtil alertDialogUtil = new AlertDialogUtil(mContext);
		alertDialogUtil.setTitle(mContext.getResources().getString(R.string.menu_call));
		alertDialogUtil.setContent(mContext.getResources().getString(R.string.Call_number)+" "+phone);
		alertDialogUtil.setConfirmClickListener(mContext.getResources().getString(R.string.str_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				mContext.startActivity(intent);
			}
		});
		alertDialogUtil.setCancelClickListener(mContext.getResources().getString(R.string.pickerview_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog and nothing is dialed.
				alertDialogUtil.cancel();
			}
		});
		alertDialogUtil.show();
	}
	
	public  void sendSMS(String phoneNumber, String message) {
		// The smsto: URI hands the number to a messaging app, and the sms_body extra fills in the
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", message);
		mContext.startActivity(intent);
	}
}
