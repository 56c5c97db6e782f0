package io.rong.app.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norneren.client.service.RoomBean;

import io.rong.imlib.model.Group;

/**
 * The groups of each account, one row per (groupid, myuserid). Open it, use it, close it.
 */
public class GroupDao {

	private static final String TABLE = "groupinfo";
	private final ContactDBHelper helper;
	private final SQLiteDatabase db;

	public GroupDao(Context context) {
		helper = new ContactDBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Replaces the row of the same groupid and owner.
	 */
	public void insertOrReplace(GroupInfos group) {
		ContentValues values = new ContentValues();
		values.put("groupid", group.getGroupid());
		values.put("myuserid", group.getMyUserid());
		values.put("groupname", group.getGroupname());
		values.put("type", group.getType());
		values.put("portrait", group.getPortrait());
		values.put("status", group.getStatus());
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The groups of myUserid as the IM client takes them; empty, never null, when there are none.
	 */
	public List<Group> queryConversationGroupData(String myUserid) {
		List<Group> groups = new ArrayList<Group>();
		Cursor c = query(myUserid);
		try {
			while (c.moveToNext()) {
				String portrait = c.getString(c.getColumnIndex("portrait"));
				groups.add(new Group(c.getString(c.getColumnIndex("groupid")),
						c.getString(c.getColumnIndex("groupname")), portrait == null ? null : Uri.parse(portrait)));
			}
		} finally {
			c.close();
		}
		return groups;
	}

	/**
	 * The groups of myUserid as the rooms list shows them.
	 */
	public List<RoomBean> queryForRooms(String myUserid) {
		List<RoomBean> rooms = new ArrayList<RoomBean>();
		Cursor c = query(myUserid);
		try {
			while (c.moveToNext()) {
				RoomBean room = new RoomBean(c.getString(c.getColumnIndex("groupid")),
						c.getString(c.getColumnIndex("groupname")), "");
				room.setPhotourl(c.getString(c.getColumnIndex("portrait")));
				room.setGrouptype(c.getString(c.getColumnIndex("type")));
				rooms.add(room);
			}
		} finally {
			c.close();
		}
		return rooms;
	}

	public void close() {
		helper.close();
	}

	private Cursor query(String myUserid) {
		return db.query(TABLE, null, "myuserid=?", new String[] { myUserid }, null, null, null);
	}
}
