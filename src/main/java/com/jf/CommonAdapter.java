package com.jf;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over one item layout. Subclasses fill a row in convert; the view ids they register
 * with ViewHolder.setViewClickable are reported to onItemClick with the row's item and position.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/** Public: screens of other packages write into the rows of their adapter. */
	public List<T> mDatas;
	protected final int mItemLayoutId;
	protected CallBack mCallBack;

	/** Lets the screen act on a click that the adapter received. */
	public interface CallBack {
		public void refresh(int pos);

		public void refresh(int type, int pos);
	}

	/**
	 * mDatas is kept, not copied; null starts empty. It is taken as List<?> because some
	 * subclasses hand on their rows typed as List<? extends Map<String, ?>>; its elements must be
	 * of type T.
	 */
	@SuppressWarnings("unchecked")
	public CommonAdapter(Context context, List<?> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas == null ? new ArrayList<T>() : (List<T>) mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	public void setCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashSet<Integer> clickIds = new HashSet<Integer>();
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position, clickIds);
		final T item = getItem(position);
		convert(viewHolder, item);
		for (final Integer id : clickIds) {
			View view = viewHolder.getView(id);
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(id, item, position);
					}
				});
			}
		}
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);

	/** A click on a view registered with setViewClickable; by default handed to the two-argument form. */
	public void onItemClick(int rId, T data, int position) {
		onItemClick(rId, data);
	}

	public void onItemClick(int rId, T data) {
	}

	/** Replaces the rows. */
	public void bindData(List<T> datas) {
		this.mDatas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	/** Adds a page of rows. */
	public void appendData(List<T> datas) {
		if (datas != null) {
			mDatas.addAll(datas);
		}
		notifyDataSetChanged();
	}

	/** Raw, so that screens holding their adapter as CommonAdapter<?> can read its rows as their type. */
	@SuppressWarnings("rawtypes")
	public List getDatas() {
		return mDatas;
	}

	/**
	 * A paged reply: {"code":"0","body":[...]}. Page 1 replaces the rows, later pages are added and
	 * an empty one tells that all is loaded. Messages are the LemePLVBaseActivity.HttpReseltCode
	 * values: 0x1000 first, 0x1002 for an empty later page, 0x1003 after success, 0x1001 when page
	 * 1 fails.
	 */
	public void handleHttpResult(JSONObject response, int pageNum, Class<T> clazz, Handler httpHandler) {
		sendMsg(httpHandler, 0x1000);
		try {
			if ("0".equals(response.getString("code"))) {
				List<T> rows = new ArrayList<T>();
				if (response.has("body") && response.getJSONArray("body").length() > 0) {
					rows = parseItems(response.getJSONArray("body"), clazz);
				}
				if (pageNum == 1) {
					bindData(rows);
				} else {
					appendData(rows);
					if (rows.size() == 0) {
						sendMsg(httpHandler, 0x1002);
					}
				}
				sendMsg(httpHandler, 0x1003);
			} else if (pageNum == 1) {
				sendMsg(httpHandler, 0x1001);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageNum == 1) {
				sendMsg(httpHandler, 0x1001);
			}
		}
	}

	/** JSON objects to beans whose fields are named after the JSON keys. */
	protected List<T> parseItems(JSONArray array, Class<T> clazz) {
		Gson gson = new Gson();
		List<T> items = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			if (jo != null) {
				items.add(gson.fromJson(jo.toString(), clazz));
			}
		}
		return items;
	}

	protected void sendMsg(Handler handler, int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
