package io.rong.app.database;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The friends of each account, one row per (userid, myuserid). Open it, use it, close it.
 */
public class FriendInfoDao {

	private static final String TABLE = "friendinfo";
	private final ContactDBHelper helper;
	private final SQLiteDatabase db;

	public FriendInfoDao(Context context) {
		helper = new ContactDBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Replaces the row of the same userid and owner. Returns whether the row was written.
	 */
	public boolean insertOrReplace(UserInfos user) {
		ContentValues values = new ContentValues();
		values.put("userid", user.getUserid());
		values.put("myuserid", user.getMyUserid());
		values.put("username", user.getUsername());
		values.put("portrait", user.getPortrait());
		values.put("status", user.getStatus());
		values.put("time", user.getTime());
		return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * The row of userid kept for myUserid, or null.
	 */
	public UserInfos queryUserInfos(String userid, String myUserid) {
		ArrayList<UserInfos> users = query("userid=? and myuserid=?", new String[] { userid, myUserid });
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * Whether userid is a friend (status "1") of myUserid.
	 */
	public boolean isMyFriend(String userid, String myUserid) {
		UserInfos user = queryUserInfos(userid, myUserid);
		return user != null && "1".equals(user.getStatus());
	}

	/**
	 * The friends (status "1") of myUserid.
	 */
	public ArrayList<UserInfos> queryFormal(String myUserid) {
		return query("myuserid=? and status=?", new String[] { myUserid, "1" });
	}

	public void close() {
		helper.close();
	}

	private ArrayList<UserInfos> query(String selection, String[] args) {
		ArrayList<UserInfos> users = new ArrayList<UserInfos>();
		Cursor c = db.query(TABLE, null, selection, args, null, null, null);
		try {
			while (c.moveToNext()) {
				UserInfos user = new UserInfos();
				user.setUserid(c.getString(c.getColumnIndex("userid")));
				user.setMyUserid(c.getString(c.getColumnIndex("myuserid")));
				user.setUsername(c.getString(c.getColumnIndex("username")));
				user.setPortrait(c.getString(c.getColumnIndex("portrait")));
				user.setStatus(c.getString(c.getColumnIndex("status")));
				user.setTime(c.getString(c.getColumnIndex("time")));
				users.add(user);
			}
		} finally {
			c.close();
		}
		return users;
	}
}
