/*
 * Shows the detail page for one news item passed in through an Intent, and lets the user praise
 * it, reply to it or share it. newInstance copies the Intent extras into the fragment arguments,
 * onCreate reads them back into fields, and onCreateView injects the views, fills them from those
 * fields and then posts a count query to the server. Whether type is null picks cmd 76 or 75 for
 * both the praise request and the count request. isPraise is set when the current cid is found in
 * praiseusers or after a successful praise, and from then on a praise tap only shows a toast.
 * Coming back from the reply screen with result code 1 runs the count query again, so the comment
 * and praise numbers refresh.
 */
package com.norneren.client.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.ReplyFragmentActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherCommonFragment extends Fragment {

	private String id;//新闻ID
	private String content;//内容
	private String praisetotal;//点赞数
	private String readtotal;//阅读数
	private String photourl;//封面
	private String opertime;//更新时间
	private String shareurl;//链接url
	private String title;//新闻标题
	private String praiseusers;//点赞的用户列表
	private String commenttotal;//评论数
	private String type;//列表分类
	/**
	 * Rows parsed from the last count query response; showData reads only the first entry.
	 */
	protected List<HashMap<String, String>>rows;

	/**
	 * Used as the log tag and also passed as the tag argument of both MyRequest.requestPost calls
	 * here.
	 */
	public static final String TAG = TeacherCommonFragment.class.getSimpleName();

	@ViewInject(R.id.tv_fragment_common_title)
	private TextView mTitle;
	@ViewInject(R.id.tv_fragment_common_time)
	private TextView mTime;
	@ViewInject(R.id.tv_fragment_common_content)
	private TextView mContent;
	@ViewInject(R.id.iv_fragment_common_icon)
	private ImageView mIcon;
	@ViewInject(R.id.tv_fragment_common_author)
	private TextView mAuthor;
	@ViewInject(R.id.tv_fragment_common_watch)
	private TextView mWatch;
	@ViewInject(R.id.tv_fragment_common_feedback)
	private TextView mFeekBack;
	@ViewInject(R.id.tv_fragment_common_praise)
	private TextView mPraise;
	@ViewInject(R.id.tv_fragment_common_share)
	private TextView mShare;
	@ViewInject(R.id.iv_fragment_common_praise)
	private ImageView mPraiseIcon;
	@ViewInject(R.id.tv_fragment_common_praiseAnim)
	private TextView mPraiseAnim;
	@ViewInject(R.id.layout_reply)
	private View mReplyView;
	@ViewInject(R.id.layout_share)
	private View mShareView;

	/**
	 * True once the current user is known to have praised this item, either from praiseusers when
	 * the data is shown or after a praise response without code 1030.
	 */
	private boolean isPraise;

	/**
	 * Copies eleven named extras one by one into the arguments Bundle, so they are kept when the
	 * fragment is re-created; an extra missing from the Intent is stored as null, and a null type
	 * later selects cmd 76.
	 */
	public static TeacherCommonFragment newInstance(Intent argument) {
		Bundle bundle = new Bundle();
		bundle.putString("id",argument.getStringExtra("id"));
		bundle.putString("content",argument.getStringExtra("content"));
		bundle.putString("praisetotal",argument.getStringExtra("praisetotal"));
		bundle.putString("readtotal",argument.getStringExtra("readtotal"));
		bundle.putString("photourl",argument.getStringExtra("photourl"));
		bundle.putString("opertime",argument.getStringExtra("opertime"));
		bundle.putString("shareurl",argument.getStringExtra("shareurl"));
		bundle.putString("title",argument.getStringExtra("title"));
		bundle.putString("praiseusers",argument.getStringExtra("praiseusers"));
		bundle.putString("commenttotal",argument.getStringExtra("commenttotal"));
		bundle.putString("type", argument.getStringExtra("type"));
		TeacherCommonFragment teacherCommonFragment = new TeacherCommonFragment();
		teacherCommonFragment.setArguments(bundle);
		return teacherCommonFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments every field stays null, and ShowData then shows empty values.
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getString("id");
			content = bundle.getString("content");
			praisetotal = bundle.getString("praisetotal");
			readtotal = bundle.getString("readtotal");
			photourl = bundle.getString("photourl");
			opertime = bundle.getString("opertime");
			shareurl = bundle.getString("shareurl");
			title = bundle.getString("title");
			praiseusers = bundle.getString("praiseusers");
			commenttotal = bundle.getString("commenttotal");
			type = bundle.getString("type");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views must be injected before ShowData, because it writes to the injected fields; the
		// count query then overwrites the comment and praise totals set here once the server
		// answers.
		View view = inflater.inflate(R.layout.ly_fragment_common_detail,null);
		ViewUtils.inject(this, view);
		ShowData();
		setQueryCountEvent();
		return view;
	}

	private void ShowData() {
		mTitle.setText(title);
		mTime.setText(Util.strToDate(0,opertime,"yyyy-MM-dd HH:mm"));
		mContent.setText(content);
		LemiApp.getBitmapUtils().display(mIcon,photourl,LemiApp.getConfig());
		Util.setImageViewWight(mIcon,1,(float)1.6);
		mWatch.setText(Util.formatCount(readtotal));
		mPraise.setText(Util.formatCount(praisetotal));
		mFeekBack.setText(Util.formatCount(commenttotal));
		// This is a plain substring check: the cid only has to appear somewhere in the praiseusers
		// text. A null list keeps the unpraised look.
		if (praiseusers != null && praiseusers.contains(LemiApp.getInstance().getCid())) {
			mPraise.setTextColor(Color.rgb(0xf0, 0x70, 0x02));
			mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
			isPraise = true;
		}
	}

	@OnClick(R.id.layout_praise)
	public void praiseClick(View v) {
		if (isPraise) {
			Toast.makeText(getActivity(),"已经顶过了！", Toast.LENGTH_SHORT).show();
		}else {
			addPraise();
		}
	}

	@OnClick(R.id.layout_reply)
	public void replyClick(View v) {
		Intent intent = new Intent(getActivity(), ReplyFragmentActivity.class);
		intent.putExtra("id",id);
		intent.putExtra("type",type);
		// Request code 1 is passed, but onActivityResult switches on the result code, so only a
		// result code of 1 from the reply screen triggers a refresh.
		startActivityForResult(intent,1);
		getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/*分享*/
	@OnClick(R.id.layout_share)
	public void sharelick(View v) {
		// Builds a one-key share dialog from the title, the share link and the cover; the image is
		// added only when photourl is non-null.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(shareurl);
		if (photourl != null) {
			oks.setImageUrl(photourl);
		}
		oks.setUrl(shareurl);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl("http://www.site.example/");
		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(getActivity());
	};

	private void addPraise() {
		// The request body comes from doPraise. A reply with code 1030 means the item was already
		// praised and only shows a toast; any other reply updates the UI as a success.
		JSONObject json = doPraise().getJsonObject();
		LogUtil.d(TAG, json.toString());
		MyRequest.requestPost("http://www.service.example/jsonclient", json, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				try {
					// A missing code makes getString throw JSONException, which is printed, and
					// the code then falls through to the success steps below.
					if (result.getString("code").equals("1030")) {
						Toast.makeText(getActivity(),"你已经顶过了！", Toast.LENGTH_SHORT).show();
						return ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
				// The new count is the praisetotal from the arguments plus one, so "12" becomes
				// 13, even if a count query has since shown a different number.
				int n = Integer.valueOf(praisetotal).intValue() + 1;
				mPraiseAnim.setVisibility(View.VISIBLE);
				mPraiseAnim.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.praise_txt_add));
				// The "+1" label stays visible for 1000 ms while the praise_txt_add animation
				// runs, and is then hidden.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						mPraiseAnim.setVisibility(View.GONE);
					}
				},1000);
				isPraise = true;
				mPraise.setTextColor(Color.rgb(0xf0, 0x70, 0x02));
				mPraise.setText(Util.formatCount(String.valueOf(n)));
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error);
				// The fragment may already be detached when the error arrives, and then
				// getActivity() returns null and no toast is shown.
				if (getActivity() != null) {
					Toast.makeText(getActivity(),"点赞失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private JsonRequest doPraise() {
		JsonRequest req = new JsonRequest();
		// A null type selects cmd 76 and any other type selects 75; action 7 is sent in both
		// cases, together with the user id, the cid and the item id.
		if (type == null) {
			req.put("cmd", "76");
		}else {
			req.put("cmd", "75");
		}
		req.put("action", "7");
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("id", id);
		return req;
	}

	/**
	 * Switches on resultCode, not requestCode; every result is still passed on to the superclass.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case 1:
				setQueryCountEvent();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setQueryCountEvent() {
		JSONObject json = doQueryCount().getJsonObject();
		LogUtil.d(TAG, json.toString());
		MyRequest.requestPost("http://www.service.example/jsonclient", json, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				showData(result);

			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.d(TAG, error.toString());
			}
		});
	}

	private JsonRequest doQueryCount() {
		JsonRequest req = new JsonRequest();
		// The count query pairs cmd 76 with action 2 and cmd 75 with action 3, using the same type
		// test as doPraise.
		if (type == null) {
			req.put("cmd", "76");
			req.put("action", "2");
		}else {
			req.put("cmd", "75");
			req.put("action", "3");
		}
		req.put("tid", LemiApp.getInstance().getMy().getId());
		req.put("cid", LemiApp.getInstance().getCid());
		req.put("id", id);
		return req;
	}

	private void showData(JSONObject result) {
		JSONArray ja;
		try {
			// Only code "0" updates the counts; other codes are ignored without any message.
			if (result.getString("code").equals("0")) {
				if (!result.has("body")&&result.getJSONArray("body").length()<=1) {
					return;
				}
				ja = result.getJSONArray("body");
				rows = parseRows(ja);
				if (rows==null||rows.size()==0) {
					return;
				}
				// Only the first parsed row is shown, as the comment total and the praise total.
				mFeekBack.setText(Util.formatCount(rows.get(0).get("commenttotal")));
				mPraise.setText(Util.formatCount(rows.get(0).get("praisetotal")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one map per array element, holding only commenttotal and praisetotal as strings. An
	 * element without either key throws, is logged and skipped, so the list can be shorter than
	 * the array. A null array gives an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja!=null) {
			for(int i=0;i<ja.length();i++){
				try {
					JSONObject json  = ja.getJSONObject(i);
					HashMap<String, String>hash = new HashMap<String, String>();
					hash.put("commenttotal", json.getString("commenttotal"));
					hash.put("praisetotal",json.getString("praisetotal"));

					listvalue.add(hash);
				} catch (Exception ex) {
					LogUtil.d("lemi", "movies", ex);
				}
			}
		}
		return listvalue;
	}
}
