/*
 * Renders order rows with a title, a price, a multi-line summary and a product image. Pay and
 * cancel taps go to the host through mCallBack as action codes with the row position, and an image
 * tap opens the full-screen pager. The "state" field and the price together decide which buttons
 * show. The private helpers split image lists and post praise requests, updating the row in mDatas
 * when the server accepts.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.content.Intent;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends CommonAdapter<HashMap<String, String>> {
	private static final String CR = "\r\n";

	public OrderAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, HashMap<String, String> item) {
		helper.setText(R.id.tv_title, item.get("title"));
		helper.setText(R.id.tv_price, "￥ " + item.get("price"));

		// Pay is hidden when the price is blank, equals the localized free string, or has "0"
		// before a dot, e.g. "0.50" gives "0". A price without a dot, such as "12", shows pay,
		// while a dotted non-zero price such as "12.00" makes no call here.
		if (Util.isBlank(item.get("price")) || item.get("price").equals(mContext.getString(R.string.free))) {
			helper.setVisibility(R.id.tv_pay, false);
		}else if (item.get("price").contains(".")) {
			String aString = item.get("price").substring(0,item.get("price").indexOf("."));
			if (aString.equals("0")) {
				helper.setVisibility(R.id.tv_pay, false);
			}
		}else {
			helper.setVisibility(R.id.tv_pay, true);
		}
		
		String content = mContext.getString(R.string.quantity_m) + item.get("nums") + CR
				+ mContext.getString(R.string.amount_m) + item.get("amount") + CR
				+ mContext.getString(R.string.time) + "："+ item.get("opertime") + CR
				+ mContext.getResources().getString(R.string.odd_numbers)+ "：" + item.get("orderid") + CR
				+mContext.getResources().getString(R.string.consignee_m)+item.get("name")+CR
				+mContext.getResources().getString(R.string.address)+"："+item.get("address")+CR
				+mContext.getResources().getString(R.string.telephone)+"："+item.get("mobile")+CR
				+mContext.getString(R.string.state)+"："+item.get("states");
		helper.setText(R.id.tv_content, content);

		// States "4" and "5" get setGone(false) and all other states get setGone(true); the switch
		// below may set it again for "1" and "3".
		String state = item.get("state");
		// 状态为4或5时隐藏下方的按钮栏
		if("4".equals(state) || "5".equals(state)) {
			helper.setGone(R.id.ll_status, false);
		} else {
			helper.setGone(R.id.ll_status, true);
		}
		if (item.containsKey("photourl")) {
			String url = item.get("photourl");
			if (url != null && url.startsWith("http:")) {
				helper.setImageByParam(R.id.iv_icon, Util.getSmallPath(item.get("photourl"), null), 2,
						R.drawable.img_loading_bg);
			}else{
				helper.setImageResource(R.id.iv_icon, R.drawable.img_loading_bg);
			}
		}

		// The three ids registered here are the ones onItemClick switches on.
		helper.setViewClickable(R.id.iv_icon);
		helper.setViewClickable(R.id.tv_pay);
		helper.setViewClickable(R.id.tv_cancel);

		// This switch runs after the price check, so state "0" shows pay even for a free price,
		// and states "1" and "3" get the same ll_status call as "4" and "5".
		switch (state) {
		case "0":
			helper.setVisibility(R.id.tv_pay, true);
			helper.setVisibility(R.id.tv_cancel, true);
			break;
		case "1":
			// 隐藏两个按钮
			helper.setGone(R.id.ll_status, false);
			break;
		case "3":
			helper.setGone(R.id.ll_status, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int rId, HashMap<String, String> data, int position) {
		// Pay sends action 1 and cancel sends action 0 to mCallBack.refresh with the position;
		// without a callback the tap does nothing.
		switch (rId) {
		case R.id.tv_pay:

			if (mCallBack != null) {
				mCallBack.refresh(1, position);
			}
			break;
		case R.id.iv_icon:
				// The pager gets a one-element list holding the row's raw "photourl" and starts at
				// index 0.
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				ArrayList<String> list = new ArrayList<>();
				list.add(data.get("photourl"));
				intent.putExtra("image_urls", list);
				intent.putExtra("image_index", 0);
				mContext.startActivity(intent);
			break;
		case R.id.tv_cancel:
			if (mCallBack != null) {
				mCallBack.refresh(0, position);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置动态图片
	 * @param item
	 * @return
	 */
	private ArrayList<String> setImage(HashMap<String, String> item) {
		// "files" holds ";"-separated paths. A null value or one of five characters or fewer
		// returns null rather than an empty list, and literal "null" entries are dropped, e.g.
		// "a.jpg;null;b.jpg" yields [a.jpg, b.jpg].
		String aStr = item.get("files");
		ArrayList<String> list = null;
		if (aStr != null && aStr.length() > 5) {
			list = new ArrayList<String>();
			String[] path = aStr.split(";");
			for (String string : path) {
				if (!string.equals("null")) {
					list.add(string);
				}
			}
		}
		return list;
	}
	
	/**
	 * 点赞
	 */
	private void doPraise(HashMap<String, String> data, final int position) {
		JSONObject aJON;
		// Items with label "10" use the activity request (cmd 41, action 6) and all others use cmd
		// 104, action 5; the post is tagged "104" either way.
		if (data.get("label").equals("10")) {
			aJON=doActivityPraiseReq(data).getJsonObject();
		}else {
			aJON=doPraiseReq(data).getJsonObject();
		}
		MyRequest.requestPost("http://api.server.example/jsonclient", aJON, "104", new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				try {
					// Code "0" adds one to praisecount, e.g. "7" becomes "8", sets praisestate "1"
					// and redraws; code "1011" shows has_praise; any other code changes nothing.
					if (result.getString("code").equals("0")) {
						int praisecount = Integer.valueOf(data.get("praisecount"));
						praisecount += 1;
						mDatas.get(position).put("praisecount", String.valueOf(praisecount));
						mDatas.get(position).put("praisestate", "1");
						notifyDataSetChanged();
					}else if (result.getString("code").equals("1011")) {
						Util.toast(mContext.getResources().getString(R.string.has_praise));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError arg0) {
				Util.toast(mContext.getResources().getString(R.string.fail_praise));
			}
		});
	}
	
	/**
	 * 构造点赞请求参数
	 * 
	 * @param data
	 * @return
	 */
	private JsonRequest doPraiseReq(HashMap<String, String> data) {
		// Both praise builders send the cid and the user's id and name from LemiApp plus the
		// item's "id"; only cmd and action differ.
		JsonRequest req = new JsonRequest();
		req.put("cmd", "104");
		req.put("action", "5");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("id", data.get("id"));
		req.put("opername", LemiApp.getInstance().getMy().getUserName());
		return req;
	}
	
	/**
	 * 活动点赞
	 * @param data
	 * @return
	 */
	private JsonRequest doActivityPraiseReq(HashMap<String, String> data) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "6");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("id", data.get("id"));
		req.put("opername", LemiApp.getInstance().getMy().getUserName());
		return req;
	}
}
