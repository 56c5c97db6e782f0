package com.norneren.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.leme.jf.client.ui.SearchGroupActivity;

import com.norneren.client.R;
import com.norneren.client.service.RoomBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.GroupDao;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class RoomsActivity extends LemiActivity implements View.OnClickListener {
	private String TAG=RoomsActivity.class.getSimpleName();
	private List<RoomBean> rooms = new ArrayList<RoomBean>();
	private RoomsItemAdapter adapterRoom;
	private ListView listviewRoom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("lemi", "rooms oncreate");
		setContentView(R.layout.rooms);
		setBackEvent();
		init();
	}

	/**
	 * rooms is reassigned to the DAO's result and the DAO is closed right after the query. An
	 * empty result shows the empty-list prompt and hides the list.
	 */
	private void parseData() {
		rooms.clear();

		GroupDao dao = new GroupDao(this);
		rooms = dao.queryForRooms(getApp().getMyUserid());
		dao.close();

		LogUtil.d(TAG, rooms.toString());
		if (rooms == null || rooms.isEmpty()) {
			Util.setEmptyListItemVisible(this, "还没有群组，点击加入群组");
			listviewRoom.setVisibility(View.INVISIBLE);
		} else {
			// The adapter gets the same list that the click handler reads, so row positions index
			// both alike.
			adapterRoom.setRooms(rooms);
			listviewRoom.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}

	private void init() {
		LogUtil.d("rooms", "rooms init()");
		View newBtn = findViewById(R.id.search);
		newBtn.setOnClickListener(this);
		View searchBtn = findViewById(R.id.empty_text);
		searchBtn.setOnClickListener(this);
		adapterRoom = new RoomsItemAdapter(this);
		listviewRoom = (ListView) findViewById(R.id.rooms_listview);
		listviewRoom.setAdapter(adapterRoom);
		listviewRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RoomBean e = rooms.get(position);
				// The id "team" is matched without regard to case and routes to customer service
				// instead of a group conversation.
				if (e.getId().equalsIgnoreCase("team")) {
					RongIM.getInstance().startCustomerServiceChat(RoomsActivity.this, "YOUR_CUSTOMER_SERVICE_ID", "示例客服");
				} else {
					Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
							.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
							.appendQueryParameter("targetId", e.getId()).appendQueryParameter("title", e.getName()).build();
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});
		listviewRoom.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press does nothing without a network connection and returns false;
				// otherwise it returns true to consume the press.
				if (!Util.isNetWorkAvailable(RoomsActivity.this)) {
					Util.toast(R.string.no_connection);
					return false;
				}
				
				final RoomBean e = adapterRoom.getRooms().get(position);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 carries groupid, groupname and groupPhotourl. The new room is appended
		// in memory, but onResume runs after this and reloads rooms from the database.
		if (resultCode == 200) {
			String groupid = data.getStringExtra("groupid");
			String groupname = data.getStringExtra("groupname");
			String groupPhotourl=data.getStringExtra("groupPhotourl");
			RoomBean roomBean=new RoomBean(groupid, groupname, "");
			roomBean.setPhotourl(groupPhotourl);
			rooms.add(roomBean);
			adapterRoom.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons open their screen with request code 300, and any other id starts nothing.
		Class<?> cls = null;
		switch (view.getId()) {
		case R.id.search:// 创建群组
			cls = GroupNewActivity.class;
			break;
		case R.id.empty_text:// 搜索群组
			cls = SearchGroupActivity.class;
			break;
		}
		if (cls != null) {
			Intent i = new Intent(this, cls);
			startActivityForResult(i, 300);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.rooms);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.rooms);
		// Reloading here refreshes the list after returning from the create or search screens.
		parseData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.rooms);
		MobclickAgent.onPause(this);
	}
}
