/*
 * Shows the user's bracelet health figures and drives a Bluetooth LE pedometer bracelet through
 * BleTool. onCreate wires the views, asks for Bluetooth to be turned on, loads the saved MAC
 * address and step goal from shared preferences, and builds the BleTool. Scanning collects devices
 * into infoRows and lists them in a picker dialog. Choosing a device, or tapping a button when an
 * address is already saved, calls connect(). Each BleTool callback becomes a Message whose what
 * code names the event, and mHandler handles it on the main thread: a connection starts time sync,
 * a goal read and a data sync, and returned data refreshes the screen and the saved preferences.
 */
package cc.leme.jf.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.entity.ClocKDate;
import com.ixreno.entity.DateTime;
import com.ixreno.entity.MontionTime;
import com.ixreno.entity.PedometerUserBaseInfo;
import com.ixreno.entity.ShowData;
import com.ixreno.interfaces.OnBleScanResultListener;
import com.ixreno.interfaces.OnBlelistener;
import com.ixreno.tools.BleTool;
import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 个人中心健康中心
 * 
 * @ClassName: MyHealthActivity
 */
public class MyHealthActivity extends LemiActivity implements View.OnClickListener,
        OnBleScanResultListener, OnBlelistener {

    /**
     * Rows for the scan picker, one map per device with "devicename" and "mac" keys. Scan results
     * append to it and nothing here clears it, so a later scan still lists devices found earlier.
     */
    public List<HashMap<String, String>> infoRows = new LinkedList<HashMap<String, String>>();// 存储扫描到的数据
    private BleTool tool;
    private BluetoothAdapter mBtAdapter;
    /**
     * Set true once scan() has started a scan. After that, a tap on the scan button reopens the
     * picker from infoRows instead of scanning again, as long as rows exist.
     */
    private boolean isScan;
    /**
     * Values already seen in the current scan, used to drop repeated scan reports. scan()
     * recreates this list before each scan, so event 20 needs scan() to have run first.
     */
    private ArrayList<String> devices;
    /**
     * Saved bracelet MAC address. connect() only goes ahead when it has 17 characters, the length
     * of the colon-separated form such as AA:BB:CC:DD:EE:FF.
     */
    private String blemac = null;
    /**
     * Decides what the start button and the Bluetooth icon do: connect when false, sync current
     * data when true. Event 1 messages set and clear it.
     */
    private boolean connected = false;
    /**
     * Daily step goal used as the divisor in showGoalRate. initData replaces it with the saved
     * value, and event 14 replaces it with the value read from the bracelet.
     */
    private int goalsteps = 10000;

    private ImageView bluetoothflag;
    private AlertDialogUtil alertDialog;
    AlertDialog.Builder builder;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {// 返回蓝牙连接状态
                switch (msg.arg1) {
                case 0: {// 断开
                    // A disconnect resets the icon and clears connected, so the next tap
                    // reconnects.
                    bluetoothflag.setImageResource(R.drawable.bluetooth_default);
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    Toast.makeText(MyHealthActivity.this,
                                    device.getName() + getString(R.string.disconnected_bracelet),
                                    Toast.LENGTH_LONG).show();
                    connected = false;
                    break;
                }

                case 1: {// 已连接
                    // Saves the address per user under the user's cid plus "blemac", so initData
                    // can reconnect to the same bracelet next time without scanning.
                    if (blemac != null && blemac.length() == 17 ) getApp().setSharedPreferencesValues(getApp().getCid()+"blemac",blemac);
                    bluetoothflag.setImageResource(R.drawable.bluetooth_pressed);
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    Toast.makeText(MyHealthActivity.this, device.getName() + getString(R.string.connected_bracelet),
                            Toast.LENGTH_LONG).show();
                    Util.toast(getString(R.string.synchronizing_time));
                    // On connect the follow-up commands run in this order: set the device time,
                    // read the goal (answered as event 14), then start the current-data sync
                    // (answered as event 6).
                    tool.setBleListener(MyHealthActivity.this);
                    tool.setSyncTime();// 同步时间
                    Util.toast(getString(R.string.get_target_value));
                    tool.getGoalSteps();// 同步目标值
                    Util.toast(getString(R.string.start_synchronize));
                    tool.setBleListener(MyHealthActivity.this);
                    tool.StartSportDateForTime();// 同步当前数据
                    connected = true;
                    break;
                }
                }
            }
                break;
            case 2: {// 返回同步时间的状态
                String obj = (String) msg.obj;

                switch (msg.arg1) {
                case 0:// 同步成功
                    break;
                case 1:// 同步失败
                    break;
                }
            }
                break;
            case 3: {// 返回同步步数
                String obj = (String) msg.obj;
                switch (msg.arg1) {
                case 0:// 同步成功
                    break;
                case 1:// 同步失败
                    break;

                }

            }
                break;
            case 4: {// 返回设置用户信息
                String obj = (String) msg.obj;
                switch (msg.arg1) {
                case 0:// 同步成功
                    break;
                case 1:// 同步失败
                    break;

                }

            }
                break;
            case 5: {// 返回同步设备类型信息
                String obj = (String) msg.obj;
                switch (msg.arg1) {
                case 0:// 同步成功
                    // When the device-name setting succeeds, the bracelet is soft reset.
                    tool.setSoftReset();
                    break;
                case 1:// 同步失败
                    break;

                }

            }
                break;
            case 6: {// 返回数据
                switch (msg.arg1) {
                case 0: {// 成功
                    // Current-day data arrives here. The screen is refreshed first, then the same
                    // figures are saved to preferences under the HEALTH_ keys.
                    ShowData showData = (ShowData) msg.obj;
                    refreshData(showData);
                    float temSpeed = 0.0f;
                    String speed = "0";
                    // Speed is distance*10 divided by activity time, then times 60. With distance
                    // 150 and activityTime 30 this is 150*10/30 = 50, stored as "3000.0". When
                    // activityTime is 0 the division is skipped and "0" is stored.
                    if(showData.activityTime != 0 ){
                        temSpeed = showData.distance * 10.0f / showData.activityTime;
                        speed = String.valueOf(temSpeed * 60);
                    }
                    getApp().setSharedPreferencesValues("HEALTH_STEP", String.valueOf(showData.steps));
                    // Distance is stored multiplied by 10, the same factor the speed uses, so 150
                    // becomes "1500".
                    getApp().setSharedPreferencesValues("HEALTH_DISTANCE", String.valueOf(showData.distance * 10));
                    getApp().setSharedPreferencesValues("HEALTH_CALORIE", String.valueOf(showData.calories));
                    getApp().setSharedPreferencesValues("HEALTH_SPEED", speed);
                    getApp().setSharedPreferencesValues("HEALTH_SPORT_TIME", String.valueOf(showData.activityTime));
                    if (LogUtil.isDebug()) {
                    }

                }
                    break;
                }

            }
                break;
            case 7: {// 返回停止同步状态
                String obj = (String) msg.obj;
                switch (msg.arg1) {
                case 0:// 成功,停止成功

                    break;
                case 1:// 失败，停止失败

                    break;
                }

            }
                break;
            case 8: {// 返回设置设备时间模式
                String obj = (String) msg.obj;
                switch (msg.arg1) {
                case 0:// 成功,设备返回

                    break;
                case 1:// 失败，设备返回

                    break;

                }

            }
                break;
            case 9: {// 返回删除天的数据
                String obj = (String) msg.obj;
                switch (msg.arg1) {
                case 0:// 成功

                    break;
                case 1:// 失败，删除数据失败
                    break;

                }

            }
                break;
            case 10: {
                switch (msg.arg1) {
                case 0:// 成功,同步完成，返回同步的数据
                    ShowData obj = (ShowData) msg.obj;

                    break;
                case 1:// 失败，同步数据失败

                    break;

                }

            }
                break;
            case 11: {// 返回当前同步天百分比
                switch (msg.arg1) {
                case 0:// 成功,同步完成，返回计算的当天的百分比
                    ShowData obj = (ShowData) msg.obj;

                    break;
                case 1:// 失败，计算数据失败

                    break;
                }

            }
                break;
            case 12: {// 返回读取当前设备时间的状态
                switch (msg.arg1) {
                case 0:// 成功
                    DateTime obj = (DateTime) msg.obj;

                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_get_device_time),
                            Toast.LENGTH_LONG).show();
                    break;
                }

            }
                break;
            case 13: {// 返回读取设备信息
                switch (msg.arg1) {
                case 0:// 成功
                    PedometerUserBaseInfo obj = (PedometerUserBaseInfo) msg.obj;

                    break;
                case 1:// 失败，
                    break;
                }

            }
                break;
            case 14: {// 返回读取设备目标步数
                switch (msg.arg1) {
                case 0:// 成功
                    int obj = (Integer) msg.obj;
                    // The goal read from the bracelet replaces the local goal used for the
                    // percentage. It is also saved per user under cid plus "gaolsteps", which
                    // initData reads on the next start.
                    goalsteps = obj;
                    getApp().setSharedPreferencesValues(getApp().getCid()+"gaolsteps",
                			String.valueOf(goalsteps));// 按用户保存目标步数
                    Toast.makeText(MyHealthActivity.this, getString(R.string.target_steps_, obj),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_get_target_steps),
                            Toast.LENGTH_LONG).show();
                    break;
                }

            }
                break;
            case 15: {// 返回马达振动
                switch (msg.arg1) {
                case 0:// 成功
                    Toast.makeText(MyHealthActivity.this, getString(R.string.suc_motor_vibrate),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_motor_vibrate),
                            Toast.LENGTH_LONG).show();
                    break;
                }

            }
                break;
            case 16: {// 返回设置闹钟
                switch (msg.arg1) {
                case 0:// 成功
                    Toast.makeText(MyHealthActivity.this, getString(R.string.suc_set_alarm), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_set_alarm), Toast.LENGTH_LONG)
                            .show();
                    break;
                }

            }
                break;
            case 17: {// 返回读取闹钟
                switch (msg.arg1) {
                case 0:// 成功
                    ClocKDate obj = (ClocKDate) msg.obj;

                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_read_alarm), Toast.LENGTH_LONG)
                            .show();
                    break;
                }

            }
                break;
            case 18: {// 返回设置运动时间
                switch (msg.arg1) {
                case 0:// 成功
                    Toast.makeText(MyHealthActivity.this, getString(R.string.suc_set_sport_time),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_set_sport_time),
                            Toast.LENGTH_LONG).show();
                    break;
                }

            }
                break;
            case 19: {// 返回读取设备的运动时间
                switch (msg.arg1) {
                case 0:// 成功
                    MontionTime obj = (MontionTime) msg.obj;

                    break;
                case 1:// 失败，
                    Toast.makeText(MyHealthActivity.this, getString(R.string.fail_read_sport_time),
                            Toast.LENGTH_LONG).show();
                    break;
                }

            }
                break;
            case 20: {// 扫描结果返回
                // Scan result forwarded by onScanResult. The devices list makes each address
                // produce at most one picker row per scan.
                final BluetoothDevice device = (BluetoothDevice) msg.obj;

                if (!devices.contains(device.getAddress())) {
                	devices.add(device.getAddress());
                    HashMap<String, String> dev = new HashMap<String, String>();
                    dev.put("devicename", device.getName());
                    dev.put("mac", device.getAddress());

                    devices.add(device.getName());
                    infoRows.add(dev);
                    
                    // The picker dialog is rebuilt for each new device, so it grows as the scan
                    // reports more bracelets.
                    if (infoRows.size() > 0 ) {// 弹出对话框，手动选择连接
                        if(infoRows == null || infoRows.isEmpty()){
                            Util.toast(getString(R.string.sorry_search_no_device_health));
                            return;
                        }
                        initList2();
                    }else{
                    	blemac = device.getAddress();
                		connect();
                    }
                }

            }
                break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhelth);

        // The order matters. initBle finds the bluetoothflag view that setBleEvent later attaches
        // to, and initData creates tool, which onActivityResult and the click handlers use.
        setBackEvent();
        initBle(); // 初始化蓝牙开启
        setRankEvent(); // 排名点击
        initView();// 搜索点击
        initData();
        setBleEvent();// 初始化手环连接的图标

    }

    /**
     * 设置排名点击事件
     */
    private void setRankEvent() {
        Button rank = (Button) findViewById(R.id.Rank);
        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyHealthActivity.this, SportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });

    }

    /**
     * Tapping the Bluetooth icon connects when not connected and otherwise restarts the
     * current-data sync. Sync errors are only logged.
     */
    public void setBleEvent() {
        bluetoothflag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!connected) {// 没连接的状态下
                    connect();
                } else {//连接的状态下同步数据
            		try {
						tool.setBleListener(MyHealthActivity.this);
						tool.StartSportDateForTime();
					} catch (Exception ex) {
						LogUtil.d("syndata",ex);
					}
                }
            }
        });
    }

    /**
     * 初始化手环的数据
     */
    private void initData() {
        String steps = getApp().getSharedPreferencesValues("HEALTH_STEP", "0");
        String gaolSteps = getApp().getSharedPreferencesValues(
                getApp().getCid()+"gaolsteps", "10000");
        // With the empty default there is no 17-character address, so connect() asks the user to
        // bind a bracelet first.
        blemac = getApp().getSharedPreferencesValues(getApp().getCid()+"blemac", "");

        // The goal string defaults to "10000" when none was saved for this user.
        goalsteps =  Integer.parseInt(gaolSteps);
        isScan = false;

        // BleTool gets this activity as its context. The listener is set before each command
        // rather than here.
        tool = new BleTool(this);
    }

    /**
     * 初始化蓝牙，未开启时请求开启
     */
    private void initBle() {
        bluetoothflag = (ImageView) findViewById(R.id.bluetoothflag);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, only a toast is shown. When Bluetooth is off, the system enable dialog
        // is launched with request code 2, which onActivityResult answers.
        if (mBtAdapter == null) {
            Toast.makeText(this, R.string.no_server_bluetooth, Toast.LENGTH_LONG).show();
        } else if (!mBtAdapter.isEnabled()) {
            // Bluetooth is not enabled :)
            Log.i("MyHealthActivity", "onClick - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        }
    }

    private void initView() {
        Button b = (Button) findViewById(R.id.btn_start);
        b.setOnClickListener(this);
        Button b1 = (Button) findViewById(R.id.btn_synchis);
        b1.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the Bluetooth enable request from initBle. On success the BLE service
        // is started if BleTool does not already have it.
        switch (requestCode) {
        case 2:

            if (resultCode == RESULT_OK) {
                Toast.makeText(this, R.string.suc_open_bluetooth, Toast.LENGTH_SHORT).show();
                // 初始化蓝牙
                if (!tool.isHavingBle()) {
                    tool.startBLE();
                }

            } else {
                // User did not enable Bluetooth or an error occured
                Log.d("MyHealthActivity", "BT not enabled");
                Toast.makeText(this, R.string.fail_open_bluetooth, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    private void scan(){
    	// A repeat scan tap with rows already collected reopens the picker without scanning.
    	// Otherwise a fresh devices list is made and a scan is started, with this activity
    	// receiving the results.
    	if(isScan == true && infoRows != null && infoRows.size() > 0 ){
	    	initList2();
    	}else{
            Util.toast(getString(R.string.search_bracelet));
            isScan = true;
            devices = new ArrayList<String>();
            try {
                tool.startScan(this);
            } catch (Exception ex) {
                Util.toast(getString(R.string.fail_search_device));
                LogUtil.d("myhealth", ex);
            }
    	}
    }
    
    private void connect() {
		// Shows the bound state text with the address, then asks BleTool to connect. The outcome
		// comes back later through returnBleDeviceConnectStateChange as event 1.
		if(blemac!=null&&blemac.length()==17){
			TextView state = (TextView) findViewById(R.id.tv_state);
			state.setText(getString(R.string.has_bind_, "\r\n", blemac));
			Util.toast(getString(R.string.conneting, blemac));
			try {
				tool.setBleListener(this);
				tool.onConnectDevice(blemac);
			} catch (Exception ex) {
				Util.toast(getString(R.string.fail_connet));
				LogUtil.d("myhealth conn", ex);
			}
		}else{
                Util.toast(getString(R.string.please_bind_bracelet));
		}
		
	}
    
    private void disconnect() {
		// Sets the listener and asks BleTool to drop the connection to blemac. A failure is shown
		// as a toast and logged.
		try {
			tool.setBleListener(this);
			tool.disConnectDevice(blemac);
		} catch (Exception ex) {
			Util.toast(getString(R.string.fail_disconnet));
			LogUtil.d("myhealth conn", ex);
		}
	}
    
	@Override
    public void onClick(View v) {
		// tool is created in initData. Clicks are refused with a toast when it is missing.
		if (tool == null) {
			Toast.makeText(this, getString(R.string.please_reinit_bluetooth), Toast.LENGTH_SHORT).show();
			return;
		}
		// The start button connects or syncs, the same as the Bluetooth icon. The history button
		// scans or reopens the picker.
		switch (v.getId()) {
		case R.id.btn_start:
			if (!connected) {
				connect();
			} else {
				tool.setBleListener(this);
				tool.StartSportDateForTime();
			}
			break;
		case R.id.btn_synchis:
			scan();
			break;
		}
    }

    /**
     * 扫描
     */
    @Override
    public void onScanResult(BluetoothDevice device, int rssi) {
        // Forwards each scan hit to the handler as event 20, with the device as obj.
        mHandler.obtainMessage(20, rssi, -1, device).sendToTarget();
    }

    @Override
    public void onScanErrorInfo(String msg) {
        System.out.println("error msg:" + msg);
    }

    private String formatData(int data) {
        // Treats the value as hundredths and splits it by 100, so 1234 gives "12.34".
        int p = data / 100;
        int f = data % 100;
        String result = String.format("%d.%d", p, f);
        return result;
    }

    private void showGoalRate(int steps) {
        // Integer percentage of the goal: 7500 steps with a goal of 10000 gives 7500*100/10000 =
        // 75, shown as "75%". goalsteps must be non-zero for this division.
        setItemText(R.id.todayrate, String.valueOf(Math.round((steps * 100 / goalsteps))) + "%");
    }

    private String formatTime(int activityTime) {
        // Splits the value by 60 into two parts and zero-pads one-digit parts. 125 gives "02:05".
        // Parts with two or more digits stay as they are, so 6000 gives "100:00".
        String p = String.valueOf(activityTime / 60);
        String f = String.valueOf(activityTime % 60);
        if (p.length() == 1)
            p = "0" + p;
        if (f.length() == 1)
            f = "0" + f;
        String result = String.format("%s:%s", p, f);
        return result;
    }

    private void refreshData(ShowData data) {
        // Fills the today view. Calories and distance go through formatData, and activity time
        // goes through formatTime.
        showGoalRate(data.steps);
        setItemText(R.id.nowsteps, String.valueOf(data.steps));
        setItemText(R.id.caroe, formatData(data.calories));
        setItemText(R.id.distance, formatData(data.distance));
        setItemText(R.id.sporttime, formatTime(data.activityTime));

    }

    /**
     * 蓝牙连接状态返回
     */
    @Override
    public void returnBleDeviceConnectStateChange(BluetoothDevice device, int state) {
        // This callback and the ones below only wrap their arguments into a Message with their own
        // what code and the ack in arg1, so all handling happens in mHandler on the main thread.
        mHandler.obtainMessage(1, state, -1, device).sendToTarget();
    }

    /**
     * 同步时间状态返回
     */
    @Override
    public void returnSetBleSyncTime(int ack, String msg) {
        mHandler.obtainMessage(2, ack, -1, msg).sendToTarget();
    }

    /**
     * 返回设备的目标步数设置状态
     */
    @Override
    public void returnSetBlesetGoalSteps(int ack, String msg) {
        mHandler.obtainMessage(3, ack, -1, msg).sendToTarget();

    }

    /**
     * 返回设置用户的状态
     */
    @Override
    public void returnSetBlesetUserInfo(int ack, String msg) {
        mHandler.obtainMessage(4, ack, -1, msg).sendToTarget();
    }

    /**
     * 返回设置设备信息
     */
    @Override
    public void returnSetBlesetDeviceName(int ack, String msg) {
        mHandler.obtainMessage(5, ack, -1, msg).sendToTarget();
    }

    /**
     * 返回开始同步数据的状态
     */
    @Override
    public void returnBleStartSyncDataForSportTime(int ack, ShowData obj) {
        mHandler.obtainMessage(6, ack, -1, obj).sendToTarget();
    }

    /**
     * 停止同步状态返回
     */
    @Override
    public void returnBleStopSyncDataForSportTime(int ack, String msg) {
        mHandler.obtainMessage(7, ack, -1, msg).sendToTarget();
    }

    /**
     * 返回某天的数据
     */
    @Override
    public void returnBleAllDataForDay(int ack, ShowData data) {
        // The what codes do not follow callback order: all-day data is 10, time mode is 8, and
        // deleting days is 9.
        mHandler.obtainMessage(10, ack, -1, data).sendToTarget();
    }

    /**
     * 当前与设备的参数设置
     */
    @Override
    public void returnBleSetTimeMode(int ack, String msg) {
        mHandler.obtainMessage(8, ack, -1, msg).sendToTarget();

    }

    /**
     * 返回设置设备的删除多少天返回
     */
    @Override
    public void returnSetBledeleteDay(int ack, String msg) {
        mHandler.obtainMessage(9, ack, -1, msg).sendToTarget();
    }

    /**
     * 返回当前的百分比
     */
    @Override
    public void returnSetBleDayGoalRate(int ack, ShowData data) {
        mHandler.obtainMessage(11, ack, -1, data).sendToTarget();
    }

    
    @Override
    protected void onDestroy() {
        // Stops BleTool's service before the activity is torn down.
        tool.stopBLeService();
        super.onDestroy();
    }

    /**
     * 返回当前设备的时间
     */
    @Override
    public void returnReadBleTimeForCurrnt(int ack, DateTime times) {
        mHandler.obtainMessage(12, ack, -1, times).sendToTarget();
    }

    /**
     * 返回读取到的用户信息
     */
    @Override
    public void returnReadBlesetUserInfo(int ack, PedometerUserBaseInfo user) {
        mHandler.obtainMessage(13, ack, -1, user).sendToTarget();
    }

    /**
     * 返回设备的目标步数
     */
    @Override
    public void returnReadBlesetGoalSteps(int ack, int steps) {
        // The int step goal is boxed to an Integer as obj, which event 14 unboxes.
        mHandler.obtainMessage(14, ack, -1, steps).sendToTarget();
    }

    /**
     * 设置马达返回的状态
     */
    @Override
    public void returnSetVibrationSignal(int ack) {
        // Calls with no payload pass -1 as obj. The handlers for 15, 16 and 18 only read arg1.
        mHandler.obtainMessage(15, ack, -1, -1).sendToTarget();
    }

    /**
     * 设置闹钟返回的状态
     */
    @Override
    public void returnSetClock(int ack) {
        mHandler.obtainMessage(16, ack, -1, -1).sendToTarget();
    }

    /**
     * 读取闹钟的返回的数据
     */
    @Override
    public void returnReadBleClock(int ack, ClocKDate data) {
        mHandler.obtainMessage(17, ack, -1, data).sendToTarget();
    }

    /**
     * 设置运动时间返回的状态 开始与结束一天 的返回值
     */
    @Override
    public void returnSetMontionTime(int ack) {
        mHandler.obtainMessage(18, ack, -1, -1).sendToTarget();
    }

    /**
     * 读取设备的运动时间返回
     */
    @Override
    public void returnReadMontionTime(int ack, MontionTime data) {
        mHandler.obtainMessage(19, ack, -1, data).sendToTarget();
    }

    /**
     * 某天的数据同步
     */
    @Override
    public void returnSyncTimeForDay(int ack, ArrayList<byte[]> data) {
        // Unlike the other callbacks, this one acts directly rather than through mHandler. On ack
        // 0 each byte array is printed as text; on ack 1 a no-data toast is shown.
        switch (ack) {
        case 0://成功
            for (byte[] bs : data) {
                System.out.println(new String(bs));
            }
            break;
        case 1:// 没有数据
        	Toast.makeText(this, getString(R.string.nodata), Toast.LENGTH_SHORT).show();
            break;
            }
        
    }
    
    /**
     * Builds the device picker. Any open picker is dismissed first so only one is shown. The new
     * dialog hosts a ListView backed by infoRows, and tapping a row stores its MAC in blemac,
     * closes the dialog and connects.
     */
    private void initList2(){
        //动态获取布局
        LayoutInflater factrory = getLayoutInflater();
        View view= factrory.inflate(R.layout.myhealth_list_layout, null);
        ListView lv=(ListView)view.findViewById(R.id.lv_health);
        view.setTag(lv);
        
        //动态创建对话框
        if(alertDialog!=null){
        	alertDialog.dismiss();
        }
        alertDialog=new AlertDialogUtil(MyHealthActivity.this);
        alertDialog.setDialogTitle(getString(R.string.bluetooth_got));
        alertDialog.setContextVisibility(View.GONE);
        alertDialog.setView(view);
        alertDialog.setNoCancel();
        
        // The dialog's confirm button is labelled cancel and only closes the picker.
        alertDialog.setConfirmClickListener(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        BlacknumberListAdapter adapter = new BlacknumberListAdapter(MyHealthActivity.this, infoRows);
        lv.setAdapter(adapter);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                //位置大于 id 时向前修正一位
                int position=arg2;
                // The adapter returns the position as the id. If the clicked position is larger
                // than the id, the position is moved back by one so it indexes the matching
                // infoRows entry.
                if(arg2 > arg3){
                    position=arg2-1;
                }
                blemac =infoRows.get(position).get("mac");
				alertDialog.cancel();
				connect();
            }
        });
        
    }
    
  //适配器
    private final class BlacknumberListAdapter extends BaseAdapter {
        /**
         * The adapter is given infoRows at creation, so getCount and getItem (which read infoRows)
         * and getView (which reads data) all see the same list.
         */
        private Context mContext;
	    private List<? extends Map<String, ?>> data;
        public BlacknumberListAdapter(Context context,
                List<? extends Map<String, ?>> data) {
        	this.data=data;
            this.mContext = context;
        }

        @Override
		public int getCount() {
            return infoRows.size();
		}

        @Override
        public Object getItem(int arg0) {
            return infoRows.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position is used as the id, which the click handler compares against the
            // position.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused. The ViewHolder kept in the tag avoids
            // calling findViewById again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.bluetoothitem, parent,
                        false);
                viewHolder = new ViewHolder();
                viewHolder.devicename = (TextView) convertView.findViewById(R.id.devicename);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the name and the MAC on two lines. The MAC is also kept as the text
            // view's tag.
            viewHolder.devicename.setText((String) data.get(position).get("devicename")+ "\r\n"+(String) data.get(position).get("mac"));
            viewHolder.devicename.setTag((String) data.get(position).get("mac"));
            return convertView;
        }

        private class ViewHolder {
            public TextView devicename;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng onResume and onPause are paired so sessions are timed. Each resume also logs the
        // grow_health event.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.grow_health); 
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
