/*
 * A join screen where the user types a group number and the app asks the server to add the current
 * account to that group. The click handler checks that the input is not empty and is numeric, then
 * starts JoinClassRoomTask. The task calls joinClassRoom off the UI thread, which sends a cmd 29 /
 * action 2 request and posts the raw response to the handler. doResult parses the JSON code: it
 * returns result 7 (already a member) or result 6 with roomid and className (joined), and
 * otherwise shows a dialog. The roomid field is written by the click and read by both the task and
 * doResult.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONObject;

public class JoinRoomByIdActivity extends LemiActivity{
	private String roomid;
	
	/**
	 * Created on the UI thread, so the message posted by joinClassRoom from the background thread
	 * makes doResult run where dialogs and finish() are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doResult(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.joinroombyid);
		setBackEvent();
		setAddEvent();
		setGuestureEvent(this,R.id.parentframe);
	}

	private void setAddEvent() {
		Button add = (Button)findViewById(R.id.deputy_add);
		add.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				roomid = getEditText(R.id.deputy_number);
				// Empty input is rejected before the numeric check, so an empty value never
				// reaches Util.isNumber.
				if(roomid==null||"".equals(roomid)) {
					showDialogOne(JoinRoomByIdActivity.this, "提示信息", "请输入群号");
				}
				else {
					if(Util.isNumber(roomid)) {
						new JoinClassRoomTask().execute();
					}
					else {
						showDialogOne(JoinRoomByIdActivity.this, "提示信息", "群号有误，请重新输入");
					}
				}
			}
		});
	}

	private void doResult(Message msg) {
		hideProgress();
		// what 1 is the only message joinClassRoom posts; a null obj means sending threw or
		// returned nothing.
		if(msg!=null&&msg.what==1) {
			if(msg.obj==null) {
				showDialogOneWithClose(this, "提示信息", "加入班级失败");
			}
			else {
				try {
					JSONObject jo = new JSONObject((String)msg.obj);
					if("1022".equals(jo.getString("code"))) { //已在该群里  
						Intent i = new Intent();
						// Result code 7 carries an empty intent, because the caller already has
						// this group.
						setResult(7,i);
						finish();
						overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
					}
					else if("1023".equals(jo.getString("code"))) {
						showDialogOne(this, "提示信息", "群号不存在");
					}
					else if("0".equals(jo.getString("code"))) {
						// On code "0" the caller gets result 6, with the typed roomid and the
						// server's className as roomname.
						Intent i = new Intent();
						i.putExtra("roomid", roomid);
						i.putExtra("roomname", jo.getString("className"));
						setResult(6,i);
						finish();
						showToast(this, "加入成功");
					}
					else {
						showDialogOneWithClose(this, "提示信息", "加入失败");
					}
				}
				catch(Exception ex) {
					LogUtil.d("lemi", "add class", ex);
				}
			}
		}
	}	
	
	private void joinClassRoom(String classid) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "29");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("classId", classid);

		// content stays null if sending throws, and doResult then reports the join as failed.
		String content = null;
		try {
			content = sendRequestToServer(this,req);
		}
		catch (Exception e) {
			LogUtil.d("lemi", "joinClassRoom", e);
		}
		Message mess = handler.obtainMessage();
		mess.what = 1;
		mess.obj = content;
		handler.sendMessage(mess);
	}	
	
	/**
	 * onPostExecute is empty because the result reaches the UI through handler rather than through
	 * the task's return value.
	 */
	private class JoinClassRoomTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
				joinClassRoom(roomid);
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
		}
	}			
	
}
