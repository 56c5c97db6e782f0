/*
 * Lets the user join a class in one of three ways: by walking a chain of picker screens (province,
 * city, district, school, class), by entering an id on a separate screen, or by scanning a code.
 * Each picker hands back its choice through onActivityResult, keyed by result code. That handler
 * stores the chosen id and name, clears deeper labels through changeInfo, and opens the next
 * picker. The city, district, school and class buttons each refuse to open until the level above
 * has an id. Joining runs in a background AsyncTask whose reply is posted to a Handler, and
 * doResult reads the reply's code on the main thread.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jf.Zxing.bc.CaptureActivity;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import org.json.JSONObject;

public class JoinRoomActivity extends LemiActivity {

	private String pid;// 省id
	private String cid;// 市id
	private String sid;// 学校id
	private String did;// 区/县id
	private String clid; // 班级id
	/**
	 * Kept apart from clid so a scanned join does not overwrite the picker selection; doResult
	 * chooses between the two pairs using isBarCode.
	 */
	private String clidByBarcode;// 扫描二维码获取的班级id
	private String pname;// 省名称
	private String cname;// 市名称
	private String sname;// 学校名称
	private String dname;// 区/县名称
	private String clname;// 班级名称
	private String clnameByBarcode;// 扫描二维码的班级名称
	/**
	 * Set by whichever JoinClassRoomTask constructor ran last: false for a picker join, true for a
	 * scanned one.
	 */
	private boolean isBarCode;

	AlertDialogUtil alertDialogUtil;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity; doResult therefore runs there even though joinClassRoom posts from a
	 * worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			doResult(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joinroom);
		setBackEvent();
		setProvinceEvent();
		setCityEvent();
		setDistrictEvent();
		setSchoolEvent();
		setClassEvent();
		setJoinEvent();
		setJoinByIdEvent();
		setJoinByBarcodeEvent();
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.linearLayoutmain);
		setGuestureEvent(this, R.id.scrollview);
		setGuestureEvent(this, R.id.join_linearlayout);
	}

	private void setJoinByBarcodeEvent() {
		TextView tv_joinbybarcode = (TextView) this
				.findViewById(R.id.tv_joinbybarcode);
		tv_joinbybarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(JoinRoomActivity.this, "正在启动...", 0);
				Intent intent = new Intent(JoinRoomActivity.this,
						CaptureActivity.class);
				// The scanner's reply is not matched on this request code 100; onActivityResult
				// branches on the result code, and result 111 carries the text in the "content"
				// extra.
				JoinRoomActivity.this.startActivityForResult(intent, 100);
			}
		});
	}

	private void setProvinceEvent() {
		RelativeLayout province = (RelativeLayout) this
				.findViewById(R.id.rl_province);
		province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinRoomActivity.this,
						ProvinceActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void setCityEvent() {
		RelativeLayout city = (RelativeLayout) this.findViewById(R.id.rl_city);
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each lower level needs the id of the level above, so the city list is fetched
				// only for a chosen province.
				if (Util.isBlank(pid)) {
					Util.toast("请先选择省份");
					return;
				}
				Intent intent = new Intent(JoinRoomActivity.this,
						CityActivity.class);
				intent.putExtra("pid", pid);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void setDistrictEvent() {
		RelativeLayout district = (RelativeLayout) this
				.findViewById(R.id.rl_district);
		district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isBlank(cid)) {
					Util.toast("请先选择城市");
					return;
				}
				Intent intent = new Intent(JoinRoomActivity.this,
						DistrictActivity.class);
				intent.putExtra("cid", cid);
				JoinRoomActivity.this.startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void setSchoolEvent() {
		RelativeLayout school = (RelativeLayout) this
				.findViewById(R.id.rl_school);
		school.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isBlank(did)) {
					Util.toast("请先选择区/县");
					return;
				}
				Intent intent = new Intent(JoinRoomActivity.this,
						SchoolActivity.class);
				intent.putExtra("did", did);
				intent.putExtra("dname", dname);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void setClassEvent() {
		RelativeLayout classes = (RelativeLayout) this
				.findViewById(R.id.rl_class);
		classes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isBlank(sid)) {
					Util.toast("请先选择学校");
					return;
				}
				Intent intent = new Intent(JoinRoomActivity.this,
						ClassesActivity.class);
				intent.putExtra("sid", sid);
				intent.putExtra("sname", sname);
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}

		});
	}

	private void setJoinEvent() {
		Button join = (Button) this.findViewById(R.id.bt_join);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clid is cleared by changeInfo whenever a higher level changes, so a stale class
				// cannot be joined after the school or region is switched.
				if (Util.isBlank(clid)) {
					Util.toast("请先选择班级");
					return;
				}
				new JoinClassRoomTask().execute();
			}
		});
	}

	/**
	 * level is 1-based (1 province … 5 class), and text must not be null because equals is called
	 * on it. If text differs from the current label at that level, every deeper label is blanked.
	 * Example: level 2 with a new city name compares against join_city, then clears indexes 2 to 4
	 * (district, school, class). sid is nulled for levels 1 to 3, and clid for every level.
	 */
	private void changeInfo(int level, String text) {
		int resources[] = { R.id.join_province, R.id.join_city,
				R.id.join_district, R.id.join_school, R.id.join_class };
		// Compares against the label still showing the old choice, so callers must run changeInfo
		// before setItemText writes the new name.
		if (!text.equals(getItemText(resources[level - 1]))) {
			for (int i = level; i < resources.length; i++) {
				setItemText(resources[i], "");
			}
			// The ids behind the cleared labels go with them.
			if (level < 4) {
				sid = null;
			}
			clid = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		// Returns a result only for IntentIntegrator's own scan; when it holds text, that text is
		// handled and the rest of this method, including super, is skipped.
		IntentResult iresult = IntentIntegrator.parseActivityResult(requestCode,
				result, data);
		if (iresult != null) {
			String contents = iresult.getContents();
			if (contents != null) {
				doScanResult(contents);
				return;
			}
		}

		// A result of 0 (RESULT_CANCELED, as when backing out of a picker) leaves all selections
		// untouched and skips super.
		if (result == 0) {
			return;
		}

		// Branches are chosen by result code, not request code: 105 province, 107 city, 3
		// district, 4 school, 5 class, 6 joined by id, 7 close, 111 scan text. Each region step
		// opens the next picker, so the user is walked straight down the chain.
		if (105 == result) {
			pid = data.getStringExtra("pid");
			pname = data.getStringExtra("pname");
			changeInfo(1, pname);
			setItemText(R.id.join_province, pname);
			Intent intent = new Intent(JoinRoomActivity.this, CityActivity.class);
			intent.putExtra("pid", pid);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}
		if (107 == result) {
			cid = data.getStringExtra("cid");
			cname = data.getStringExtra("cname");
			changeInfo(2, cname);
			setItemText(R.id.join_city, cname);
			Intent intent = new Intent(JoinRoomActivity.this,
					DistrictActivity.class);
			intent.putExtra("cid", cid);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}

		if (3 == result) {
			did = data.getStringExtra("did");
			dname = data.getStringExtra("dname");
			changeInfo(3, dname);
			setItemText(R.id.join_district, dname);
			Intent intent = new Intent(JoinRoomActivity.this,
					SchoolActivity.class);
			intent.putExtra("did", did);
			intent.putExtra("dname", dname);
			startActivityForResult(intent, 4);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}

		if (4 == result) {
			sid = data.getStringExtra("sid");
			sname = data.getStringExtra("sname");
			changeInfo(4, sname);
			setItemText(R.id.join_school, sname);
			Intent i = new Intent(JoinRoomActivity.this, ClassesActivity.class);
			i.putExtra("sid", sid);
			i.putExtra("sname", sname);
			startActivityForResult(i, 5);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}

		// The class is the last level, so no deeper labels need clearing and no further picker
		// opens.
		if (5 == result) {
			clid = data.getStringExtra("clid");
			clname = data.getStringExtra("clname");
			setItemText(R.id.join_class, clname);
		}

		// The id screen has already joined the room; its room id and name are forwarded to this
		// screen's caller with result 1.
		if (6 == result) {
			Intent intent = new Intent(JoinRoomActivity.this,
					RoomsActivity.class);
			intent.putExtra("roomid", data.getStringExtra("roomid"));
			intent.putExtra("roomname", data.getStringExtra("roomname"));
			setResult(1, intent);
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
		}

		if (7 == result) {
			finish();
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
		}

		if (111 == result) {
			String barcode = data.getStringExtra("content");
			doScanResult(barcode);
		}
		super.onActivityResult(requestCode, result, data);
	}

	/**
	 * Only messages with what == 1 from joinClassRoom are handled. A null body means the request
	 * threw or returned nothing. Code "1022" closes the screen without a dialog. Code "0" sets
	 * result 1 with the joined room, and any other code shows a failure dialog. JSON errors are
	 * only logged.
	 */
	private void doResult(Message msg) {
		hideProgress();
		if (msg == null || msg.what != 1) {
			return;
		}
		if (msg.obj == null) {
			showDialogOneWithClose(JoinRoomActivity.this, "提示信息", "加入班级失败");
			return;
		}

		try {
			JSONObject jo = new JSONObject((String) msg.obj);
			if ("1022".equals(jo.getString("code"))) {
				this.finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
				return;
			} else if ("0".equals(jo.getString("code"))) {
				Intent intent = new Intent(JoinRoomActivity.this,
						RoomsActivity.class);
				// Reports the room that was actually joined: the picker selection or the scanned
				// class.
				if (!isBarCode) {
					intent.putExtra("roomid", clid);
					intent.putExtra("roomname", clname);
				} else {
					intent.putExtra("roomid", clidByBarcode);
					intent.putExtra("roomname", clnameByBarcode);
				}
				setResult(1, intent);
				showDialogOneWithClose(JoinRoomActivity.this, "提示信息", "加入班级成功");
			} else {
				showDialogOneWithClose(JoinRoomActivity.this, "提示信息", "加入班级失败");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "add class", ex);
		}
	}

	/**
	 * The constructors run on the caller's thread, so isBarCode and clidByBarcode are set before
	 * any background work starts. addclid is captured then too, so a later change to clid does not
	 * alter the id sent.
	 */
	private class JoinClassRoomTask extends AsyncTask<Void, Void, Void> {
		private String addclid;

		public JoinClassRoomTask() {
			addclid = clid;
			isBarCode = false;
		}

		public JoinClassRoomTask(String clid) {
			addclid = clid;
			clidByBarcode = clid;
			isBarCode = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; the outcome reaches the UI only through the handler message
			// posted by joinClassRoom.
			joinClassRoom(addclid);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
	}

	/**
	 * Builds the join request from fixed cmd, action and tid values, the app-level cid and the
	 * class id, then sends it synchronously on the calling worker thread.
	 */
	private void joinClassRoom(String classid) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "29");
		req.put("action", "2");
		req.put("tid", "0");
		// This cid comes from the application object, not from the city id field of the same name.
		req.put("cid", getApp().getCid());
		req.put("classId", classid);
		String content = null;
		try {
			content = sendRequestToServer(this, req);
		} catch (Exception e) {
			// A failed send leaves content null, which doResult reports as a failed join.
			LogUtil.d("lemi", "joinClassRoom", e);
		}

		Message mess = handler.obtainMessage();
		mess.what = 1;
		mess.obj = content;
		handler.sendMessage(mess);
	}

	private void setJoinByIdEvent() {
		TextView tv_joinbyid = (TextView) JoinRoomActivity.this
				.findViewById(R.id.tv_joinbyid);
		tv_joinbyid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinRoomActivity.this,
						JoinRoomByIdActivity.class);
				startActivityForResult(intent, 6);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}
		});
	}

	private void doScanResult(final String contents) {
		// 判断结果是否无效
		if (contents.contains("@")) {
			String[] strs = contents.split("@");
			if (Util.isNumber(strs[0])) {
				if (strs.length == 2 && strs[1] != null && strs[1].length() > 0) {
					clnameByBarcode = strs[1];
					showToast(this, "正在加入班级群：" + strs[1]);
				}
				new JoinClassRoomTask(strs[0]).execute();
				return;
			}	
		}
		// 非班级二维码，根据网址信息确认是否打开
		if ((contents.startsWith("http://") && contents.length()>7)
				|| contents.startsWith("www.")
				|| contents.endsWith(".apk")) {
			// Opening the address waits for the user to confirm, and the dialog is dismissed
			// before the view intent starts.
			alertDialogUtil  = new AlertDialogUtil(JoinRoomActivity.this);
			alertDialogUtil.setTitle("提示");
			alertDialogUtil.setContent("已检到地址：" + contents + " ,是否打开？");
			alertDialogUtil.setConfirmClickListener("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.cancel();
					Intent it = new Intent(Intent.ACTION_VIEW,
							Uri.parse(contents));
					startActivity(it);
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
				}
			});
			alertDialogUtil.setCancelClickListener("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialogUtil.cancel();
				}
			});
			alertDialogUtil.show();
		} else {
			// Text that is neither a class code nor an address is passed unchanged for display.
			Intent intent = new Intent(JoinRoomActivity.this,
					BarcodeResultActivity.class);
			intent.putExtra("result", contents);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
		}

	}
}
