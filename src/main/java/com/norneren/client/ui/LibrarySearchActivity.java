/*
 * A library book search screen. Typing in either the book-name or book-type field shows the query
 * button and its divider through a shared TextWatcher. Pressing the button shows progress and
 * starts SendDataTask("1"). On a background thread, doTask builds a cmd 51 request in doQuery from
 * the two fields and the current child's ids, sends it, and posts the raw response with what 1 to
 * hand. On the UI thread, doResult turns the JSON body into rows with parseRows, stores them in
 * cardlogRows and binds them to the list through BlacknumberListAdapter.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrarySearchActivity extends LemiActivity{
	private Button btn;
	private View div;
	public List<HashMap<String, String>> cardlogRows;
	private ListView listView;
	
	/**
	 * Runs doResult on the UI thread and catches its exceptions, so a bad response is logged
	 * instead of crashing the screen.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);
			}
			catch (Exception ex) {
				LogUtil.d("qqt", "login act handle", ex);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sc_librarysearch);
		listView = (ListView)findViewById(R.id.listview);
		setQueryEvent();
		setTextChangeEvent();
		setBackEvent();
		if(!checkNetState()) {
		}
	}

	private void setTextChangeEvent() {
		EditText et1 = (EditText)findViewById(R.id.bookname);
		EditText et2 = (EditText)findViewById(R.id.booktype);
		
		et1.addTextChangedListener(textWatcher);
		et2.addTextChangedListener(textWatcher);
	}

	private void setQueryEvent() {
		div = findViewById(R.id.div);
		btn = (Button)findViewById(R.id.query);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				showProgress(true);
				new SendDataTask("1").execute();
			}
			
		});
	}

	/**
	 * One watcher is attached to both fields and re-reads both on every change. For example, an
	 * empty book name with type "x" still shows the button, and it is hidden again only when both
	 * fields are empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String bookname = getEditText(R.id.bookname);
			String booktype = getEditText(R.id.booktype);
			
			
			if(bookname.length()>0||booktype.length()>0) {
				btn.setVisibility(View.VISIBLE);
				div.setVisibility(View.VISIBLE);
			}	
			else {
				// INVISIBLE rather than GONE keeps the button's layout space, so the screen does
				// not shift as text is typed.
				btn.setVisibility(View.INVISIBLE);
				div.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * opertype doubles as the message code: "1" becomes what 1 through parseInt. Only "1" builds a
	 * request; any other value leaves request null, so nothing is sent or posted.
	 */
	private void doTask(String opertype) {
		JsonRequest request = null;

		if ("1".equals(opertype)) {
			request = doQuery();
		}

		Message mess = hand.obtainMessage();
		mess.what = Integer.parseInt(opertype);
		if (request == null) {
			LogUtil.d("doRemote", "request null");
		}
		else {
			String content = null;
			try {
				content = sendRequestToServer(this, request);
			}
			catch (Exception e) {
				LogUtil.d("lemi", "doquery", e);
			}
			// content stays null when sending throws, and doResult then shows the query-failed
			// dialog.
			mess.obj = content;
			hand.sendMessage(mess);
		}
	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "51");
		req.put("action", "1");
		String tid;
		// tid falls back to "0" when there is no current child or it has no tid; sid below falls
		// back to an empty string in the same way.
		if(getApp().getCurChild()!=null&&getApp().getCurChild().getTid()!=null) {
			tid = getApp().getCurChild().getTid();
		}
		else {
			tid = "0";
		}
		req.put("tid", tid);
		req.put("cid", getApp().getCid());
		req.put("sid", getApp().getCurChild()!=null?getApp().getCurChild().getSchoolid():"");
		req.put("bookname", getEditText(R.id.bookname));
		req.put("type", getEditText(R.id.booktype));
		return req;
	}
	
	private void doResult(Message msg) {
		showProgress(false);
		// Progress is hidden first in every case. A response is handled only if checkNetState() is
		// true at that moment and the message is the query result (what 1).
		if(checkNetState()&&msg.what == 1) {
			if(msg.obj==null) {
				showDialogOne(LibrarySearchActivity.this, "提示信息", "查询数据失败");
			}
			else{
				try {
					JSONObject jo = new JSONObject((String)msg.obj);
					// Codes other than "0" are dropped silently, which leaves the previously shown
					// list in place.
					if("0".equals(jo.getString("code"))) {
						JSONArray ja = jo.getJSONArray("body");
						// Both branches build a fresh list and rebind it, so an empty body clears
						// the earlier results.
						if(ja.length()>0) {
							cardlogRows = parseRows(ja);
							initList();
						}
						else {
							cardlogRows = parseRows(null);
							initList();
						}
					}
				}
				catch(Exception ex) {
					LogUtil.d("lemi", "qry cardlog", ex);
				}
			}
		}
	}
	
	/**
	 * Copies seven fields from each array element into a map, storing the server's btype under
	 * booktype. An element missing any field makes getString throw; that element is skipped and
	 * logged while the rest are kept. A null array gives an empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja!=null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("bookname",json.getString("bookname"));
					hash.put("author", json.getString("author"));
					hash.put("publish", json.getString("publish"));
					hash.put("descript", json.getString("descript"));
					hash.put("nums", json.getString("nums"));
					hash.put("booktype", json.getString("btype"));
					listvalue.add(hash);
				}
				catch (Exception ex) {
					LogUtil.d("lemi", "librarysearch", ex);
				}
			}
			if(!listvalue.isEmpty()) {
				// Sorts descending by book name because object2 is compared to object1. For
				// example, "B" is placed before "A". String.compareTo orders by UTF-16 code units,
				// not by locale.
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>(){

					@Override
					public int compare(HashMap<String, String> object1,
							HashMap<String, String> object2) {
						return object2.get("bookname").compareTo(object1.get("bookname"));
					}
					
				});
			}
		}

		return listvalue;
	}

	private void initList() {
		LogUtil.d("callin", ""+cardlogRows.size());
		// The from/to arrays satisfy SimpleAdapter, but the overridden getView fills the row views
		// itself.
		ListAdapter adapter = new BlacknumberListAdapter(this, cardlogRows, R.layout.sc_librarysearch_item, new String[] { "bookname"}, new int[] {R.id.bookname});
		// 设置适配器
		listView.setAdapter(adapter);
	}	
	
	/**
	 * getView reuses convertView when the list supplies one. It then sets the name, type and
	 * amount text from the row map at that position, so every recycled row is fully overwritten.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sc_librarysearch_item, null);
			}
			setItemText(convertView, R.id.bookname, (String) data.get(position).get("bookname"));
			setItemText(convertView, R.id.booktype, (String) data.get(position).get("booktype"));
			setItemText(convertView, R.id.amount, (String) data.get(position).get("nums"));
			return convertView;
		}
	}	

	
	/**
	 * Wraps doTask so network work stays off the UI thread; its exceptions are logged, and results
	 * arrive through hand.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		private String opertype;
		
		public SendDataTask(String opertype) {
			this.opertype = opertype;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				doTask(this.opertype);
			}
			catch (Exception ex) {
				LogUtil.d("login", "send", ex);
			}
			return null;
		}
	}	
	
}
