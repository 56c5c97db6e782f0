/*
 * Shows the current child's homework notices in a pull-to-refresh list. Locally stored data is
 * shown first. Then a background SendDataTask sends a cmd 39 query and posts the raw response
 * string to the hand Handler. showData parses that response, stores it, sorts the rows by opertime
 * and binds them through BlacknumberListAdapter. Tapping a row opens HomeworkReplyActivity with
 * request code 2, and onActivityResult writes the returned reply count into infoRows and into the
 * TextView remembered from the tapped row.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.PictureViewerActivity;
import com.norneren.client.ui.ViewLogActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭作业
 */
public class HomeWorkInfoActivity extends LemiActivity implements
		XListView.IXListViewListener {
	/**
	 * Also serves as the storage key: showLocalData receives it alone, while saveToData receives
	 * it with the class id appended.
	 */
	private String TAG = "homework";
	/**
	 * One map per homework item, in adapter order. showData replaces the whole list and
	 * onActivityResult patches it in place, so list indexes must stay equal to adapter positions.
	 */
	public List<HashMap<String, String>> infoRows;
	private XListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_homework);
		setBackEvent();
		listView = (XListView) findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.listview);

		// 先加载本地信息
		showLocalData(TAG);

		initImageOptions();
		// The query only starts when the network check passes; otherwise whatever showLocalData
		// displayed stays on screen.
		if (checkNetState()) {

			showProgress(true);
			// "1" is the only opertype that doTask turns into a request, and it also becomes the
			// Message.what that doResult switches on.
			new SendDataTask("1").execute();
		}
	}

	/**
	 * Shared by every showImage call in the adapter: images are cached in memory and on disk, and
	 * EXIF orientation is applied.
	 */
	private void initImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	private void setItemClickEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				// When a header row precedes the data, the reported position is one more than the
				// adapter id. For example, pos 3 with id 2 becomes index 2 in infoRows.
				if (pos > id) {
					pos = pos - 1;
				}
				LogUtil.d("homework", "tag clicked:" + view.getTag());
				Intent i = new Intent(HomeWorkInfoActivity.this,
						HomeworkReplyActivity.class);
				i.putExtra("id", infoRows.get(pos).get("id"));
				i.putExtra("title", infoRows.get(pos).get("title"));
				i.putExtra("content", infoRows.get(pos).get("content"));
				i.putExtra("position", pos);
				HomeWorkInfoActivity.this.startActivityForResult(i, 2);
				HomeWorkInfoActivity.this.overridePendingTransition(
						R.anim.enter_righttoleft, R.anim.exit_righttoleft);

			}

		});

	}

	/**
	 * Runs on the AsyncTask's worker thread. Only opertype "1" builds a request; any other value
	 * just logs and sends no message, so the progress indicator is never hidden.
	 */
	private void doTask(String opertype) {
		JsonRequest request = null;
		if ("1".equals(opertype)) {
			request = doQuery();
		}
		Message mess = hand.obtainMessage();
		mess.what = Integer.parseInt(opertype);
		if (request == null) {
			LogUtil.d("dohomework", "request null");
		} else {
			String content = null;
			// A failed request is only logged and leaves content null. The message is still sent,
			// so doResult shows the download-failure dialog instead of waiting forever.
			try {
				content = sendRequestToServer(HomeWorkInfoActivity.this,
						request);
			} catch (Exception e) {
				LogUtil.d("lemi", "doquery", e);
			}
			mess.obj = content;
			hand.sendMessage(mess);
		}
	}

	/**
	 * The fixed range from 2000-01-01 to 2099-01-01 asks for every record regardless of date.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "39");
		req.put("action", "1");
		req.put("datetime", "2000-01-01");
		req.put("datetime1", "2099-01-01");
		// 如果tid不为空，则取tid，否则取0
		req.put("tid", getApp().getCurChild() != null
				&& getApp().getCurChild().getTid() != null ? getApp()
				.getCurChild().getTid() : "0");
		req.put("cid", getApp().getCid());
		return req;
	}

	/**
	 * Progress and the refresh header are stopped before anything else, so they stop even when the
	 * response is null or is dropped. If the network check fails at this point, a received
	 * response is ignored.
	 */
	private void doResult(Message msg) {
		showProgress(false);
		onLoad();
		if (checkNetState()) {
			String response;
			switch (msg.what) {
			case 1:
				if (msg.obj == null) {
					showDialogOne(HomeWorkInfoActivity.this, "提示信息", "下载数据失败");
				} else {
					response = (String) msg.obj;
					showData(response);
				}
				break;
			}
		}

	}

	/**
	 * Created in a field initializer while the activity is constructed, so handleMessage runs on
	 * that thread. Any exception from parsing or binding is logged rather than crashing the
	 * activity.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);// 显示返回的结果
			} catch (Exception ex) {
				LogUtil.d("mx", "homework handle", ex);
			}
		}
	};

	/**
	 * A null array yields an empty list. A missing required key makes getString throw, which drops
	 * only that row. photourl is stored only when present, and both counts default to "0".
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);
					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id"));
					hash.put("title", json.getString("title"));
					hash.put("classid", json.getString("classid"));
					hash.put("content", json.getString("content"));
					hash.put("opermobile", json.getString("opermobile"));
					hash.put("opertime", json.getString("opertime"));
					hash.put("opername", json.getString("opername"));
					if (json.has("photourl")) {
						hash.put("photourl", json.getString("photourl"));
					}
					if (json.has("viewtotal")) {
						hash.put("viewtotal", json.getString("viewtotal"));
					} else {
						hash.put("viewtotal", "0");
					}
					if (json.has("replytotal")) {
						hash.put("replytotal", json.getString("replytotal"));
					} else {
						hash.put("replytotal", "0");
					}
					listvalue.add(hash);

				} catch (Exception ex) {
					LogUtil.d("lemi", "homework", ex);
				}
			}
			if (!listvalue.isEmpty()) {
				// Plain string comparison gives ascending order, earliest first, only when every
				// opertime uses the same fixed-width format. A row lacking opertime never reaches
				// this point, because getString would have thrown.
				Collections.sort(listvalue,
						new Comparator<HashMap<String, String>>() {
							@Override
							public int compare(HashMap<String, String> object1,
									HashMap<String, String> object2) {
								return object1.get("opertime").compareTo(
										object2.get("opertime"));
							}
						});
			}
		}
		return listvalue;
	}

	/**
	 * The from/to arrays are required by SimpleAdapter, but getView binds every field itself.
	 */
	private void initList() {
		LogUtil.d("announce", "" + infoRows.size());
		BlacknumberListAdapter adapter = new BlacknumberListAdapter(this,
				infoRows, R.layout.sc_homeworkitem, new String[] { "opertime" },
				new int[] { R.id.tv_opertime });

		listView.setAdapter(adapter);
		// Selecting the last index scrolls to the bottom, which after the ascending sort is the
		// latest opertime. For an empty list the index is -1.
		listView.setSelection(adapter.getCount()-1);
		if (infoRows == null || infoRows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.empty_list_item);
			rl.setVisibility(View.GONE);
		}
	}

	/**
	 * Only code "0" is handled. A non-empty body replaces the stored response, while an empty body
	 * shows an empty list without overwriting what was stored. Any parse error is logged and
	 * leaves the list as it was.
	 */
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
					infoRows = parseRows(ja);
					// 保存到本地
					saveToData(TAG + getApp().getCid(), response);
				} else {
					infoRows = parseRows(null);
				}
				initList();
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		imageLoader.stop();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release: the activity finishes and the image loader's memory
		// cache is cleared. Returning true consumes the event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			imageLoader.clearMemoryCache();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Extends SimpleAdapter for its list bookkeeping but never calls super.getView, so each row is
	 * built and bound here.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout once and keep their child views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.sc_homeworkitem, parent, false);
				holder = new ViewHolder();
				holder.opertime = (TextView) convertView
						.findViewById(R.id.tv_opertime);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_picture);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.opername = (TextView) convertView
						.findViewById(R.id.tv_opername);
				holder.replytotal = (TextView)convertView.findViewById(R.id.replytotal);
				holder.viewtotal = (TextView)convertView.findViewById(R.id.viewtotal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Every rebind of a recycled row empties the loader's memory cache, so its image
				// is fetched again instead of being taken from memory.
				imageLoader.clearMemoryCache();
			}
			String opertime = (String) data.get(position).get("opertime");

			String date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
			holder.opertime.setText(date);

			holder.title.setText((String) data.get(position).get("title"));
			holder.content.setText((String) data.get(position).get("content"));
			holder.opername.setText("发布人："
					+ (String) data.get(position).get("opername"));
			holder.viewtotal.setText((String) data.get(position).get("viewtotal"));
			// A fresh listener is made per bind, carrying this row's values and its replytotal
			// view, so a returned count can be shown without rebinding.
			convertView.setOnClickListener(new replyListener((String) data.get(
					position).get("id"), (String) data.get(position)
					.get("title"), (String) data.get(position).get("content"),
					position, holder.replytotal));
			holder.replytotal.setText((String) data.get(position).get("replytotal"));
			if (data.get(position).containsKey("photourl")) {
				String url = (String) data.get(position).get("photourl");

				// Only a URL starting with "http:" makes the picture area visible and clickable.
				// Any other photourl value loads an empty URL and leaves the area's visibility as
				// it was.
				if (url != null && url.startsWith("http:")) {
					setItemVisible(convertView, R.id.rl_picture, true);
					showImage(holder.image, url, options);
					holder.image.setOnClickListener(new lvButtonListener(url));
				} else {
					showImage(holder.image, "", options);
				}
			} else {
				// Rows without a photourl key hide the picture area entirely.
				setItemVisible(convertView, R.id.rl_picture, View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			public TextView title;
			public TextView content;
			public TextView opername;
			public ImageView image;
			public TextView opertime;
			public TextView replytotal;
			public TextView viewtotal;
		}

	}

	/**
	 * Opens the tapped picture full-screen, passing its URL and the "in" mode flag.
	 */
	class lvButtonListener implements View.OnClickListener {
		private String pictureurl;

		public lvButtonListener(String pictureurl) {
			this.pictureurl = pictureurl;
		}

		@Override
		public void onClick(View v) {
			// 跳转
			Intent intent = new Intent(HomeWorkInfoActivity.this,
					PictureViewerActivity.class);
			intent.putExtra("url", pictureurl);
			intent.putExtra("inout", "in");
			startActivity(intent);
		}
	}

	/**
	 * Opens the view log for record type 39, the same command number the list query uses.
	 */
	class TVListener implements View.OnClickListener {
		private String id;
		private String classid;

		public TVListener(String id, String classid) {
			this.id = id;
			this.classid = classid;
		}

		@Override
		public void onClick(View v) {
			// 跳转
			Intent intent = new Intent(HomeWorkInfoActivity.this,
					ViewLogActivity.class);
			intent.putExtra("logtype", "39");
			intent.putExtra("id", this.id);
			intent.putExtra("classid", this.classid);
			startActivity(intent);
			HomeWorkInfoActivity.this.overridePendingTransition(
					R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}

	class replyListener implements View.OnClickListener {
		private String id;
		private String title;
		private String content;
		private int position;
		private final TextView destView;


		public replyListener(String id, String title, String content,
				int position, TextView dest) {
			this.id = id;
			this.title = title;
			this.content = content;
			this.position = position;
			this.destView = dest;
		}

		@Override
		public void onClick(View v) {
			// Remembered before launching so onActivityResult can write the new count into this
			// row's view; request code 2 must match the check there.
			mCurrentReplyTotal = destView;
			// 跳转
			Intent i = new Intent(HomeWorkInfoActivity.this,
					HomeworkReplyActivity.class);
			i.putExtra("id", id);
			i.putExtra("title", title);
			i.putExtra("content", content);
			i.putExtra("position", position);
			HomeWorkInfoActivity.this.startActivityForResult(i, 2);
			HomeWorkInfoActivity.this.overridePendingTransition(
					R.anim.enter_righttoleft, R.anim.exit_righttoleft);

		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Both refresh and load-more headers are stopped, and the label shows the just-refreshed
		// text.
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Repeats the onCreate query. The network check happens later in doResult rather than
		// here.
		showProgress(true);
		new SendDataTask("1").execute();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Runs doTask off the UI thread. Its result reaches the UI through the hand Handler, not
	 * onPostExecute, and exceptions are only logged.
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
				doTask(opertype);
			} catch (Exception ex) {
				LogUtil.d("homework", "send", ex);
			}
			return null;
		}

	}

	/**
	 * Last row index returned by the reply screen.
	 */
	private int position;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reply-count view of the row most recently opened through replyListener; null until one is
	 * opened.
	 */
	private TextView mCurrentReplyTotal;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the reply screen that carry data are used. A missing position defaults
		// to row 0, and a missing count defaults to "0".
		if (requestCode == 2) {
			if (data != null) {
				position = data.getIntExtra("position", 0);
				HashMap<String, String> hash = infoRows.get(position);

				String replytotal = String.valueOf(data.getIntExtra("count", 0));
				// The map is changed in place, so a later rebind of that row also shows the
				// updated count.
				hash.put("replytotal", replytotal);
				infoRows.set(position, hash);
				
				if (mCurrentReplyTotal != null)
					mCurrentReplyTotal.setText(replytotal);
			}

		}
	}
@Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session and records the homework-list event on every resume;
        // onPause ends the session.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(HomeWorkInfoActivity.this, UmengEventKey.grow_workInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
