/*
 * Logs a user into IM on a worker thread, then sets up their rooms. run calls the connection's
 * loginIm, and only if that succeeds does joinRooms fetch the user's rooms, append a fixed "team"
 * room, replace the stored rooms in the database and hand the list to the connection. Credentials
 * and the app reference come either from the three-argument constructor or from
 * setLoginHanlderEvent on the shared instance from getInstance, and one of these must run first.
 * notifyMessage routes a MessageInfo either to the room's registered Handler as what=10, or to a
 * notification plus the activity handlers as what=11.
 */
package com.norneren.client.im.handle;

import android.os.Handler;
import android.os.Message;

import com.norneren.client.db.DBManager;
import com.norneren.client.im.NotificationExtend;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.service.RoomBean;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHandle implements Runnable{
	
	private LemiApp lemiApp;
	private String un;
	private String pwd;
	
	/**
	 * Created lazily by getInstance with the no-arg constructor, so its un, pwd and lemiApp stay
	 * null until setLoginHanlderEvent fills them.
	 */
	private static LoginHandle loginHandler = null;
	/**
	 *判断是否是自动登陆
	 */
	private boolean isAutoLogin = true;

	public LoginHandle(){}
	
	public LoginHandle(String un,String pwd,LemiApp lemiApp){
		this.un = un;
		this.pwd = pwd;
		this.lemiApp = lemiApp;
	}
	
	
	
	@Override
	public void run() {

		LogUtil.d("loginhandle", "login handle run");

		/*
		 * 登录IM,成功后加入房间
		 */
		if (lemiApp.getMc().loginIm(un, pwd)) {
			LogUtil.d("login", "succ");
			joinRooms();
		} else {
			LogUtil.d("login", "fail");
		}

	}
	
	/**
	 * 获得登陆句柄的单例对象
	 */
	public static LoginHandle getInstance(){
		if(loginHandler == null){
			loginHandler = new LoginHandle();
		}
		return loginHandler;
	}

	/**
	 * Overwrites the credentials and app used by the next run, so it must be called before the
	 * shared instance is run.
	 */
	public void setLoginHanlderEvent(String account,String pwd,LemiApp app){
		LogUtil.d("setLoginHanlderEvent","begin");
		this.un = account;
		this.pwd = pwd;
		this.lemiApp = app;
		
	}
	
	/*获得房间*/
	private List<RoomBean> getRooms(String tid) {
		// Returns an empty list when cid is null, the request throws, the reply is blank, code is
		// not 0 or parsing fails. A failure partway through the body keeps the rooms added before
		// it. Each body entry becomes RoomBean(classId, className, "0").
		List<RoomBean> rooms = new ArrayList<RoomBean>();
		if(lemiApp.getCid()!=null){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "29");
		req.put("action", "1");
		req.put("tid", tid);
		req.put("cid", lemiApp.getCid());
		String content = null;
		try {
			content = Util.sendRequestToServer(lemiApp.getApplicationContext(), req);
		} catch (Exception e) {
			LogUtil.d("lemi", "doquery", e);
		}
		if (Util.isBlank(content)) {
		} else {
			try {
				JSONObject json = new JSONObject(content);
				if (json.getInt("code") == 0) {
					JSONArray os = json.getJSONArray("body");
					for (int i = 0; i < os.length(); i++) {
						JSONObject o = os.getJSONObject(i);
						rooms.add(new RoomBean(o.getString("classId"), o.getString("className"), "0"));
					}
				}
			} catch (Exception e) {
				LogUtil.d("getRooms()", e);
			}
		}}
		return rooms;
	}
	
	
	

	/*获得房间并加入房间*/
	private void joinRooms(){	
		// Rooms are fetched with tid "0".
		List<RoomBean> rooms = getRooms("0");
		for (RoomBean rb : rooms) {
			joinRoom(rb.getId(), rb.getName());
			try {
				Thread.currentThread();
				// Pauses 10 ms between joins. An interrupt is only logged, and the loop goes on to
				// the next room.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LogUtil.d("joinrooms", e);
			}
		}
		/*
		 * 添加一个广播team房间信息
		 */
		RoomBean team = new RoomBean("team","米信团队","米信团队");
		// The team room is appended after the join loop, so it is stored and published but not
		// passed to joinRoom here.
		rooms.add(team);
		/**
		 * 将当前用户的所在组信息固化到客户端
		 */
		DBManager dbManager = new DBManager(lemiApp.getApplicationContext());
		if(dbManager != null) {
			// Clearing first makes the database hold only the rooms from this login, not those
			// left from an earlier one.
			dbManager.clearRooms();
			dbManager.storeRooms(rooms);
			dbManager.closeDB();
		}
		lemiApp.getMc().setRooms(rooms);
		
	}
	
	private void reJoinRooms(){
		LogUtil.d("lemi", "rejoin");
		// Uses the list the connection received in joinRooms, which includes the appended team
		// room, so joinRoom is called for it here as well.
		List<RoomBean> rooms = lemiApp.getMc().getRooms();
		for (RoomBean rb : rooms) {
			LogUtil.d("lemi", "rejoin room:"+rb.getName());
			joinRoom(rb.getId(), rb.getName());
			try {
				Thread.currentThread();
				Thread.sleep(10);
			} catch (InterruptedException e) {
				LogUtil.d("joinrooms", e);
			}
		}
	}
	
	private void joinRoom(String roomid, String roomname) {
		
	}

	

	private void notifyMessage(MessageInfo mi, boolean isAtMessage) {
		LogUtil.d("lemi", "roomid:"+mi.getRoomid()+">>>"+lemiApp.getHandlers().toString());
		// A message that is not an @ message and whose room has no registered Handler raises a
		// notification. Otherwise it is forwarded as what=10 when its room has a Handler. An @
		// message for a room without a Handler is dropped.
		if ((!isAtMessage) && (!lemiApp.getHandlers().containsKey(mi.getRoomid()))) {
			LogUtil.d("lemi-service", "has new message");
			doNotification(mi);
		} else {
			if (lemiApp.getHandlers().containsKey(mi.getRoomid())) {
				Handler handler = lemiApp.getHandlers().get(mi.getRoomid());
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = mi;
				msg.sendToTarget();
			}
		}
	}

	private void doNotification(MessageInfo mi) {
		NotificationExtend nos = new NotificationExtend(lemiApp.getApplicationContext(), lemiApp);
		// "lemecenter" is notified here and again inside notifyAllActivity, so its Handler
		// receives two what=11 messages for one notification.
		notifyActivity(mi, "lemecenter");
		nos.showNotification(mi);
		notifyAllActivity(mi);
	}

	private void notifyAllActivity(MessageInfo mi) {
		notifyActivity(mi, "rooms");
		notifyActivity(mi, "location");
		notifyActivity(mi, "lemecenter");
	}

	/**
	 * block is a key into the app's handler map. When no Handler is registered under it, nothing
	 * is sent.
	 */
	private void notifyActivity(MessageInfo mi, String block) {
		if (lemiApp.getHandlers().containsKey(block)) {
			Handler handleLocation = lemiApp.getHandlers().get(block);
			Message msg = handleLocation.obtainMessage();
			msg.what = 11;
			msg.obj = mi;
			msg.sendToTarget();
		}
	}
	
}
