/*
 * Wraps one writable SQLiteDatabase from DBHelper and gives the app its queries over rooms, two
 * message tables, a city lookup table and a set of ids in info. The constructor opens the database
 * and runs init, which creates the rooms and message tables if they are missing, so the object is
 * usable right after construction. Writes run inside transactions, and lookups return lists,
 * booleans or null. queryMessages returns the newest rows of a room in ascending order, drops
 * media rows whose ex1 content is empty, and rewrites one fixed URL prefix in ex1.
 */
package com.norneren.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norneren.client.service.City;
import com.norneren.client.service.MessageBean;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.service.RoomBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private String TAG = DBManager.class.getSimpleName();
	private DBHelper helper;
	/**
	 * Shared by every method on one connection, so no method may be called after closeDB.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {			
		helper = new DBHelper(context);		
		// Opening here lets onCreate or onUpgrade run before init adds its tables.
		db = helper.getWritableDatabase();
		init();
	}

	public void add(String id) {		
		db.beginTransaction();	// 开始事务		
		try {			
			// info has a single primary-key column, so inserting an id that is already there makes
			// execSQL throw, and the transaction rolls back because setTransactionSuccessful is
			// never reached.
			db.execSQL("INSERT INTO info VALUES(?)", new Object[] {id});
			db.setTransactionSuccessful();	// 设置事务成功完成		
		} finally {			
			db.endTransaction();	// 结束事务		
		}	
	}
		
	public void clear() {
		db.delete("student", null, null);
	}
	
	/**
	 * True when at least one info row has this id.
	 */
	public boolean existsId(String id) {
		boolean result = false;
		Cursor c = db.rawQuery("SELECT _id FROM info where _id=?", new String[]{id});
		result = c.moveToNext();
		c.close();
		return result;
	}
	
	 public void closeDB() {		        
	        db.close();		    
	    }
	 
	public boolean isExistsMessage(String messageId, String roomid)
	   {   
	    boolean result = false;   
	    
	    // A blank messageId returns false without querying.
	    if(Util.isBlank(messageId)==false)
	    {
			Cursor c = db.rawQuery("SELECT _id FROM message where messageId=? and roomid=?", new String[]{messageId,roomid});   
			result = c.moveToNext();
			c.close();		
	    }
	    return result;
	   }
	
	public void storeMessage(MessageBean m) {

		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("jid", m.getJid());
			cv.put("name", m.getName());
			cv.put("text", m.getText());
			cv.put("inout", m.getInout());
			cv.put("type",m.getType());
			cv.put("path",m.getPath());
			cv.put("more", m.getMore());			
			cv.put("date", m.getDate());	
			cv.put("roomid",m.getRoomid());
			cv.put("messageId",m.getMessageId());
	
			// insert signals failure by returning -1 rather than throwing, so the transaction is
			// still marked successful in that case.
			db.insert("message", null, cv);			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * roomid is not unique in rooms, so every row carrying this id is deleted.
	 */
	public void removeRoom(RoomBean rooms) {		
		
		db.beginTransaction();	// 开始事务		
		try {			
	            db.execSQL("DELETE FROM rooms where roomid = ?", new Object[] {rooms.getId()});
				db.setTransactionSuccessful();	// 设置事务成功完成		
		} finally {			
				db.endTransaction();	// 结束事务		
		}	
	}
	
	public void storeRooms(List<RoomBean> rooms) {
		db.beginTransaction();
		try {
			// Each call appends rows with new _id values, so storing the same rooms twice
			// duplicates them; clearRooms empties the table. One transaction means an exception
			// leaves none of the batch written.
			for (RoomBean room : rooms) {
				ContentValues cv = new ContentValues();
				cv.put("roomid", room.getId());
				cv.put("name", room.getName());
				cv.put("desc", room.getDesc());
				db.insert("rooms", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<RoomBean> queryRooms() {
		List<RoomBean> rooms = new ArrayList<RoomBean>();
		// Ordering by the autoincrement _id returns rooms in insertion order.
		Cursor c = db.rawQuery("SELECT roomid,name,desc FROM rooms order by _id",
				null);
		while (c.moveToNext()) {
			String roomid = c.getString(c.getColumnIndex("roomid"));
			String name = c.getString(c.getColumnIndex("name"));
			String desc = c.getString(c.getColumnIndex("desc"));
			rooms.add(new RoomBean(roomid, name, desc));
		}
		c.close();
		return rooms;
	}
	
	public void clearRooms() {
		db.delete("rooms", null, null);
	}
	
	public void clearMessageLogs() {
		db.delete("message", null, null);
		db.delete("messages", null, null);
	}
	
	public void addCity(String id,String pid,String fname){
		db.beginTransaction();	// 开始事务		
		try {
			// The positional insert depends on the column order _id, pid, fname.
			db.execSQL("INSERT INTO city VALUES(?,?,?)", new Object[] {id,pid,fname});
			db.setTransactionSuccessful();	// 设置事务成功完成		
		} finally {			
			db.endTransaction();	// 结束事务		
		}
	}
	/**
	 * Each line must hold at least three tab-separated fields. A shorter line throws on vals[2],
	 * which the outer catch logs, and the import stops there. Rows added before it stay, because
	 * each addCity commits on its own.
	 */
	private void initCity(){
		LogUtil.d("lemi","init city");
		try{
			BufferedReader br = new BufferedReader
			(new InputStreamReader(new FileInputStream(new File("/sdcard/city.txt"))));
			String line = br.readLine();
			int n =0;
		// each line: id <tab> pid <tab> name
		while (line!= null) {			
			String[] vals = line.split("\t");
			
				addCity(vals[0],vals[1],vals[2]);
				LogUtil.d("lemi",(n++)+":"+line);
			line = br.readLine();
		}
		br.close();
		}catch(Exception ex){
			LogUtil.d("mx",ex);	
		}
		
		
		
	}
	public ArrayList<City> queryCityByPid(String _pid) {
		String sql = "SELECT _id,pid,fname FROM city where pid=? order by _id";
		// String.valueOf on a null pid yields the text "null", so the query then matches that
		// literal value.
		Cursor c = db.rawQuery(sql,new String[]{String.valueOf(_pid)});
		ArrayList<City> city = new ArrayList<City>();
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));
			String fname = c.getString(c.getColumnIndex("fname"));
			city.add(new City(id,pid,fname));
		}
		c.close();
		return city;
	}
	
	
	/**
	 * Returns null when no row has this id.
	 */
	public City queryCityById(String _id) {
		String sql = "SELECT _id,pid,fname FROM city where _id=? ";
		City city = null;
		Cursor c = db.rawQuery(sql,new String[]{String.valueOf(_id)});
		if (c.moveToNext()) {
			String id=c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));
			String fname = c.getString(c.getColumnIndex("fname"));
			city = new City(id,pid,fname);
		}
		c.close();
		return city;
	}
	
	
	public City queryCityByName(String fname) {
		// The pattern wraps fname in %, so any name containing it matches; for example "an"
		// matches every name with "an" inside. Only the first row is used, and with no ORDER BY
		// the choice among several matches is left to SQLite.
		String sql = "SELECT _id,pid,fname FROM city where fname like ?";
		Cursor c = db.rawQuery(sql,new String[]{"%"+fname+"%"});
		City city = null;
		if (c.moveToNext()) {
			String id=c.getString(c.getColumnIndex("_id"));
			String pid = c.getString(c.getColumnIndex("pid"));
			String fname1 = c.getString(c.getColumnIndex("fname"));
			city = new City(id,pid,fname1);
		}
		c.close();
		return city;
	}
	
	/**
	 * Same statements as onUpgrade; IF NOT EXISTS makes repeated calls harmless and guarantees
	 * these tables exist whatever file initDB copied.
	 */
	public void init(){
	
		db.execSQL("CREATE TABLE IF NOT EXISTS rooms(_id INTEGER PRIMARY KEY autoincrement,roomid varchar,name varchar,desc varchar)");
		db.execSQL("CREATE index IF NOT EXISTS iroom on rooms (_id,roomid)");
	
	
		db.execSQL("CREATE TABLE IF NOT EXISTS message(_id INTEGER PRIMARY KEY autoincrement, jid varchar, name varchar,text varchar, inout INTEGER, type INTEGER, path varchar, more varchar, date varchar, roomid varchar, messageId varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessage on message (_id,jid)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS messages(_id INTEGER PRIMARY KEY autoincrement, msgid varchar, mtype varchar,roomid varchar, fid varchar, ftype varchar, fnick varchar, body varchar, mime varchar, mtime varchar, ex1 varchar, ex2 varchar)");
		db.execSQL("CREATE index IF NOT EXISTS imessages on messages (_id,msgid,roomid,mtime)");
	
	
	}
	
	/**
	 * Checks the messages table, unlike isExistsMessage, which checks message.
	 */
	public boolean hasMessage(String messageId, String roomid)
	   {   
	    boolean result = false;   
	    
	    if(Util.isBlank(messageId)==false)
	    {
			Cursor c = db.rawQuery("SELECT _id FROM messages where msgid=? and roomid=?", new String[]{messageId,roomid});   
			result = c.moveToNext();
			c.close();		
	    }
	    return result;
	   }
	
	/**
	 * All four values must match exactly for a row to count.
	 */
	public boolean hasMessage(String messageId, String roomid,String mime,String mtime)
	   {   
	    boolean result = false;   
	    
	    if(Util.isBlank(messageId)==false)
	    {
			Cursor c = db.rawQuery("SELECT _id FROM messages where msgid=? and roomid=? and mime=? and mtime=?", new String[]{messageId,roomid,mime,mtime});   
			result = c.moveToNext();
			c.close();		
	    }
	    return result;
	   }
	
	public void modefyOneMessage(MessageInfo m){
		db.beginTransaction();	// 开始事务		
		LogUtil.d("msg", "DB:"+m.getEx1());
		LogUtil.d("msg", "update messages set ex1 = '"+m.getEx1()+"' where fid = '"+m.getFid()+"' and msgid = '"+m.getMsgid()+"'");
		// Updates ex1 on every row matching both fid and msgid, inside a transaction started
		// above.
		db.execSQL("update messages set ex1 = ? where fid = ? and msgid = ?", new Object[] {m.getEx1(),m.getFid(),m.getMsgid()});
		db.setTransactionSuccessful();	// 设置事务成功完成	
		
		
		db.endTransaction();
	}
	
	/**
	 * No duplicate check is made here; hasMessage is how a caller tests for an existing row first.
	 */
	public void saveMessage(MessageInfo m){
		LogUtil.d("saveMessage","save msg:"+m.toString());
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("msgid", m.getMsgid());
			cv.put("mtype", m.getMtype());			
			cv.put("roomid", m.getRoomid());
			cv.put("fid", m.getFid());
			cv.put("ftype", m.getFtype());
			cv.put("fnick", m.getFnick());
			cv.put("body", m.getBody());
			cv.put("mime", m.getMime());			
			cv.put("mtime", m.getMtime());	
			cv.put("ex1",m.getEx1());
			cv.put("ex2",m.getEx2());	
			db.insert("messages", null, cv);			
			db.setTransactionSuccessful();
			LogUtil.d("lemi-save",m.toString());
		} finally {
			db.endTransaction();
		}
	}
	
	// rewrites URLs of the old server address to the current host; null if nothing to rewrite
	private String formatURL(String url){
		// Only URLs starting with the fixed prefix are rewritten. replaceAll reads the prefix as a
		// regular expression, so its dots match any character, and every occurrence in the string
		// is replaced, not just the leading one.
		if(url!=null&&url.startsWith("http://203.0.113.50")){
			String newurl=url.replaceAll("http://203.0.113.50", "http://www.chat-service.example");
			return newurl;
		}
		return null;
	}
	
	// media messages without content are not valid
	private boolean checkMessage(String mime,String content){
		LogUtil.d("checkmessage",mime+":"+content);
		
		// mime is compared ignoring case. For example, ("Picture", "") returns false, while
		// ("text", null) returns true because only picture, audio and video need content.
		if("picture".equalsIgnoreCase(mime)&&(content==null||"".equals(content))){
			return false;
		}
		
		if("audio".equalsIgnoreCase(mime)&&(content==null||"".equals(content))){
			return false;
		}
		if("video".equalsIgnoreCase(mime)&&(content==null||"".equals(content))){
			return false;
		}
		
		return true;
	}
	public ArrayList<MessageInfo> queryMessages(String roomid, int size) {		
			
		ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
		Cursor c = null;
		// latest "size" messages of the room, in ascending order
		String sql = String
				.format("SELECT * FROM  (SELECT * FROM messages where roomid = ? order by _id desc limit ? offset ? ) order by _id ");
		// A size of zero or below returns an empty list without querying.
		if(size>0){
			int start = 0;
			String[] args = {roomid,String.valueOf(size),String.valueOf(start)};
			try{
			c = db.rawQuery(sql, args);
			}catch(Exception ex){
				// A failed query yields the empty list instead of propagating the exception.
				return messages;
			}
			
			while (c.moveToNext()) {
				String mime = c.getString(c.getColumnIndex("mime"));
				String content = c.getString(c.getColumnIndex("ex1"));
				// Skipped rows still count against the limit, so the result can hold fewer than
				// size messages.
				if(!checkMessage(mime,content)){
					continue;
				}
				MessageInfo mi = new MessageInfo();
				mi.setMsgid(c.getString(c.getColumnIndex("msgid")));
				mi.setMtype(c.getString(c.getColumnIndex("mtype")));
				mi.setRoomid(c.getString(c.getColumnIndex("roomid")));
				mi.setFid(c.getString(c.getColumnIndex("fid")));
				mi.setFtype(c.getString(c.getColumnIndex("ftype")));
				mi.setFnick(c.getString(c.getColumnIndex("fnick")));	
				mi.setBody(c.getString(c.getColumnIndex("body")));
				mi.setMime(c.getString(c.getColumnIndex("mime")));	
				mi.setMtime(c.getString(c.getColumnIndex("mtime")));
				mi.setId(c.getInt(c.getColumnIndex("_id")));	
				// The rewritten URL replaces ex1 when formatURL returns one; otherwise the stored
				// content is kept as is.
				String temp = this.formatURL(content);
				if(temp!=null){
					mi.setEx1(temp);
				}else{
				mi.setEx1(content);
				}
				mi.setEx2(c.getString(c.getColumnIndex("ex2")));	
				messages.add(mi);
				
			}
			c.close();
		}
		return messages;
	}
}
