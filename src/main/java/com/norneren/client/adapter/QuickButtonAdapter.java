/*
 * Shows quick buttons through CommonAdapter, each with its name and, for types found in
 * QuickButtonConstants' quick map, an icon from one of two drawable maps chosen by whether setType
 * gave a non-null value. handleHttpResult parses a server reply into beans, keeps only the known
 * types and hands them to bindData.
 */
package com.norneren.client.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import cc.leme.jf.client.model.QuickButtonBean;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.QuickButtonConstants;
import com.norneren.client.util.QuickButtonDrawbleConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickButtonAdapter extends CommonAdapter<QuickButtonBean> {
	private String type;
	public QuickButtonAdapter(Context context, List<QuickButtonBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, QuickButtonBean item) {
		// A non-null type picks the small drawable map; an unknown type gets no image but still
		// gets its name.
		if (type!=null) {
			if (QuickButtonConstants.getQuickMap().containsKey(item.getType())) {
				helper.setImageResource(R.id.iv_quick_img, QuickButtonDrawbleConstants.getQuickSmallMapDrawable().get(item.getType()));
			}
		}else {
			if (QuickButtonConstants.getQuickMap().containsKey(item.getType())) {
				helper.setImageResource(R.id.iv_quick_img, QuickButtonDrawbleConstants.getquickMapDrawable().get(item.getType()));
			}
		}
		
		helper.setText(R.id.tv_quick_txt, item.getName());
		
	}

	@Override
	public void onItemClick(int rId, QuickButtonBean data, int position) {
		
	}

	public void handleHttpResult(@NonNull JSONObject response, Class<QuickButtonBean> clazz, Handler httpHandler) {
		// 4096 is sent first on every call; 4099 follows only when code is "0" and no
		// JSONException occurs, so any other reply yields only 4096.
		sendMsg(httpHandler, 4096);
		try {
			if ("0".equals(response.getString("code"))) {
				List<QuickButtonBean> rows = null;
				// A missing or empty body binds an empty list.
				if (response.has("body") && response.getJSONArray("body").length() >= 1) {
					JSONArray ja = response.getJSONArray("body");
					rows = parseItems(ja, clazz);
				} else {
					rows = new ArrayList<QuickButtonBean>();
				}
				bindData(setRequestData(rows));
				sendMsg(httpHandler, 4099);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps, in their order, only the beans whose type has an entry in the quick map.
	 */
	public List<QuickButtonBean> setRequestData(List<QuickButtonBean> rows){
		List<QuickButtonBean> list=new ArrayList<QuickButtonBean>();
		for (QuickButtonBean bean : rows) {
			if (QuickButtonConstants.getQuickMap().containsKey(bean.getType())) {
				list.add(bean);
			}
		}
		return  list;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
