/*
 * Shows a list of ChildBean items in a dialog fragment with no title and reports the tapped item
 * through EditChildCallBack. The constructor builds the adapter, onCreateView puts it on the
 * lv_child ListView, and notifyAdapter swaps in a new list and adapter. The click handler reads
 * the item from mList, so mList and the adapter are always replaced together.
 */
package com.jf.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norneren.client.R;
import com.norneren.client.adapter.ChildAdater;
import com.norneren.client.service.ChildBean;

import java.util.List;

public class EditChildDialog extends DialogFragment {
	private List<ChildBean> mList;
	private Context mContext;
	private ChildAdater adapter;
	public EditChildCallBack callBack;
	/**
	 * The adapter is built here over the list given now, and rebuilt by notifyAdapter.
	 */
	public EditChildDialog(List<ChildBean> list,Context context) {
		mList = list;
		mContext = context;
		adapter = new ChildAdater(mContext, mList);
	}

	/**
	 * The constructor the framework calls when it rebuilds the dialog, as after a rotation. The list
	 * and callback are not kept, so that dialog closes itself in onCreate.
	 */
	public EditChildDialog() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mList == null) {
			dismissAllowingStateLoss();
		}
	}

	public interface EditChildCallBack{
		public void onChildSelectCallBack(ChildBean bean);
	}

	public void setEditChildCallBack(EditChildCallBack callBack){
		this.callBack = callBack;
	}

	public void notifyAdapter(List<ChildBean> chilrenList){
		mList = chilrenList;
		adapter = new ChildAdater(mContext, mList);
		// getView() is null before onCreateView and after the view is destroyed. In that case only
		// the fields change, and onCreateView attaches the new adapter later.
		if (getView() != null) {
			((ListView) getView().findViewById(R.id.lv_child)).setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog gets its content, which happens
		// after this method returns the view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.activity_home_child,container);
		ListView lv_child = (ListView) view.findViewById(R.id.lv_child);
		lv_child.setAdapter(adapter);

		lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callBack != null){
					// The position is an index into mList, the same list the current adapter was
					// built from, so it matches the row that was tapped.
					callBack.onChildSelectCallBack(mList.get(position));
				}
			}
		});
		return view;
	}
}
