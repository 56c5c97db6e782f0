/*
 * Binds each row of a feed list, where each row is a string map describing either an activity
 * (label "10") or a post with up to nine pictures, and handles taps on the row's views. convert
 * fills texts, icons and visibilities for one row and hands picture posts to showImageviewLayout,
 * which picks a one-, two- or three-row grid by picture count. onItemClick dispatches clicks on
 * the views that convert registers as clickable: praise sends a request whose success handler
 * updates the backing map and redraws, and picture taps open a full-screen pager.
 * imageThreeOfLineWidth is computed once in the constructor and sizes every grid cell.
 * currentClickTime is shared by all rows, so one picture tap per second is accepted across the
 * whole list.
 */
package com.norneren.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;
import cc.leme.jf.client.ui.WebViewActivity;

import com.android.volley.VolleyError;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleListAdapter extends CommonAdapter<HashMap<String, String>> {
	/**
	 * Time in milliseconds of the last accepted picture tap; setImageClick ignores taps that come
	 * within one second of it, whichever row they come from.
	 */
	private long currentClickTime = 0;
	private int imageThreeOfLineWidth = 0;// 当一行三个图片时 每个图片的宽度
	/**
	 * Recomputed in every convert call as a third of the screen height and used as the height of
	 * the activity title and image.
	 */
	private int viewHeight = 0;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public CircleListAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		// Three cells fill the screen width minus 30dp of spacing; e.g. at 1080px wide where 30dp
		// is 90px, (1080 - 90) / 3 = 330px per cell.
		imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 30.0F)) / 3;
		this.options = Util.getListviewDisplayImageOptions();
		imageLoader =ImageLoader.getInstance();
	}

	@Override
	public void convert(ViewHolder helper, final HashMap<String, String> item) {
		// Path holds the thumbnail URLs built from the row's ';'-separated "files" value; only its
		// first entry is used, and only by activity rows.
		viewHeight = Util.screenHight / 3;
		final ArrayList<String> path = Util.setImage(item.get("files"), "@250w_250h_0e_100sh.jpg", "@720w_405h_0e_100sh.jpg");

		// The delete area is shown only when the row's "mobile" equals the app's current cid.
		if (item.get("mobile") != null && item.get("mobile").equals(LemiApp.getInstance().getCid())) {
			helper.getView(R.id.delete_linear).setVisibility(View.VISIBLE);
		} else {
			helper.setGone(R.id.delete_linear, false);
		}

		String praisecount = null;
		String replytotal = null;
		// 赞.
		if ("0".equals(item.get("praisecount"))) {
			praisecount = mContext.getResources().getString(R.string.praise);
		} else {
			praisecount = item.get("praisecount");
		}
		// 评论.
		if ("0".equals(item.get("replytotal"))) {
			replytotal = mContext.getResources().getString(R.string.comment);
		} else {
			replytotal = item.get("replytotal");
		}

		helper.setText(R.id.tv_circle_name, item.get("opername"));
		helper.setText(R.id.tv_activity_praise, praisecount);
		helper.setText(R.id.tv_activity_reply, replytotal);
		helper.setText(R.id.tv_label, item.get("labelname"));

		// The server time text is parsed with this pattern and reformatted for display; the 0
		// selects the output form inside Util.
		String date = Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm:ss");
		helper.setText(R.id.tv_opertime, date);
		helper.setText(R.id.tv_signup_num, item.get("reality_num") + mContext.getResources().getString(R.string.people_have_signed_up));
		// "loc" must be present, since a null value throws here; INVISIBLE keeps the location
		// area's space so the row height does not jump.
		if (item.get("loc").equals("")) {
			helper.getView(R.id.loc_linear).setVisibility(View.INVISIBLE);
		} else {
			helper.getView(R.id.loc_linear).setVisibility(View.VISIBLE);
			helper.setText(R.id.tv_activity_address, item.get("loc"));
		}

		// Only views registered here are routed to onItemClick; the nine picture slots map to
		// indices 0 to 8 there.
		helper.setViewClickable(R.id.delete_linear);
		helper.setViewClickable(R.id.praise_linear);
		helper.setViewClickable(R.id.tv_activity_reply);
		helper.setViewClickable(R.id.show_one_image);
		helper.setViewClickable(R.id.show_two_image);
		helper.setViewClickable(R.id.show_three_image);
		helper.setViewClickable(R.id.show_four_image);
		helper.setViewClickable(R.id.show_five_image);
		helper.setViewClickable(R.id.show_sex_image);
		helper.setViewClickable(R.id.show_seven_image);
		helper.setViewClickable(R.id.show_eight_image);
		helper.setViewClickable(R.id.show_nine_image);

		// A photo URL of ten characters or fewer is treated as absent and the default drawable is
		// shown.
		if (item.get("photourl") != null && item.get("photourl").length() > 10) {
			helper.setRoundedImageByUrl(R.id.iv_circle_head_icon, item.get("photourl"));
		} else {
			helper.setImageResource(R.id.iv_circle_head_icon, R.drawable.my_default_photo2);
		}
		
		final String uid = item.get("uid");
		if (!Util.isBlank(uid)){
			// The avatar tap opens the user's page in WebViewActivity with its menu hidden; the
			// listener is attached only when uid is not blank.
			helper.getView(R.id.iv_circle_head_icon).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String oper=item.get("oper");
					String url="http://www.circle.example/share?id="+uid+"&oper="+oper+"&t=5";
					LogUtil.i("oper="+oper);
			    	Intent goPersonInfo=new Intent(mContext, WebViewActivity.class);
				    goPersonInfo.putExtra("outsideurl", url);
				    goPersonInfo.putExtra("hideWebviewMenu", true);
					goPersonInfo.putExtra("title", mContext.getResources().getString(R.string.homepage));
			    	mContext.startActivity(goPersonInfo);
			    	((Activity)mContext).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
			});
			
		}

		// 活动类型.
		if (item.get("label").equals("10")) {

			// 活动报名中的标签.
			if (item.get("state").equals("1")) {
				// Activity rows show only the third container, and the signup badge only while
				// "state" is "1".
				helper.getView(R.id.iv_signup_img).setVisibility(View.VISIBLE);
			} else {
				helper.getView(R.id.iv_signup_img).setVisibility(View.INVISIBLE);
			}
			helper.setText(R.id.tv_activity_name, item.get("content"));

			// Title and image get full width and a third of the screen height, so both overlap the
			// same area in the RelativeLayout.
			helper.getView(R.id.tv_activity_name).setLayoutParams(
					new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewHeight));
			helper.getView(R.id.iv_activity_icon).setLayoutParams(
					new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, viewHeight));

			// An activity shows at most one image, the first thumbnail; with no files the image
			// view is left untouched.
			if (path != null && path.size() != 0) {
				helper.setImageByUrl2(R.id.iv_activity_icon, path.get(0));
			}
			helper.getView(R.id.tv_signup_num).setVisibility(View.VISIBLE);
			helper.getView(R.id.ly_activity).setVisibility(View.GONE);
			helper.getView(R.id.ly_activity2).setVisibility(View.GONE);
			helper.getView(R.id.ly_activity3).setVisibility(View.VISIBLE);

		} else {

			// Posts without pictures use the plain text container and hide the activity-only
			// views; each branch sets all three containers so the row never keeps a previous
			// layout.
			if (path == null || path.size() == 0) {
				helper.getView(R.id.ly_activity3).setVisibility(View.GONE);
				helper.getView(R.id.ly_activity).setVisibility(View.GONE);
				helper.getView(R.id.ly_activity2).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_signup_num).setVisibility(View.INVISIBLE);
				helper.getView(R.id.iv_signup_img).setVisibility(View.INVISIBLE);
				// 设置动态的说说等的内容
				helper.setText(R.id.ly_activity2, item.get("content"));
			} else {
				// 说说等图片和文字
				helper.getView(R.id.ly_activity).setVisibility(View.VISIBLE);
				// Picture posts use the grid container and hide the plain text and activity
				// containers.
				helper.getView(R.id.ly_activity2).setVisibility(View.GONE);
				helper.getView(R.id.ly_activity3).setVisibility(View.GONE);
				helper.getView(R.id.tv_signup_num).setVisibility(View.INVISIBLE);
				helper.getView(R.id.iv_signup_img).setVisibility(View.INVISIBLE);

				// The thumbnail list is rebuilt with the same arguments as path and sizes the
				// grid.
				showImageviewLayout(Util.setImage(item.get("files"), "@250w_250h_0e_100sh.jpg", "@720w_405h_0e_100sh.jpg"), helper);
				helper.setText(R.id.tv_activity_content, item.get("content"));

				// Content made only of spaces hides the text view; "content" must not be null, or
				// replace throws.
				String str = item.get("content").replace(" ", "");
				if (TextUtils.isEmpty(str)) {
					helper.setGone(R.id.tv_activity_content, false);
				} else {
					helper.setVisibility(R.id.tv_activity_content,true);
				}

			}
		}

		// "praisestate" must be present; "1" shows the filled icon and red count, and anything
		// else shows the plain icon and gray count.
		if (item.get("praisestate").equals("1")) {
			helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise_h);
			((TextView) helper.getView(R.id.tv_activity_praise)).setTextColor(mContext.getResources().getColor(
					R.color.red_light));
		} else {
			helper.setImageResource(R.id.iv_activity_praise, R.drawable.img_praise);
			((TextView) helper.getView(R.id.tv_activity_praise)).setTextColor(mContext.getResources().getColor(
					R.color.common_gray_title));
		}
	}

	/**
	 * Counts map to layouts as 1, 2–3, 4, 5–6 and 7–9; a count above nine matches no branch, so no
	 * grid view is changed by this call.
	 */
	private void showImageviewLayout(List<String> thumbnailList, ViewHolder helper) {
		// 根据图片列表长度判断展示图片的行数
		if (null == thumbnailList || thumbnailList.size() == 0) {
			// 说明该公示不含有图片
			helper.getView(R.id.show_one_image_linear).setVisibility(View.GONE);
			helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
			helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
		} else {
			int picSize = thumbnailList.size();
			if (picSize == 1) {
				// 1行1个图片
				showOneLineOnePic(thumbnailList, helper);
			} else if (picSize <= 3) {
				// 1行3个图片
				showOneLinePic(thumbnailList, helper);
			} else if (picSize == 4) {
				// 2行四个图片
				showTwoLineFourPic(thumbnailList, helper);
			} else if (picSize <= 6) {
				// 2行6个图片
				showTwoLinePic(thumbnailList, helper);
			} else if (picSize <= 9) {
				// 3行9个图片
				showThreeLinePic(thumbnailList, helper);
			}
		}
	}

	@Override
	public void onItemClick(int rId, final HashMap<String, String> data, final int position) {
		// rId is the id of a view registered with setViewClickable in convert; other ids fall
		// through with no action.
		switch (rId) {
		case R.id.praise_linear:
			doPraise(data, position);
			break;
		case R.id.delete_linear:
			// Delete is handed to the host through mCallBack only when "self" is "1"; "0" shows an
			// error toast, and null or any other value does nothing.
			if (data.get("self") != null && data.get("self").equals("1")) {// 是自己操作的
				if (mCallBack != null) {
					mCallBack.refresh(R.id.delete_linear, position);
				}
			} else if (data.get("self") != null && data.get("self").equals("0")) {// 不是自己操作的
				Util.toast(mContext.getString(R.string.error_save_fail_else));
			}
			break;
		case R.id.tv_activity_reply:
			// Reply taps are passed to the host with only the row position.
			if (mCallBack != null) {
				mCallBack.refresh(position);
			}
			break;
		// 点击每条说说中的图片的响应事件
		case R.id.show_one_image:
			// Each slot passes its fixed index together with the full-size URLs, built with a
			// different suffix from the thumbnails that convert shows.
			setImageClick(0,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_two_image:
			setImageClick(1,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_three_image:
			setImageClick(2,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_four_image:
			setImageClick(3,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_five_image:
			setImageClick(4,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_sex_image:
			setImageClick(5,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_seven_image:
			setImageClick(6,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_eight_image:
			setImageClick(7,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		case R.id.show_nine_image:
			setImageClick(8,Util.setImageOriginal(data.get("files"), "@80q.png"));
			break;
		}
	}

	/**
	 * 为每条说说、活动、公示设置图片信息
	 * 
	 * @param item
	 * @return
	 */
	private ArrayList<String> setImage(HashMap<String, String> item) {
		// Splits "files" on ';' and drops entries that are literally "null"; e.g.
		// "a.jpg;null;b.jpg" gives [a.jpg, b.jpg]. Null or text of five characters or fewer
		// returns null, not an empty list.
		String imagePaths = item.get("files");
		ArrayList<String> imagePathsList = null;
		if (imagePaths != null && imagePaths.length() > 5) {
			imagePathsList = new ArrayList<String>();
			String[] imagePathArray = imagePaths.split(";");
			for (String string : imagePathArray) {
				if (!string.equals("null")) {
					imagePathsList.add(string);
				}
			}
		}

		return imagePathsList;
	}

	/**
	 * 点赞
	 */
	private void doPraise(final HashMap<String, String> data, final int position) {
		// Activity rows ("label" "10") use the activity praise request and all others use the post
		// praise request; "label" must be present.
		JSONObject request = null;
		if (data.get("label").equals("10")) {
			request = doActivityPraiseReq(data).getJsonObject();
		} else {
			request = doPraiseReq(data).getJsonObject();
		}

		// Both kinds of request go to the same endpoint with the same "104" argument; only the
		// JSON body differs.
		MyRequest.requestPost("http://www.circle.example/jsonclient", request, "104", new VolleyInterface() {

			@Override
			public void onMySuccess(JSONObject response) {

				try {
					if (response.getString("code").equals("0")) {
						// Code "0" means accepted: the count read from data is increased, e.g. "3"
						// becomes "4", and written back to the row with praisestate "1", so the
						// redraw shows the red icon. praisecount must parse as an integer.
						int praiseCount = Integer.valueOf(data.get("praisecount"));
						praiseCount++;
						mDatas.get(position).put("praisecount", String.valueOf(praiseCount));
						mDatas.get(position).put("praisestate", "1");
						notifyDataSetChanged();
					} else if (response.getString("code").equals("1011")) {
						// Code "1011" shows the already-praised message; any other code is
						// ignored.
						Util.toast(mContext.getResources().getString(R.string.has_praise));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				// A network failure only shows a toast; the stored count and state are unchanged.
				Util.toast(mContext.getResources().getString(R.string.fail_praise));
			}
		});

	}

	// 同学圈点赞
	private JsonRequest doPraiseReq(HashMap<String, String> data) {
		// Post praise uses cmd "104" with action "5", carrying the app cid, the signed-in user's
		// id and name, and the row id.
		JsonRequest req = new JsonRequest();
		req.put("cmd", "104");
		req.put("action", "5");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("id", data.get("id"));
		req.put("opername", LemiApp.getInstance().getMy().getUserName());
		return req;

	}

	// 活动点赞
	private JsonRequest doActivityPraiseReq(HashMap<String, String> data) {
		// Activity praise uses cmd "41" with action "6" and the same other fields as the post
		// praise request.
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "6");
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("id", data.get("id"));
		req.put("opername", LemiApp.getInstance().getMy().getUserName());
		return req;
	}

	/**
	 * 设置每个图片的点击事件
	 * 
	 * @param thumbnailList
	 */
	private void setImageClick(int index, final List<String> thumbnailList) {
		// Taps are debounced: one accepted at 5000ms blocks one at 5600ms, and one at 6100ms is
		// accepted because 6100 - 5000 > 1000. Only accepted taps update currentClickTime.
		long tempTime = System.currentTimeMillis();
		if ((tempTime - currentClickTime) > 1000) {
			currentClickTime = tempTime;
			if (thumbnailList != null && thumbnailList.size() > 0) {
				int tempIndex = index;
				// With four pictures the grid uses slots 0, 1, 3 and 4, so a slot index of 3 or
				// more is moved down by one; tapping slot 3 opens picture 2.
				if (thumbnailList.size() == 4 && index >= 3) {
					tempIndex = index - 1;
				}
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				// The cast requires the list passed in to be an ArrayList; a null or empty list
				// opens nothing, but the tap still counts for the debounce.
				intent.putExtra("image_urls", (ArrayList<String>) thumbnailList);
				intent.putExtra("image_index", tempIndex);
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * 1行1个图片
	 * 
	 * @param thumbnailList
	 * @param helper
	 */
	private void showOneLineOnePic(List<String> thumbnailList, ViewHolder helper) {
		// Shows only the first slot of the first row and hides the second and third rows before
		// sizing and loading.
		oneLineOnPicVisible(helper);
		twoLinePicGone(helper);
		threeLinePicGone(helper);

		// A null first entry shows the loading drawable instead of starting a request.
		String imagePath = thumbnailList.get(0);
		setShowOneLineOnePicLayoutParams(helper);
		if (imagePath != null) {
			helper.setImageByUrl2(R.id.show_one_image, imagePath);
		} else {
			helper.setImageResource(R.id.show_one_image, R.drawable.img_loading_bg);
		}
	}

	/**
	 * A single picture spans three cells wide and two cells high; with 330px cells that is 990 by
	 * 660.
	 */
	private void setShowOneLineOnePicLayoutParams(ViewHolder helper) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
		lp.width = imageThreeOfLineWidth * 3;
		lp.height = imageThreeOfLineWidth * 2;
		helper.getView(R.id.show_one_image).setLayoutParams(lp);

	}

	/**
	 * 1行3个图片
	 * 
	 * @param thumbnailList
	 * @param helper
	 */
	private void showOneLinePic(List<String> thumbnailList, ViewHolder helper) {
		// Two or three pictures use only the first row; with two, the third slot is hidden after
		// oneLinePicVisible made it visible.
		oneLinePicVisible(helper);
		twoLinePicGone(helper);
		threeLinePicGone(helper);
		setShowOneLinePicLayoutParams(helper, thumbnailList.size());
		if (thumbnailList.size() == 2) {
			imageLoader.displayImage(thumbnailList.get(0), ((ImageView) helper.getView(R.id.show_one_image)), options);
			imageLoader.displayImage(thumbnailList.get(1), ((ImageView) helper.getView(R.id.show_two_image)), options);
			helper.getView(R.id.show_three_image).setVisibility(View.GONE);
		} else if (thumbnailList.size() == 3) {
			imageLoader.displayImage(thumbnailList.get(0), ((ImageView) helper.getView(R.id.show_one_image)), options);
			imageLoader.displayImage(thumbnailList.get(1), ((ImageView) helper.getView(R.id.show_two_image)), options);
			imageLoader.displayImage(thumbnailList.get(2), ((ImageView) helper.getView(R.id.show_three_image)), options);
		}

	}

	/**
	 * 设置一行展示时每个图片的宽度和高度
	 * 
	 * @param helper
	 * @param size
	 */
	private void setShowOneLinePicLayoutParams(ViewHolder helper, int size) {
		// Two pictures get 1.5 cells each so the pair fills the row; with 330px cells each is
		// 495px square, truncated by the int cast.
		if (size == 2) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
					.getLayoutParams();
			lp.width = (int) (imageThreeOfLineWidth * 1.5);
			lp.height = (int) (imageThreeOfLineWidth * 1.5);
			helper.getView(R.id.show_one_image).setLayoutParams(lp);

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
					.getLayoutParams();
			lp1.width = (int) (imageThreeOfLineWidth * 1.5);
			lp1.height = (int) (imageThreeOfLineWidth * 1.5);
			helper.getView(R.id.show_two_image).setLayoutParams(lp1);

		} else if (size == 3) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
					.getLayoutParams();
			lp.width = imageThreeOfLineWidth;
			lp.height = imageThreeOfLineWidth;
			helper.getView(R.id.show_one_image).setLayoutParams(lp);

			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
					.getLayoutParams();
			lp1.width = imageThreeOfLineWidth;
			lp1.height = imageThreeOfLineWidth;
			helper.getView(R.id.show_two_image).setLayoutParams(lp1);

			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
					.getLayoutParams();
			lp2.width = imageThreeOfLineWidth;
			lp2.height = imageThreeOfLineWidth;
			helper.getView(R.id.show_three_image).setLayoutParams(lp2);

		}
	}

	/**
	 * 2行6个图片
	 * 
	 * @param thumbnailList
	 * @param helper
	 */
	private void showTwoLinePic(List<String> thumbnailList, ViewHolder helper) {
		// Five or six pictures fill the first row and the second row; the sixth slot is hidden
		// when there are five.
		oneLinePicVisible(helper);
		twoLinePicVisible(helper);
		threeLinePicGone(helper);
		setshowTwoLinePicLayoutParams(helper);
		imageLoader.displayImage(thumbnailList.get(0), ((ImageView) helper.getView(R.id.show_one_image)), options);
		imageLoader.displayImage(thumbnailList.get(1), ((ImageView) helper.getView(R.id.show_two_image)), options);
		imageLoader.displayImage(thumbnailList.get(2), ((ImageView) helper.getView(R.id.show_three_image)), options);
		imageLoader.displayImage(thumbnailList.get(3), ((ImageView) helper.getView(R.id.show_four_image)), options);
		imageLoader.displayImage(thumbnailList.get(4), ((ImageView) helper.getView(R.id.show_five_image)), options);
		if (thumbnailList.size() == 5) {
			helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
		} else if (thumbnailList.size() == 6) {
			imageLoader.displayImage(thumbnailList.get(5),((ImageView) helper.getView(R.id.show_sex_image)), options);
		}
	}

	/**
	 * 设置两行的图片显示时图片的显示宽度和高度
	 * 
	 * @param helper
	 */
	private void setshowTwoLinePicLayoutParams(ViewHolder helper) {
		// Sizes all six slots of the first two rows as squares of one cell.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
		lp.width = imageThreeOfLineWidth;
		lp.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_one_image).setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
				.getLayoutParams();
		lp1.width = imageThreeOfLineWidth;
		lp1.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_two_image).setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
				.getLayoutParams();
		lp2.width = imageThreeOfLineWidth;
		lp2.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_three_image).setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
				.getLayoutParams();
		lp3.width = imageThreeOfLineWidth;
		lp3.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_four_image).setLayoutParams(lp3);

		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
				.getLayoutParams();
		lp4.width = imageThreeOfLineWidth;
		lp4.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_five_image).setLayoutParams(lp4);

		LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image)
				.getLayoutParams();
		lp5.width = imageThreeOfLineWidth;
		lp5.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_sex_image).setLayoutParams(lp5);

	}

	/**
	 * 2行4个图片
	 * 
	 * @param thumbnailList
	 * @param helper
	 */
	private void showTwoLineFourPic(List<String> thumbnailList, ViewHolder helper) {
		// Four pictures are shown as two rows of two, using slots 1, 2, 4 and 5, with the third
		// and sixth slots hidden after the row helpers show them.
		oneLinePicVisible(helper);
		twoLinePicVisible(helper);
		threeLinePicGone(helper);
		setshowTwoLineFourPicLayoutParams(helper);

		imageLoader.displayImage(thumbnailList.get(0), ((ImageView) helper.getView(R.id.show_one_image)), options);
		imageLoader.displayImage(thumbnailList.get(1), ((ImageView) helper.getView(R.id.show_two_image)), options);
		helper.getView(R.id.show_three_image).setVisibility(View.GONE);
		imageLoader.displayImage(thumbnailList.get(2), ((ImageView) helper.getView(R.id.show_four_image)), options);
		imageLoader.displayImage(thumbnailList.get(3), ((ImageView) helper.getView(R.id.show_five_image)), options);

		helper.getView(R.id.show_sex_image).setVisibility(View.GONE);

	}

	/**
	 * 设置两行四个图片的高度和宽度
	 * 
	 * @param helper
	 */
	private void setshowTwoLineFourPicLayoutParams(ViewHolder helper) {
		// Sizes only the four slots the four-picture layout uses; the third and sixth keep their
		// previous params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
		lp.width = imageThreeOfLineWidth;
		lp.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_one_image).setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
				.getLayoutParams();
		lp1.width = imageThreeOfLineWidth;
		lp1.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_two_image).setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
				.getLayoutParams();
		lp2.width = imageThreeOfLineWidth;
		lp2.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_four_image).setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
				.getLayoutParams();
		lp3.width = imageThreeOfLineWidth;
		lp3.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_five_image).setLayoutParams(lp3);

	}

	/**
	 * 3行9个图片
	 * 
	 * @param thumbnailList
	 * @param helper
	 */
	private void showThreeLinePic(List<String> thumbnailList, ViewHolder helper) {
		// Seven to nine pictures show all three rows; the first seven slots are always loaded.
		oneLinePicVisible(helper);
		twoLinePicVisible(helper);
		threeLinePicVisible(helper);
		setshowThreeLinePicLayoutParams(helper);
		
		imageLoader.displayImage(thumbnailList.get(0), ((ImageView) helper.getView(R.id.show_one_image)), options);
		imageLoader.displayImage(thumbnailList.get(1), ((ImageView) helper.getView(R.id.show_two_image)), options);
		imageLoader.displayImage(thumbnailList.get(2), ((ImageView) helper.getView(R.id.show_three_image)), options);
		imageLoader.displayImage(thumbnailList.get(3), ((ImageView) helper.getView(R.id.show_four_image)), options);
		imageLoader.displayImage(thumbnailList.get(4), ((ImageView) helper.getView(R.id.show_five_image)), options);
		imageLoader.displayImage(thumbnailList.get(5), ((ImageView) helper.getView(R.id.show_sex_image)), options);
		imageLoader.displayImage(thumbnailList.get(6), ((ImageView) helper.getView(R.id.show_seven_image)), options);

		// The last row's hidden slots depend on the count: seven hides slots eight and nine, and
		// eight hides slot nine.
		if (thumbnailList.size() == 7) {
			helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
			helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
		} else if (thumbnailList.size() == 8) {
			imageLoader.displayImage(thumbnailList.get(7),((ImageView) helper.getView(R.id.show_eight_image)), options);
			helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
		} else if (thumbnailList.size() == 9) {
			imageLoader.displayImage(thumbnailList.get(7), ((ImageView) helper.getView(R.id.show_eight_image)), options);
			imageLoader.displayImage(thumbnailList.get(8), ((ImageView) helper.getView(R.id.show_nine_image)), options);
		}
	}

	/**
	 * Sizes all nine slots as squares of one cell.
	 */
	private void setshowThreeLinePicLayoutParams(ViewHolder helper) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
		lp.width = imageThreeOfLineWidth;
		lp.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_one_image).setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
				.getLayoutParams();
		lp1.width = imageThreeOfLineWidth;
		lp1.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_two_image).setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
				.getLayoutParams();
		lp2.width = imageThreeOfLineWidth;
		lp2.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_three_image).setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
				.getLayoutParams();
		lp3.width = imageThreeOfLineWidth;
		lp3.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_four_image).setLayoutParams(lp3);

		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
				.getLayoutParams();
		lp4.width = imageThreeOfLineWidth;
		lp4.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_five_image).setLayoutParams(lp4);

		LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image)
				.getLayoutParams();
		lp5.width = imageThreeOfLineWidth;
		lp5.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_sex_image).setLayoutParams(lp5);

		LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) helper.getView(R.id.show_seven_image)
				.getLayoutParams();
		lp6.width = imageThreeOfLineWidth;
		lp6.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_seven_image).setLayoutParams(lp6);

		LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) helper.getView(R.id.show_eight_image)
				.getLayoutParams();
		lp7.width = imageThreeOfLineWidth;
		lp7.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_eight_image).setLayoutParams(lp7);

		LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) helper.getView(R.id.show_nine_image)
				.getLayoutParams();
		lp8.width = imageThreeOfLineWidth;
		lp8.height = imageThreeOfLineWidth;
		helper.getView(R.id.show_nine_image).setLayoutParams(lp8);

	}

	/**
	 * Shows the first row and all three of its slots; the show methods hide unused slots after
	 * calling it.
	 */
	private void oneLinePicVisible(ViewHolder helper) {
		helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_two_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_three_image).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the first row with only its first slot, for the single-picture layout.
	 */
	private void oneLineOnPicVisible(ViewHolder helper) {
		helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_two_image).setVisibility(View.GONE);
		helper.getView(R.id.show_three_image).setVisibility(View.GONE);

	}

	/**
	 * Shows the second row and its three slots.
	 */
	private void twoLinePicVisible(ViewHolder helper) {
		helper.getView(R.id.show_two_image_linear).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_four_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_five_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_sex_image).setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the second row and its three slots, so a reused row does not keep pictures from a
	 * larger grid.
	 */
	private void twoLinePicGone(ViewHolder helper) {
		helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
		helper.getView(R.id.show_four_image).setVisibility(View.GONE);
		helper.getView(R.id.show_five_image).setVisibility(View.GONE);
		helper.getView(R.id.show_sex_image).setVisibility(View.GONE);

	}

	/**
	 * Shows the third row and its three slots.
	 */
	private void threeLinePicVisible(ViewHolder helper) {
		helper.getView(R.id.show_three_image_linear).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_seven_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_eight_image).setVisibility(View.VISIBLE);
		helper.getView(R.id.show_nine_image).setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the third row and its three slots.
	 */
	private void threeLinePicGone(ViewHolder helper) {
		helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
		helper.getView(R.id.show_seven_image).setVisibility(View.GONE);
		helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
		helper.getView(R.id.show_nine_image).setVisibility(View.GONE);

	}

}
