/*
 * Screen that creates a class under the school id passed in as "sid": the save button validates
 * the typed name, a background task sends the create request, and the reply is posted back to a
 * main-thread handler that shows the outcome. On success it hands the new class id and name back
 * to the caller through setResult(1, ...), and ClassesActivity appends that class to its list.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONObject;

public class AddClassActivity extends LemiActivity {
	private String sid,cname;
	/**
	 * Created on the main thread, so messages sent from the background task are handled on the UI
	 * thread, where doResult can show dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doResult(msg);
		}
	};

	private void doResult(Message msg) {
		hideProgress();
		if (msg != null && msg.what == 1) {
			if (msg.obj == null) {
				showDialogOneWithClose(this, "提示信息",
						"添加班级失败");
			} else {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					// Code "1022" closes the screen without setting a result; "0" returns the
					// server's classid plus the name the user typed; any other code, or a null
					// body from a failed request, shows the failure dialog.
					if ("1022".equals(jo.getString("code"))) {
						this.finish();
						this.overridePendingTransition(R.anim.enter_lefttoright,
								R.anim.exit_lefttoright);
					} else if ("0".equals(jo.getString("code"))) {
						Intent i = new Intent(this, ClassesActivity.class);
						String cid = jo.optString("classid");
						i.putExtra("cid", cid);
						i.putExtra("cname", cname);
						this.setResult(1, i);
						showDialogOneWithClose(this, "提示信息",
								"添加班级成功");
					} else {
						showDialogOneWithClose(this, "提示信息",
								"添加班级失败");
					}
	
				} catch (Exception ex) {
					LogUtil.d("lemi", "add class", ex);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_class);
		sid = this.getIntent().getStringExtra("sid");
		this.setBackEvent();
		this.setAddEvent();
		setGuestureEvent(this, R.id.parentframe);
	}

	private void setAddEvent() {
		Button add = (Button) this.findViewById(R.id.class_save);
		if (add != null) {
			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProgress(AddClassActivity.this, "正在创建班级...");

					EditText nameTxt = (EditText) findViewById(R.id.class_add_name);
					// Kept in the field so that the request and the success result both use the
					// same name.
					cname = nameTxt.getText().toString();
					if (Util.isBlank(cname)) {
						hideProgress();
						Util.toast("请输入班级名称");
					} else {
						new QueryDataTask().execute();
					}

				}
			});

		}
	}

	private void addClasses(String tid, String sid,String cname) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "25");
		req.put("action", "2");
		req.put("tid", tid);
		req.put("cid", this.getApp().getCid());
		req.put("sid", sid);
		req.put("cname", cname);

		String content = null;
		try {
			content = sendRequestToServer(this, req);
		} catch (Exception e) {
			LogUtil.d("lemi", "addClasses", e);
		}
		// Posted even when the request threw, so the progress dialog is still hidden; content is
		// then null.
		Message mess = handler.obtainMessage();
		mess.what = 1;
		mess.obj = content;
		handler.sendMessage(mess);
	}

	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			addClasses(getApp().getCurChild().getTid(), sid,cname);
			return null;
		}
	}
}
