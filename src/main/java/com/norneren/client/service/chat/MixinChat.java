/*
 * Client-side chat state: the group list, per-room state lists, per-room message lists, the last
 * location callback and stored login credentials, plus a wrapper that logs out of and disconnects
 * from RongIM. When the group list is empty, getRooms refills it from the shared-preference entry
 * named by the client id plus "-rooms". setRooms orders groups newest first by the time of each
 * group's latest stored message. The id lookups go through getRooms and so may trigger that load;
 * getRoomTypeById reads the field directly and never does.
 */
package com.norneren.client.service.chat;

import com.norneren.client.db.DBManager;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.service.RoomBean;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixinChat {
	private String TAG = MixinChat.class.getSimpleName();
	/**
	 * Keyed by room id; getRoomState returns this same map, so callers share it.
	 */
	private Map<String,List<Integer>> roomState = new HashMap<String,List<Integer>>();
	//群组
	private List<RoomBean> rooms = new ArrayList<RoomBean>();;
	private Map<String,ArrayList<MessageInfo>> messages = new HashMap<String,ArrayList<MessageInfo>>();
	//location
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

	/**
	 * A group with the same id is removed and the new one appended, so a replaced group moves to
	 * the end; a null group or null id is ignored.
	 */
	public void addOrReplaceRoom(RoomBean roomBean){
		if (rooms == null) {
			rooms = new ArrayList<>();
		}
		if(roomBean==null||roomBean.getId()==null){
			return;
		}
		for(RoomBean rb:rooms){
			if(rb.getId().equals(roomBean.getId())){
				rooms.remove(rb);
				// Stopping right after remove keeps the for-each from failing with
				// ConcurrentModificationException.
				break;
			}
		}
		rooms.add(roomBean);
	}
	/**
	 * Only the first group with a matching id is removed.
	 */
	public void removeRoom(String roomid){
		for(RoomBean rb:rooms){
			if(rb.getId().equals(roomid)){
				rooms.remove(rb);
				break;
			}
		}
	}

	public List<RoomBean> getRooms() {
		if (rooms == null||rooms.isEmpty()) {
			try {
				String content = LemiApp.getInstance().getSharedPreferencesValues(LemiApp.getInstance().getCid()+"-rooms", null);
				// With no cached text, a new empty list is returned and the field stays empty, so
				// the next call tries again.
				if(content == null || rooms == null){
					return new ArrayList<RoomBean>();
				}
				JSONObject json = new JSONObject(content);
				// A non-zero code returns the current, still empty list.
				if (json.getInt("code") != 0) {
					return rooms;
				}
				JSONArray os = json.getJSONArray("group");
				for (int i = 0; i < os.length(); i++) {
					JSONObject o = os.getJSONObject(i);
					// The groupname value fills both the second and third constructor arguments.
					RoomBean rb = new RoomBean(o.getString("groupid"), o.getString("groupname"), o.getString("groupname"));
					rb.setPhotourl(o.getString("photourl"));
					rb.setGrouptype(o.getString("type"));
					rooms.add(rb);
				}
			} catch (Exception e) {
				LogUtil.d(TAG, e);
			}
		}
		return rooms;
	}

    public RoomBean getGroupById(String groupId){
        if (groupId == null) {
            LogUtil.d(TAG, "getNameByGroupId null");
            return null;
        }
        for (RoomBean bean : getRooms()) {
            if(groupId.equals(bean.getId())){
                return bean;
            }
        }
        LogUtil.d(TAG, "getNameByGroupId null,groupId=" + groupId);
        return null;
    }

    /**
     * Falls back to "群组" for a null or unknown id instead of returning null.
     */
    public String getNameByGroupId(String groupId){
        if (groupId == null) {
            LogUtil.d(TAG, "getNameByGroupId null");
            return "群组";
        }
        for (RoomBean rb : getRooms()) {
            if(groupId.equals(rb.getId())){
                return rb.getName();
            }
        }
        LogUtil.d(TAG, "getNameByGroupId null,groupId=" + groupId);
        return "群组";
    }

	public void setRooms(List<RoomBean> rooms) {
		this.rooms = rooms;
		sortData();
	}

    /**
     * Returns "" when the list is empty or no group matches.
     */
    public String getRoomTypeById(String groupid) {
        if (rooms == null || rooms.isEmpty()) {
            return "";
        }
        for (RoomBean rb:rooms){
            if (rb.getId().equals(groupid)) {
                return rb.getGrouptype();
            }
        }
        return "";
    }

    private void sortData(){
		if(rooms == null||rooms.isEmpty()){
			return;
		}
		LogUtil.d(TAG, "sorting data");
		List<RoomBean> sortRooms = new ArrayList<>();
		DBManager db = new DBManager(LemiApp.getInstance().getApplicationContext());
		for(RoomBean rb : rooms){
			// The second argument 1 is passed on to queryMessages; only the first returned message
			// is used.
			ArrayList<MessageInfo> al = db.queryMessages(rb.getId(), 1);
			if(al != null && !al.isEmpty()){
				MessageInfo mi = al.get(0);
				rb.setLasttime(mi.getMtime());
				// The message id is stored negated, so id 42 becomes -42.
				rb.setLastMessageId(mi.getId()*-1);
			}
			sortRooms.add(rb);
		}
		db.closeDB();
		Collections.sort(sortRooms, new Comparator<RoomBean>() {
			@Override
			public int compare(RoomBean p1, RoomBean p2) {
				// Descending string order: "10:05" compared with "09:30" gives a positive result,
				// which the -1 turns negative, so "10:05" sorts first.
				return p1.getLasttime().compareTo(p2.getLasttime()) * -1;
			}
		});
		// The field now points at a new list, so later changes no longer reach the list passed to
		// setRooms.
		rooms = sortRooms;
	}

    public void closeConnection() {
        LogUtil.d(TAG, "close conn");
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect();
        }
    }

	private String username;
	private String password;

	/**
	 * Only stores the credentials and always returns true; loginXmpp calls it again with the
	 * stored pair.
	 */
	public boolean loginIm(String username, String password) {
		this.username = username;
		this.password = password;

		return true;
	}

    public void loginXmpp() {
        loginIm(this.username, this.password);
    }

	public Map<String, List<Integer>> getRoomState() {
		return roomState;
	}

	public void putRoomState(String roomid, List<Integer> state) {
		this.roomState.put(roomid, state);
	}

	public void clearRoomState() {
		this.roomState.clear();
	}

	/**
	 * Drops the state entry for that room id.
	 */
	public void roomid(String roomid) {
		roomState.remove(roomid);
	}

	/**
	 * Returns the live map, so callers' changes affect this object.
	 */
	public Map<String, ArrayList<MessageInfo>> getMessages() {
		return messages;
	}

	public void setMessages(Map<String, ArrayList<MessageInfo>> messages) {
		this.messages = messages;
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		mLastLocationCallback = lastLocationCallback;
	}
}
