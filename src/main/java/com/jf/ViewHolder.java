package com.jf;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashSet;

/**
 * Row of a CommonAdapter: inflates the item layout once, keeps it in the convert view's tag and
 * caches the views looked up in it.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;
	private HashSet<Integer> mClickIds;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** Reuses the holder of convertView when it has one; clickIds collects setViewClickable ids. */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position,
			HashSet<Integer> clickIds) {
		ViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder(context, parent, layoutId);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mPosition = position;
		holder.mClickIds = clickIds;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/** true shows the view, false makes it invisible (it keeps its room). */
	public ViewHolder setVisibility(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	/** true shows the view, false removes it from the layout. */
	public ViewHolder setGone(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** CommonAdapter reports clicks on this view to onItemClick. */
	public ViewHolder setViewClickable(int viewId) {
		if (mClickIds != null) {
			mClickIds.add(viewId);
		}
		return this;
	}

	public ViewHolder setImageByUrl(int viewId, String url) {
		return display(viewId, url, ImageUtil.initImageOptions(null, R.drawable.img_loading_bg));
	}

	public ViewHolder setImageByUrl2(int viewId, String url) {
		return display(viewId, url, ImageUtil.initImageOptions(null, R.drawable.my_default_photo2));
	}

	public ViewHolder setCircleImageByUrl(int viewId, String url) {
		return display(viewId, url, ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo));
	}

	public ViewHolder setCircleImageByUrl2(int viewId, String url) {
		return display(viewId, url, ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo2));
	}

	public ViewHolder setRoundedImageByUrl(int viewId, String url) {
		return display(viewId, url, ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), R.drawable.my_default_photo2));
	}

	/** style 0: round picture, 1: rounded corners, else plain; defaultResId shows while loading or on failure. */
	public ViewHolder setImageByParam(int viewId, String url, int style, int defaultResId) {
		if (style == 0) {
			return display(viewId, url, ImageUtil.initImageOptions(new CircleBitmapDisplayer(), defaultResId));
		} else if (style == 1) {
			return display(viewId, url, ImageUtil.initImageOptions(new RoundedBitmapDisplayer(5), defaultResId));
		}
		return display(viewId, url, ImageUtil.initImageOptions(null, defaultResId));
	}

	private ViewHolder display(int viewId, String url, DisplayImageOptions options) {
		ImageView view = getView(viewId);
		ImageLoader.getInstance().displayImage(url, view, options);
		return this;
	}
}
