package com.norneren.client;

import java.util.concurrent.Callable;

import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.ListAdapter;

/** The rows a screen's list shows (its own adapter, without pull-to-refresh headers). */
public class ListRows {

	public static ListAdapter of(AdapterView<?> list) {
		Object a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : (ListAdapter) a;
	}

	/** Waits until the list shows at least min rows and answers them. */
	public static ListAdapter atLeast(final AdapterView<?> list, final int min) throws Exception {
		AppSession.waitUntil("at least " + min + " list rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return of(list) != null && of(list).getCount() >= min;
			}
		});
		return of(list);
	}

	/** The text a row shows in its view with the id. */
	public static String text(AdapterView<?> list, int row, int id) {
		return ((TextView) of(list).getView(row, null, list).findViewById(id)).getText().toString();
	}
}
