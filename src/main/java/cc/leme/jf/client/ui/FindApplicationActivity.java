/*
 * Shows a list of applications, loaded first from locally saved data and then refreshed from the
 * server when the network is up. A pull-down refresh or the initial load starts SendDataTask,
 * which builds the request and sends it on a background thread. The reply is passed as a Message
 * to the handler on the main thread, and doResult then calls showData. showData parses the JSON
 * into infoRows, saves the raw reply and rebuilds the adapter. A row click reads the same infoRows
 * by index and opens the detail screen with every field of that row as an extra.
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
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.AppDetailActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用程序查询
 */
public class FindApplicationActivity extends LemiActivity implements XListView.IXListViewListener {

	/**
	 * Besides tagging logs, TAG is the key passed to showLocalData, and with the app cid appended
	 * it is the key under which showData saves the raw reply.
	 */
	private String TAG = "FindApplicationActivity";// LOGCAT TAG
	private XListView listView; // XListView下拉刷新

	/**
	 * This is the loader's shared singleton, so the stop and clearMemoryCache calls on back affect
	 * every screen that uses it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	// 最终数据内容
	public List<HashMap<String, String>> infoRows;

	/**
	 * Local data is shown before any request so the list is filled while offline. The request and
	 * its progress indicator start only when checkNetState passes, and doResult hides the progress
	 * again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app);
		setBackEvent();

		listView = (XListView) findViewById(R.id.listview);// 查询数据列表
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		initImageOptions();

		showLocalData(TAG); // 显示本地数据

		if (checkNetState()) { // 网络可用
			showProgress(true); // 显示进度条
			new SendDataTask("1").execute(); // 刷新列表
		}
	}

	// 初始化图片配置

	private void initImageOptions() {

		// The adapter passes these options to showImage for every logo, so logos are cached both
		// in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	// 初始化选择数据项处理事件

	private void setListViewEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The list wraps the adapter with a header, so the reported position is one ahead of
			// the data index while id stays the data index. For example, the first data row
			// arrives as position 1 with id 0 and becomes index 0 in infoRows.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 跳过列表头部占用的位置
				if (position > id)
					position--;
				doDetail(position);// 点击进入应用程序详细信息

			}
		});

	}

	// 点击进入应用程序详细信息

	private void doDetail(int position) {

		// Each extra key must match a key stored by parseRows, or the detail screen receives null
		// for it; position must be a valid index into the current infoRows.
		Intent intent = new Intent(this, AppDetailActivity.class);
		intent.putExtra("id", infoRows.get(position).get("id"));
		intent.putExtra("logo", infoRows.get(position).get("logo"));
		intent.putExtra("title", infoRows.get(position).get("title"));
		intent.putExtra("content", infoRows.get(position).get("content"));
		intent.putExtra("appurl", infoRows.get(position).get("appurl"));
		intent.putExtra("downloadcount", infoRows.get(position).get("downloadcount"));
		intent.putExtra("updatetime", infoRows.get(position).get("updatetime"));
		intent.putExtra("appraise", infoRows.get(position).get("appraise"));
		intent.putExtra("remark", infoRows.get(position).get("remark"));
		intent.putExtra("images", infoRows.get(position).get("images"));
		intent.putExtra("company", infoRows.get(position).get("company"));
		intent.putExtra("appversion", infoRows.get(position).get("appversion"));
		intent.putExtra("appsize", infoRows.get(position).get("appsize"));
		intent.putExtra("apprequire", infoRows.get(position).get("apprequire"));
		intent.putExtra("isrecommend", infoRows.get(position).get("isrecommend"));
		intent.putExtra("apptype", infoRows.get(position).get("apptype"));
		startActivity(intent);
	}

	/**
	 * Runs on the AsyncTask thread, and only opertype "1" builds a request. The message's what is
	 * the parsed opertype, so it must be numeric. If sendRequestToServer throws, obj stays null
	 * and doResult shows the failure dialog. When no request is built, no message is sent and
	 * doResult never runs.
	 */
	private void doTask(String opertype) {

		JsonRequest request = null;
		if ("1".equals(opertype)) {
			request = doQuery(); // 查询
		}

		Message mess = hand.obtainMessage();
		mess.what = Integer.parseInt(opertype);
		if (request == null)
			LogUtil.d("doparents", "request null");
		else {
			String content = null;
			try {
				content = sendRequestToServer(this, request);
			} catch (Exception e) {
				LogUtil.d("lemi", "doquery", e);
			}
			mess.obj = content;

			hand.sendMessage(mess);
		}
	}

	/**
	 * 查询数据
	 * 
	 * @return JsonRequest 请求对象
	 */
	private JsonRequest doQuery() {

		// These fields, plus the current app cid, are the whole query; the cid also keys the
		// locally saved reply.
		JsonRequest req = new JsonRequest();

		req.put("cmd", "43");
		req.put("action", "1");
		req.put("tid", "0");

		req.put("cid", getApp().getCid());

		return req;
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage, and with it all
	 * list updates, runs on the UI thread. Any exception from doResult is logged instead of
	 * crashing.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				doResult(msg);
			} catch (Exception ex) {
				LogUtil.d("mx", "parents handle", ex);
			}
		}
	};

	/**
	 * 处理查询返回数据
	 * 
	 * @param msg
	 *            传递过来的数据
	 */
	private void doResult(Message msg) {
		// The progress indicator and pull-refresh state are cleared before the network check, so
		// they also stop when the reply is dropped for lack of network.
		showProgress(false); // 隐藏进度条
		onLoad(); // 刷新加载动作
		if (!checkNetState()) // 无网络
			return;

		if (msg.what == 1) { // 查询消息

			if (msg.obj == null) {
				showDialogOne(this, "提示信息", "刷新数据失败");
			} else {
				String response = (String) msg.obj;
				showData(response);
			}
		}
	}

	// 处理JSON并显示

	public List<HashMap<String, String>> parseRows(JSONArray ja) {

		// A null array yields an empty list. An object missing any of the sixteen keys makes
		// getString throw, so only that row is logged and skipped. Rows are sorted by id as
		// strings, so "10" comes before "9".
		List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();// 保存数据
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);

					HashMap<String, String> hash = new HashMap<String, String>();
					hash.put("id", json.getString("id")); // 应用ID
					hash.put("logo", json.getString("logo")); // LOGO
					hash.put("title", json.getString("title")); // 标题
					hash.put("content", json.getString("content")); // 介绍
					hash.put("appurl", json.getString("appurl")); // 应用URL
					hash.put("downloadcount", json.getString("downloadcount")); // 下载次数
					hash.put("updatetime", json.getString("updatetime")); // 更新时间
					hash.put("appraise", json.getString("appraise")); // 评分
					hash.put("remark", json.getString("remark")); // 评论信息
					hash.put("images", json.getString("images")); // 预览图片
					hash.put("company", json.getString("company")); // 开发商
					hash.put("appversion", json.getString("appversion")); // 应用版本
					hash.put("appsize", json.getString("appsize")); // 应用大小
					hash.put("apprequire", json.getString("apprequire")); // 应用要求
					hash.put("isrecommend", json.getString("isrecommend")); // 是否推荐
					hash.put("apptype", json.getString("apptype")); // 应用类型

					listvalue.add(hash);

				} catch (Exception ex) {

					LogUtil.d("lemi", "app", ex);

				}
			}

			if (!listvalue.isEmpty()) {
				Collections.sort(listvalue, new Comparator<HashMap<String, String>>() {

					@Override
					public int compare(HashMap<String, String> object1, HashMap<String, String> object2) {
						return object1.get("id").compareTo(object2.get("id"));
					}

				});
			}
			return listvalue;
		} else
			return listvalue;
	}

	/**
	 * A new adapter is built on every reply. Its from/to mapping covers only id, but the
	 * overridden getView fills the visible fields itself.
	 */
	private void initList() {
		LogUtil.d("parents", infoRows.size() + "");

		// 新建List
		ListAdapter adapter = new BlacknumberListAdapter(this,
				infoRows,// 数据来源
				R.layout.appitem,// ListItem的XML实现

				// 动态数组与ListItem对应的子项
				new String[] { "id" },

				// ListItem的XML文件里面对应的TextView ID
				new int[] { R.id.tv_id });
		listView.setAdapter(adapter);
		// Scrolls to the last row; for an empty list the count minus one is -1.
		listView.setSelection(adapter.getCount() - 1);
		setListViewEvent(); // 初始化化选择数据项处理事件

		// The empty-state layout is hidden only when rows exist; otherwise the shared helper shows
		// the "no data" message and the list is made invisible.
		if (infoRows != null && !infoRows.isEmpty()) {
			listView.setVisibility(View.VISIBLE);// 设置内容显示
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.empty_list_item);
			rl.setVisibility(View.GONE); // 不显示无内容信息

		} else {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.INVISIBLE); // 不显示内容
		}

	}

	/**
	 * Only a code of "0" changes the screen. A non-empty body replaces infoRows and saves the raw
	 * reply. An empty body gives an empty list and saves nothing, which shows the empty message.
	 * Any parse error is logged and leaves the current list as it was.
	 */
	@Override
	protected void showData(String response) {
		try {
			JSONObject jo = new JSONObject(response);

			if ("0".equals(jo.getString("code"))) {// 返回正常
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
					infoRows = parseRows(ja); // 提取详细内容
					saveToData(TAG + getApp().getCid(), response); // 保存数据到本地
				} else
					infoRows = parseRows(null); // 提取详细内容

				initList();// 初始化列表

			}

		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}

	}

	// 数据适配器，加载数据到每行的控件上

	private final class BlacknumberListAdapter extends SimpleAdapter {

		/**
		 * The adapter keeps its own reference to the list it was built with; a later reply
		 * replaces infoRows and builds a new adapter rather than changing this one.
		 */
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is and every field is overwritten below, so no stale
			// text or image stays behind.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.appitem, null);

			showImage(convertView, R.id.iv_logo, (String) data.get(position).get("logo"), options);
			setItemText(convertView, R.id.tv_title, (String) data.get(position).get("title"));

			setItemText(convertView, R.id.tv_size, "大小：" + (String) data.get(position).get("appsize"));

			setItemText(convertView, R.id.tv_counts, " | 下载次数：" + (String) data.get(position).get("downloadcount"));

			return convertView;
		}

	}

	// 返回按钮处理事件

	@Override
	public void onBackPressed() {

		// After the normal back handling, the image loader is stopped so pending logo loads end
		// with the screen.
		super.onBackPressed();
		imageLoader.stop();
	}

	// 返回键处理事件

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen, clears the loader's memory cache and consumes the key by
		// returning true; any other key goes to the default handling.
		boolean backstate = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: // 返回键
			finish();
			imageLoader.clearMemoryCache();
			break;
		default:
			backstate = super.onKeyUp(keyCode, event);
			break;
		}
		return backstate;
	}

	// 下拉刷新停止

	private void onLoad() {

		// Both the refresh header and the load-more footer are reset, whichever one started the
		// request.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");

	}

	// 异步下拉刷新提交数据

	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Only "1" is used; doTask also parses this value as the message code.
		 */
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
				// Returns nothing and has no onPostExecute, because doTask passes the reply
				// through the handler instead.
				doTask(opertype);
			} catch (Exception ex) {
				LogUtil.d("login", "send", ex);
			}
			return null;
		}

	}

	@Override
	public void onRefresh() {
		showProgress(true); // 显示进度条
		new SendDataTask("1").execute(); // 刷新列表
	}

	@Override
	public void onLoadMore() {

	}

}
