/*
 * Shows the current child's device card (name, ID, photo, battery) with switches for the device's
 * remote sleep/wake state and GPS, plus buttons that open other settings screens. On create it
 * makes sure the app has a current child, using a placeholder with tid "-9999" when none is bound,
 * then queries the device state. fetchData and changeGps post JSON to one endpoint through the
 * app's request queue, and every response goes to doResult, keyed by opertype: "1" for the query,
 * "71" for a GPS change, anything else for sleep/wake. The field mstate and the GPS view's tag
 * hold the last state the server reported, and later taps read them to decide which request to
 * send.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.AlarmActivity;
import com.norneren.client.ui.BindLocDvicesActivity;
import com.norneren.client.ui.CallinSettingsActivity;
import com.norneren.client.ui.CalloutSettingsActivity;
import com.norneren.client.ui.ClassmodeActivity;
import com.norneren.client.ui.EFencesActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.ModifyChildrenInfoActivity;
import com.norneren.client.ui.RingActivity;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class ManageActivity extends LemiActivity implements View.OnClickListener {
	private String TAG = "ManageActivity";
	List<ChildBean> listChild;
	/**
	 * Only assigned when no child is bound, to the placeholder that is then stored as the app's
	 * current child.
	 */
	private ChildBean childBean;
	private String nickname;
	/**
	 * Captured once in onCreate from the current child and passed as an extra to several of the
	 * screens opened from onClick.
	 */
	private String tid;
	private TextView more_status;// 手表状态
	/**
	 * Null until a query or sleep/wake response is parsed. The iv_status tap reads it to choose
	 * between querying again and sending a modify request.
	 */
	private String mstate;// 手表开关机状态
	private ImageView mIvBattery;
	private TextView mTvBattery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_manage);
		mTvBattery = (TextView) findViewById(R.id.tv_battery);
		mIvBattery = (ImageView) findViewById(R.id.iv_battery);

		// The placeholder keeps every later getCurChild() call in this class non-null. initTitle
		// hides the ID line for the placeholder's tid.
		if (getApp().getCurChild() == null) {
			childBean = new ChildBean();
			childBean.setNickname(getResources().getString(
					R.string.No_binding_student_ID_card));
			childBean.setTid("-9999");
			getApp().setCurChild(childBean);
		}
		setBackEvent();
		// more_status must be looked up before fetchData runs, because doResult writes to it.
		initLaout();
		initTitle();
		nickname = getApp().getCurChild().getNickname();
		tid = getApp().getCurChild().getTid();
		findViewById(R.id.callphone).setOnClickListener(this);
		findViewById(R.id.callin).setOnClickListener(this);
		findViewById(R.id.fence).setOnClickListener(this);
		findViewById(R.id.clock).setOnClickListener(this);
		findViewById(R.id.bells).setOnClickListener(this);
		findViewById(R.id.pattern).setOnClickListener(this);

		findViewById(R.id.iv_status).setOnClickListener(this);
		findViewById(R.id.tv_addcard).setOnClickListener(this);
		findViewById(R.id.modifydepute).setOnClickListener(this);

		findViewById(R.id.gps_status).setOnClickListener(this);
		findViewById(R.id.route).setOnClickListener(this);

		// Initial state query. Its response sets mstate, the GPS tag and the battery icon.
		fetchData("1");
	}

	/**
	 * Sends the requested gpstype (cmd 71) and routes the reply to the "71" branch of doResult. On
	 * a network error the progress is hidden and the GPS tag stays as it was, so the next tap
	 * sends the same request.
	 */
	private void changeGps(String state) {
		showProgress(true);
		JSONObject hellpJo = doChange(state).getJsonObject();
		LogUtil.d(TAG, hellpJo.toString());
		JsonObjectRequest helpReq = new JsonObjectRequest("https://www.appserver.example/jsonclient",
				hellpJo, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response, "71");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(helpReq);
	}

	/**
	 * "1" builds a query; any other value builds a modify request. The same opertype is passed on
	 * to doResult, so the "3" sent from onClick lands in its final branch.
	 */
	private void fetchData(final String opertype) {
		showProgress(true);
		JSONObject helpJo = null;
		if ("1".equals(opertype)) {
			helpJo = doQuery().getJsonObject();
		} else {
			helpJo = doModify().getJsonObject();
		}
		LogUtil.d(TAG, helpJo.toString());
		JsonObjectRequest helpReq = new JsonObjectRequest("https://www.appserver.example/jsonclient",
				helpJo, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						doResult(response, opertype);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(helpReq);
	}

	/**
	 * Redraws the header from the current child. It runs both in onCreate and after any child
	 * activity returns.
	 */
	private void initTitle() {
		if (getApp().getCurChild() != null
				&& getApp().getCurChild().getNickname() != null) {
			String initName = getApp().getCurChild().getNickname();
			setItemText(R.id.student_manager, initName);
			if (!"-9999".equals(getApp().getCurChild().getTid())) {
				setItemText(R.id.tv_id, "ID: " + getApp().getCurChild().getTid());
			}

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.showImageForEmptyUri(R.drawable.my_default_photo)
					.displayer(new CircleBitmapDisplayer())
					.showImageOnFail(R.drawable.my_default_photo).build();

			ImageView iv = (ImageView) findViewById(R.id.iv_photo);
			if (getApp().getCurChild() != null
					&& getApp().getCurChild().getPhotourl() != null
					&& getApp().getCurChild().getPhotourl().length() > 10) {
				ImageLoader.getInstance().displayImage(
						getApp().getCurChild().getPhotourl(), iv, options);
			} else {
				iv.setImageResource(R.drawable.my_default_photo);
			}

			// Same view as mTvBattery. A later query response that carries electricity overwrites
			// this value.
			setItemText(R.id.tv_battery, getApp().getCurChild().getBattery());
		}
	}

	private void initLaout() {
		more_status = (TextView) findViewById(R.id.manager_status);
	}

	/**
	 * A missing key makes getString throw. Each branch catches the exception and logs it, so the
	 * UI can be left partly updated. The query response uses "operCode", while the modify response
	 * is checked for "code" and then "opercode".
	 */
	private void doResult(JSONObject jo, String opertype) {

		ImageView iv_status = (ImageView) this.findViewById(R.id.iv_status);
		ImageView gps_status = (ImageView) this.findViewById(R.id.gps_status);

		if (opertype.equals("1")) {
			try {
				mstate = jo.getString("operCode");
				int battery;
				// An operCode other than "0" or "1" leaves both views unchanged, although mstate
				// has already taken the value.
				if ("0".equals(jo.getString("operCode"))) {
					more_status.setText("("
							+ getResources().getString(R.string.Dormant_state)
							+ ")");
					iv_status.setImageResource(R.drawable.switch_off);
				} else if ("1".equals(jo.getString("operCode"))) {
					iv_status.setImageResource(R.drawable.switch_on);
					more_status
							.setText("("
									+ getResources()
											.getString(
													R.string.internal_state_of_arousal)
									+ ")");
				}
				// Here "1" is shown as switch_off. A missing gpstype, or any other value, is
				// treated as "0" and shown as on, so a later tap asks for "1".
				if (jo.has("gpstype")
						&& "1".equals(jo.getString("gpstype"))) {
					gps_status.setImageResource(R.drawable.switch_off);
					gps_status.setTag("1");
				} else {
					gps_status.setTag("0");
					gps_status.setImageResource(R.drawable.switch_on);
				}
				if (jo.has("electricity")) {
				    // A non-numeric value throws NumberFormatException, which the catch below
				    // handles. Example bands: 95 gives battery_9, 85 gives battery_8, 70 gives
				    // battery_6, 15 or any negative value gives battery_1.
				    battery = Integer.valueOf(jo.getString("electricity"));
				    if (battery > 90) {
				    	mIvBattery.setImageResource(R.drawable.battery_9);
				    } else if (battery > 80 && battery <= 90) {
				    	mIvBattery.setImageResource(R.drawable.battery_8);
				    } else if (battery > 60 && battery <= 80) {
				    	mIvBattery.setImageResource(R.drawable.battery_6);
				    } else if (battery > 50 && battery <= 60) {
				    	mIvBattery.setImageResource(R.drawable.battery_5);
				    } else if (battery > 40 && battery <= 50) {
				    	mIvBattery.setImageResource(R.drawable.battery_4);
				    } else if (battery > 30 && battery <= 40) {
				    	mIvBattery.setImageResource(R.drawable.battery_3);
				    } else if (battery > 20 && battery <= 30) {
				    	mIvBattery.setImageResource(R.drawable.battery_2);
				    } else if (battery <= 20) {
				    	mIvBattery.setImageResource(R.drawable.battery_1);
				    }
				    // Shows the raw string, so the text is set only when the value parsed.
				    mTvBattery.setText(jo.getString("electricity") + "%");
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}

		} else if(opertype.equals("71")) {
			try {
				// On any non-zero code nothing changes and the tag keeps its old value.
				if ("0".equals(jo.getString("code"))) {
					String gpsState = jo.getString("gpstype");
					if("1".equals(gpsState)) {
						Toast.makeText(this, "GPS" + getResources().getString(R.string.Position_has_been_closed),
								Toast.LENGTH_SHORT).show();
						gps_status.setImageResource(R.drawable.switch_off);
					} else if("0".equals(gpsState)) {
						Toast.makeText(this, "GPS" + getResources().getString(R.string.Positioning_has_been_turned_on),
								Toast.LENGTH_SHORT).show();
						gps_status.setImageResource(R.drawable.switch_on);
					}
					// The tag takes the server's value even when it is neither "0" nor "1". In
					// that case the image stays as it was.
					gps_status.setTag(gpsState);
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}
		} else {
			try {
				// Only a zero code updates mstate. On failure the old state is kept, and the next
				// tap sends it again.
				if ("0".equals(jo.getString("code"))) {
					mstate = jo.getString("opercode");
					if ("0".equals(jo.getString("opercode"))) {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.Remote_sleep_success),
								Toast.LENGTH_SHORT).show();
						more_status.setText("("
								+ getResources().getString(
										R.string.Remote_sleep_success) + ")");
						iv_status.setImageResource(R.drawable.switch_off);

					} else if ("1".equals(jo.getString("opercode"))) {
						Toast.makeText(this,
								getResources().getString(R.string.Remote_wake_up_success),
								Toast.LENGTH_SHORT).show();
						iv_status.setImageResource(R.drawable.switch_on);
						more_status.setText("("
								+ getResources().getString(
										R.string.internal_state_of_arousal)
								+ ")");
					}
				}
			} catch (Exception ex) {
				LogUtil.d("lemi", "qry call out", ex);
			}

		}
	
	}

	/**
	 * GPS change request: cmd 71, action 3, with the child's tid, the app's cid and the target
	 * gpstype.
	 */
	private JsonRequest doChange(String state) {
	    JsonRequest hreq = new JsonRequest();
		hreq.put("cmd", "71");
		hreq.put("action", "3");
		hreq.put("tid", getApp().getCurChild().getTid());
		hreq.put("cid", getApp().getCid());
		hreq.put("gpstype", state);
		return hreq;
	}
	
	/**
	 * Sleep/wake request: cmd 4, action 3, carrying the value currently held in mstate as
	 * operCode.
	 */
	private JsonRequest doModify() {
		JsonRequest hreq = new JsonRequest();
		hreq.put("cmd", "4");
		hreq.put("action", "3");
		hreq.put("tid", getApp().getCurChild().getTid());
		hreq.put("cid", getApp().getCid());
		hreq.put("operCode", mstate);
		return hreq;
	}

	/**
	 * State query: cmd 4, action 1, with the same tid and cid as the modify request.
	 */
	public JsonRequest doQuery() {
		JsonRequest hreq = new JsonRequest();
		hreq.put("cmd", "4");
		hreq.put("action", "1");
		hreq.put("tid", getApp().getCurChild().getTid());
		hreq.put("cid", getApp().getCid());
		return hreq;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		initTitle();
	}

	/*
	 * 开启页面埋点
	 */
	@Override
	protected void onResume() {
		// The analytics page start and event are recorded on every resume, not only the first.
		super.onResume();
		MobclickAgent.onPageStart(UmengEventKey.grow_set);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.grow_set);
	}

	/*
	 * 关闭页面埋点
	 */
	@Override
	protected void onPause() {
		// Closes the analytics page and session opened in onResume.
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.home);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifydepute:
			Intent tomodifydepute = new Intent(this,
					ModifyChildrenInfoActivity.class);
			// Started for a result so that onActivityResult refreshes the header after an edit.
			tomodifydepute.putExtra("childBean", getApp().getCurChild());
			startActivityForResult(tomodifydepute, 1);
			// Each launch here is followed by the right-to-left enter/exit animation pair.
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.tv_addcard:
			Intent toaddcard = new Intent(this, BindLocDvicesActivity.class);
			startActivity(toaddcard);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.gps_status:// gps
			ImageView gps_status = (ImageView) this
					.findViewById(R.id.gps_status);
			// The tag is set only in doResult; without it, a tap only queries. Tag "0" requests
			// "1", and every other value requests "0".
			if (gps_status.getTag() == null) {
				fetchData("1");
				break;
			}
			String state = gps_status.getTag().toString();
			if("0".equals(state)) {
				state = "1";
			} else {
				state = "0";
			}
			changeGps(state);
			
			break;
		case R.id.callphone:
			Intent tocallphone = new Intent(this, CalloutSettingsActivity.class);

			startActivity(tocallphone);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.callin:
			Intent tocallin = new Intent(this, CallinSettingsActivity.class);
			// These extras use the values captured in onCreate, not the current child at tap time.
			tocallin.putExtra("name", nickname);
			tocallin.putExtra("tid", tid);
			startActivity(tocallin);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.fence:
			Intent tofence = new Intent(this, EFencesActivity.class);
			startActivity(tofence);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
			
		case R.id.route:
			Intent goRoute = new Intent(this, RouteActivity.class);
			startActivity(goRoute);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
			
		case R.id.pattern:
			Intent topattern = new Intent(this, ClassmodeActivity.class);
			topattern.putExtra("name", nickname);
			topattern.putExtra("tid", tid);
			startActivity(topattern);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.clock:
			Intent toclock = new Intent(this, AlarmActivity.class);
			toclock.putExtra("name", nickname);
			toclock.putExtra("tid", tid);
			startActivity(toclock);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.bells:
			Intent tobells = new Intent(this, RingActivity.class);
			tobells.putExtra("name", nickname);
			tobells.putExtra("tid", tid);
			startActivity(tobells);
			overridePendingTransition(R.anim.enter_righttoleft,
					R.anim.exit_righttoleft);
			break;
		case R.id.iv_status:// 智能设置
			// A null mstate means no state has been parsed yet, so the tap retries the query
			// instead of sending a modify request.
			if (mstate == null) {
				String opertype = "1";
				fetchData(opertype);
			} else {
				String opertype = "3";
				fetchData(opertype);
			}
			break;
		}
	}
}
