/*
 * Shows education and training types as an expandable list of groups and their detail types,
 * filtered by a chosen city. The saved city is read first so the query started in onCreate already
 * carries its id. The request runs on an AsyncTask thread and the reply comes back through a
 * Handler on the main thread. showData then parses it into infoRows and rebuilds the adapter with
 * every group expanded. Tapping the city opens a province picker, then a city picker, through
 * onActivityResult. Tapping a child opens the education list for that type and city.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.GroupInfo;

import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.service.DBparam;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.CityActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.ProvinceActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教育培训类型查询
 */
public class FindEduGoupActivity extends LemiActivity implements XListView.IXListViewListener {

	private String TAG = "FindEduGoupActivity";// LOGCAT TAG
	private ExpandableListView listView; // 列表ExpandableListView

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	// 最终数据内容
	private List<GroupInfo> infoRows = null;

	// 注意cityid和cid的区别
	private String pid, pname, cityid, cname, did, dname;

	/**
	 * showCity runs before the request is started, so doQuery already sees a restored cityid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traingroup);
		setBackEvent();
		listView = (ExpandableListView) findViewById(R.id.listview);// 查询数据列表

		initImageOptions();

		showLocalData(TAG); // 显示本地数据
		showCity(); // 显示城市信息
		setCityEvent(); // 选择城市事件处理

		if (checkNetState()) { // 网络可用
			showProgress(true); // 显示进度条
			new SendDataTask("1").execute(); // 刷新列表
		}
	}

	/**
	 * 显示城市信息
	 */
	private void showCity() {

		// 查询城市ID和名称
		String cid = loadLocalData("findchannelcid" + getApp().getCid(), null);
		String cityname = loadLocalData("findchannelcname" + getApp().getCid(), null);
		// Both keys are the cid-suffixed ones written in onActivityResult. A missing value loads
		// as null and leaves the field unchanged, so the query falls back to "0".
		if (cid != null) {
			cityid = cid;
		}
		if (cityname != null) {
			cname = cityname;
			setItemText(R.id.tvcity, cname);
		}

	}

	/**
	 * 城市选择按钮处理事件
	 */
	private void setCityEvent() {
		// Request code 1 starts the province, then city, chain; the result is handled by
		// resultCode in onActivityResult.
		View tvcity = findViewById(R.id.tvcity);
		tvcity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindEduGoupActivity.this, ProvinceActivity.class);
				startActivityForResult(intent, 1); // 请求码1,先到省级选择
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}

	// 初始化图片配置

	private void initImageOptions() {

		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * Same flow as the application list: only "1" builds a request, a failed send leaves obj null
	 * for the failure dialog, and no request means no message is sent.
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

		// cityid defaults to "0" when no city has been chosen or restored.
		JsonRequest req = new JsonRequest();

		req.put("cmd", "42");
		req.put("tid", "0");

		req.put("cid", getApp().getCid());
		req.put("action", "3");
		// 添加城市信息
		if (cityid != null)
			req.put("cityid", cityid);
		else
			req.put("cityid", "0");

		return req;
	}

	/**
	 * Created on the main thread, so doResult and the list rebuild run there; its exceptions are
	 * logged.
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
		// There is no pull-refresh state to reset here, only the progress indicator, which is
		// hidden before the network check.
		showProgress(false); // 隐藏进度条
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

	public void parseRows(JSONArray ja) {

		// infoRows is always replaced, even for a null array, so an empty body clears the list.
		// count runs across all groups, so child ids are unique in the whole reply. For example, a
		// group with 2 children gets ids 1 and 2, and the next group with 3 gets 3, 4 and 5. Each
		// child takes its typeid from its parent's ptid.
		infoRows = new ArrayList<GroupInfo>();// 保存数据

		if (ja != null) {
			int count = 1;
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject json = ja.getJSONObject(i);

					GroupInfo groupInfo = new GroupInfo(json.getString("educationtype"));
					if (json.has("detailtype")) { // 处理每一组子项
						JSONArray ja_sub = json.getJSONArray("detailtype");
						if (ja_sub != null) {
							if (ja_sub.length() > 0) { // 添加子项至GroupInfo
								List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();

								for (int j = 0; j < ja_sub.length(); j++) {
									JSONObject json_sub = ja_sub.getJSONObject(j);

									Map<String, Object> hash = new HashMap<String, Object>();
									hash.put("id", "" + count++);
									hash.put("typeid", json.getString("ptid"));
									hash.put("dtid", json_sub.getString("dtid"));
									hash.put("title", json_sub.getString("educationtypedetail"));
									childList.add(hash);
								}
								groupInfo.setChildList(childList);
							}

						}
					}

					// 添加组项目
					infoRows.add(groupInfo);

				} catch (Exception ex) {

					// An exception drops the whole group, including children already parsed for
					// it, but count keeps the values they used.
					LogUtil.d("lemi", "train", ex);

				}
			}

		}

	}

	/**
	 * A new adapter is set on each reply, and it reads infoRows directly rather than a copy.
	 */
	private void initList() {
		LogUtil.d("parents", infoRows.size() + "");

		// 自定义的适配器
		listView.setAdapter(new ExpandableAdapter(FindEduGoupActivity.this, FindEduGoupActivity.this));

		if (infoRows != null && !infoRows.isEmpty()) {

			listView.setVisibility(View.VISIBLE);// 设置内容显示
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.empty_list_item);
			rl.setVisibility(View.GONE); // 不显示无内容信息

			// 默认全部展开
			int groupCount = listView.getCount();
			for (int i = 0; i < groupCount; ++i) {
				listView.expandGroup(i);
			}
		} else {
			Util.setEmptyListItemVisible(this, "抱歉，没有查询到数据");
			listView.setVisibility(View.GONE); // 不显示内容
		}

	}

	// 列表展示适配器，继承BaseExpandableListAdapter类
	private class ExpandableAdapter extends BaseExpandableListAdapter {
		/**
		 * The adapter reads the outer infoRows on every call, so it always reflects the latest
		 * parse.
		 */
		private Context context = null;
		Activity activity; // Activity
		LayoutInflater layoutInflater;

		public ExpandableAdapter(Activity activity, Context _context) {
			this.activity = activity;
			layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = _context;// 上下文环境
		}

		// 获得某个分组的某个子项
		@Override
		public Object getChild(int groupPosition, int childPosition) { // 取得用于显示给定分组中的给定子元素的数据。
			// Returns the child's map with keys id, typeid, dtid and title as built in parseRows.
			Map<String, Object> map = infoRows.get(groupPosition).getChildList()
					.get(childPosition);// 获得子项
			return map;
		}

		// 取得子元素ID的方法
		@Override
		public long getChildId(int groupPosition, int childPosition) { // 取得与给定分组中的给定子元素相关联的ID。
			// Both child and group ids are plain positions, which is what hasStableIds reports as
			// stable.
			return childPosition;
		}

		// 取得显示给定分组给定子位置的数据用的视图
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) { // 取得显示给定分组中的给定子元素的View。

			// 获取子项内容
			Map<String, Object> map_sub = infoRows.get(groupPosition).getChildList()
					.get(childPosition);
			// 获取自定义ListView的item对象
			convertView = layoutInflater.inflate(R.layout.type_detail_item, null);
			TextView cardb = (TextView) convertView.findViewById(R.id.chats_view_name);
			if (cardb != null) {
				cardb.setText((map_sub.get("title")).toString());
			}

			// Copied into locals so the click listener below keeps this child's values.
			String ptid = map_sub.get("typeid").toString();
			String dtid = map_sub.get("dtid").toString();
			String title = map_sub.get("title").toString();

			// 启动Activity处理
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 打开培训信息列表
					Intent intent = getIntent();
					// Reuses this screen's own launch intent, so any extras it carried are passed
					// on too; only the target class and the keys set here change.
					intent.setClass(activity, FindEducationActivity.class);
					intent.putExtra("ptid", ptid);
					intent.putExtra("dtid", dtid);
					intent.putExtra("title", title);
					// Uses the same "0" fallback as doQuery, and the city name is taken from the
					// displayed text rather than from cname.
					if (cityid != null)
						intent.putExtra("cityid", cityid);
					else
						intent.putExtra("cityid", "0");

					intent.putExtra("cityname", getItemText(R.id.tvcity));
					startActivity(intent);// 跳转
				}
			});

			return convertView;
		}

		// 取得指定分组的子元素数
		@Override
		public int getChildrenCount(int groupPosition) {
			// The group's child list is read directly, so its size is the child count.
			return infoRows.get(groupPosition).getChildList().size();
		}

		// 取得与给定分组关联的数据
		@Override
		public Object getGroup(int groupPosition) { // 取得指定分组的数据
			return infoRows.get(groupPosition);
		}

		// 取得分组数
		@Override
		public int getGroupCount() {
			return infoRows.size();
		}

		// 取得指定分组ID的方法
		@Override
		public long getGroupId(int groupPosition) { // 取得给定分组的ID。
			return groupPosition;
		}

		// 取得用于显示给定分组的视图
		// 这个方法和getView有点像 可以设置一级群组的风格
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// A new group view is inflated on each call and only the group name is shown.
			String groupName = infoRows.get(groupPosition).getName();

			View view = LayoutInflater.from(context).inflate(R.layout.type_item, null);
			TextView textView = (TextView) view.findViewById(R.id.chats_view_name);
			textView.setText(groupName);

			return view;
		}

		// 表明在组和孩子的ID是跨基础数据更改是稳定的。
		public boolean hasStableIds() {
			// True because ids are positions and the whole adapter is replaced when data changes.
			return true;
		}

		// 是否选中指定位置上的子项
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	// 处理JSON并显示
	@Override
	protected void showData(String response) {
		// Only a code of "0" is handled. A non-empty body is parsed and the raw reply saved, and
		// an empty body clears infoRows before initList shows the empty message. Parse errors are
		// logged and leave the list unchanged.
		try {
			JSONObject jo = new JSONObject(response);

			if ("0".equals(jo.getString("code"))) {// 返回正常
				JSONArray ja = jo.getJSONArray("body");
				if (ja.length() > 0) {
					parseRows(ja); // 提取详细内容
					saveToData(TAG + getApp().getCid(), response); // 保存数据到本地
				} else
					parseRows(null); // 提取详细内容

				initList();// 初始化列表

			}

		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}

	}

	// 返回按钮处理事件

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The shared image loader is stopped after normal back handling.
		imageLoader.stop();
	}

	// 返回键处理事件

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes and clears the loader's memory cache, consuming the key; other keys use
		// the default handling.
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

	// 异步下拉刷新提交数据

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
				// The result reaches the UI through the handler, not through a return value.
				doTask(opertype);
			} catch (Exception ex) {
				LogUtil.d("login", "send", ex);
			}
			return null;
		}

	}

	@Override
	public void onRefresh() {
		// A refresh uses the cityid current at that moment, so a newly picked city takes effect
		// here or on the next launch.
		showProgress(true); // 显示进度条
		new SendDataTask("1").execute(); // 刷新列表
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Branches on resultCode, not requestCode: the pickers return 105 for a province and 107 for
	 * a city, and 0 means nothing was returned. Choosing a city saves it but does not refresh the
	 * list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode为0表示没有返回数据
		if (resultCode != 0) { // 有返回数据

			// 省级选择返回结果
			if (105 == resultCode) {

				// The province result only stores pid and pname and chains to the city picker with
				// request code 2, passing pid on.
				pid = data.getStringExtra("pid");
				pname = data.getStringExtra("pname");

				// 传递省ID到城市选择
				Intent intent = new Intent(FindEduGoupActivity.this, CityActivity.class);

				intent.putExtra("pid", pid);

				startActivityForResult(intent, 2); // 请求码2,市级选择
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}

			// 市级选择返回结果
			if (107 == resultCode) {
				// Saved under the same keys showCity reads, so the choice is restored on the next
				// launch.
				cityid = data.getStringExtra("cid");
				cname = data.getStringExtra("cname");

				setItemText(R.id.tvcity, cname);// 市级显示
				saveToData("findchannelcid" + getApp().getCid(), cityid); // 保存城市ID和名称
				saveToData("findchannelcname" + getApp().getCid(), cname);

			}

			// 处理返回的did和dname
			if (3 == resultCode) {
				// These are only stored in the fields; this file has no code that reads them.
				did = data.getStringExtra("did");
				dname = data.getStringExtra("dname");
			}
			// Reached only for a non-zero resultCode, so a picker closed without a result skips
			// the superclass handler.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
