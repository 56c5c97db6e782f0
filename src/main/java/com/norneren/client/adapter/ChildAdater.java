package com.norneren.client.adapter;

import android.content.Context;

import com.norneren.client.service.ChildBean;
import com.norneren.client.ui.ChildAdapter;
import com.norneren.client.ui.LemiApp;

import java.util.List;

/**
 * 孩子列表,即com.norneren.client.ui.ChildAdapter
 */
public class ChildAdater extends ChildAdapter {

	public ChildAdater(Context context, List<ChildBean> listChild) {
		super(context, listChild, LemiApp.getInstance());
	}
}
