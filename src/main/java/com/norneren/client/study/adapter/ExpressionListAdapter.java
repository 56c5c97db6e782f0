/*
 * Binds expression entries to rows: avatar, name, formatted operdate and the day's praise text,
 * plus one coloured line per teacher praise added to a nested layout. Parsed items are sorted by
 * the day count that TimeUtil returns for operdate.
 */
package com.norneren.client.study.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.study.bean.ExpressionBean;
import com.norneren.client.util.TimeUtil;
import com.norneren.client.util.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class ExpressionListAdapter extends CommonAdapter<ExpressionBean> {
	 

	public ExpressionListAdapter(Context context, List<ExpressionBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, ExpressionBean item) {
		
		helper.setImageByParam(R.id.iv_avatar, item.photourl, 0, R.drawable.my_default_photo);
		helper.setText(R.id.tv_name, item.nickname);
		helper.setText(R.id.tv_time
				, TimeUtil.getNewDateString("yyyy年MM月dd日", "%1$s  %2$s", "yyyy-MM-dd", item.operdate,true, true, false));
		helper.setText(R.id.tv_praises, mContext.getString(R.string.praise_today,item.praise));
		LinearLayout ll_praises = (LinearLayout) helper.getView(R.id.ll_praises);
		// Rows are recycled, so the praise lines from the previous item are removed before new
		// ones are added; without this they would pile up.
		ll_praises.removeAllViews();
		if (item.items!=null && item.items.size()>0) {
			for (ExpressionBean.ExpressionItem expressionItem : item.items) {
				TextView tv = new TextView(mContext);
				// setTextSize expects scaled units, so the pixel dimension is converted with
				// px2dip first; each line is a fixed 36dp tall and spans the full width.
				tv.setTextSize(Util.px2dip(mContext, mContext.getResources().getDimension(R.dimen.title_level_3)));
				tv.setText(getText(expressionItem.teachername, expressionItem.praise));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 36));
				ll_praises.addView(tv,params);
			}
			ll_praises.setVisibility(View.VISIBLE);
			helper.setGone(R.id.tv_tip, false);
		} else {
			helper.setVisibility(R.id.ll_praises, false);
			helper.setVisibility(R.id.tv_tip, true);
		}
	}
	/**
	 * Colours the formatted praise_who string in three spans: #999999 up to indexOf, #ff5454 over
	 * the praise text, then #999999 to the end. indexOf assumes praise starts five characters
	 * after who; example: who "老师" (length 2) gives indexOf 7, and praise "3" is coloured over [7,
	 * 8). praise must be non-null.
	 */
	private SpannableString getText(String who, String praise) {
		if (TextUtils.isEmpty(who)) {
			who = "老师";
		}
		String string = mContext.getString(R.string.praise_who,who,praise );
		int indexOf = who.length()+3+2;
		SpannableString span = new SpannableString(string);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5454")), indexOf, praise.length()+indexOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), praise.length()+indexOf, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	@Override
	public void onItemClick(int rId, ExpressionBean data, int position) {
	}

	@Override
	protected List<ExpressionBean> parseItems(JSONArray array,
			Class<ExpressionBean> clazz) {
		List<ExpressionBean> list = super.parseItems(array, clazz);
		// Sorts ascending by getDaysBetween for each operdate; subtracting the two counts gives
		// the comparator sign.
		Collections.sort(list, new Comparator<ExpressionBean>() {

			@Override
			public int compare(ExpressionBean lhs, ExpressionBean rhs) {
				int daysBetween_lhs = TimeUtil.getDaysBetween("yyyy-MM-dd",lhs.operdate);
				int daysBetween_rhs = TimeUtil.getDaysBetween("yyyy-MM-dd",rhs.operdate);
				return daysBetween_lhs-daysBetween_rhs;
			}
		});
		return list;
	}
}
