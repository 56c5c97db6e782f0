/*
 * Shows pedometer readings from a Bluetooth LE wristband and manages finding and connecting to
 * that wristband. On creation it checks for an adapter, starts and binds YHService, and registers
 * for bond and adapter-state broadcasts. The user scans for devices, picks one from a dialog, and
 * connect asks the service to scan for that address. The service reports sightings to mHandler1,
 * which links to the device when the address matches. Connection state is shared through static
 * fields of YHApplication (bind, mDevice, code, currentTime) and the static hservice, which click
 * handlers, delayed runnables and both handlers read and write. Readings arrive through a
 * ResolveData listener and are posted to uiHandler, which rewrites the text views.
 */
package cc.leme.jf.client.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeLia.lib.bluetooth.YHService;
import com.solmeLia.lib.classes.PedoMeter;
import com.solmeLia.lib.tools.YHApplication;
import com.solmeLia.lib.tools.YHBroadcastReceiver;
import com.solmeLia.lib.tools.YHHandler;
import com.norneren.client.R;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.ui.ResolveData;

import java.util.ArrayList;
import java.util.List;

public class MyXStyleActivity extends LemiActivity implements View.OnClickListener {

    private String TAG = MyXStyleActivity.class.getSimpleName();

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes. Paths that call hservice.mBleController depend on that having happened.
     */
    public static YHService hservice;
    // 是否有蓝牙
    private boolean hasBluetooth = true;

    private AlertDialogUtil alertDialog;

    /**
     * Null when the phone has no Bluetooth. Button-driven paths can only be reached when it is
     * non-null, because initView runs only when hasBluetooth is true.
     */
    private BluetoothAdapter mBtAdapter;
    private ArrayList<BluetoothDevice> mLeDevices;

    /**
     * Set true by connect as soon as the service scan starts, not when the link is confirmed.
     * btn_start uses it to decide whether to send the command.
     */
    private boolean connected = false;
    private Button btnStart = null,btnBind = null;
    /**
     * The only message code uiHandler acts on.
     */
    private static final int MSG_GETDATA = 2;

    /**
     * Latest reading from the ResolveData callback. It is written on the callback's thread and
     * read on the main thread by uiHandler.
     */
    PedoMeter mPedoMeter;

    private YHBroadcastReceiver deviceStateListener; // 监听蓝牙变化广播
    private YHHandler mHandler = new YHHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initBle fills bluetoothflag and sets hasBluetooth, and setBleEvent later
        // attaches a listener to bluetoothflag. Without an adapter only the back and rank buttons
        // are wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhelth);
        setBackEvent();
        initBle();
        setRankEvent();
        if (hasBluetooth) {
            initView();
            initData();
            setBleEvent();
            ResolveData();
        }
    }

    private String formatTime(int activityTime) {
        // Splits a count into two-digit fields. For example, 125 gives "02:05". A first field of
        // 100 or more keeps all its digits, so 6000 gives "100:00".
        String p = String.valueOf(activityTime / 60);
        String f = String.valueOf(activityTime % 60);
        if (p.length() == 1) {
            p = "0" + p;
        }
        if (f.length() == 1) {
            f = "0" + f;
        }

        return String.format("%s:%s", p, f);
    }

    private void refreshData(PedoMeter pedoMeter) {
        setItemText(R.id.nowsteps, String.valueOf(pedoMeter.steps));
        // Calories and distance are divided by 1000 as floats. A distance of 2500 therefore shows
        // as 2.5.
        setItemText(R.id.caroe, "" + pedoMeter.calories / 1000.0f);
        setItemText(R.id.distance, "" + pedoMeter.distance / 1000.0f);
        setItemText(R.id.sporttime, formatTime(pedoMeter.activityTtime));
        setItemText(R.id.todayrate, getTodayRate(pedoMeter.steps));
    }
    /**
     * 计算今日达成率
     */
    private String getTodayRate(int steps){
        // The rate is worked out as a percentage float and then trimmed by the position of the
        // dot. 2345 of 10000 gives "23.45", with the dot at 2, which becomes "23.4%". 500 gives
        // "5.0", with the dot at 1, which becomes "5.0%". 12345 gives "123.45", with the dot at 3,
        // which becomes "123%". A zero goal yields "Infinity" or "NaN", which has no dot and is
        // returned without a percent sign.
        String todayrate = "" + ((float) steps / (float) goalsteps) * 100;
        // 检测
        if (todayrate.contains(".")) {
            todayrate.split(".");
            int i = todayrate.indexOf(".");
            if (i == 1) {
                // Math.min keeps substring inside the string when only one digit follows the dot,
                // as in "5.0".
                todayrate = todayrate.substring(0, Math.min(i + 3, todayrate.length())) + "%";
            } else if (i == 2) {
                todayrate = todayrate.substring(0, i + 2) + "%";
            } else if (i >= 3) {
                todayrate = todayrate.substring(0, i) + "%";
            }
        }
        LogUtil.d(TAG,"steps=" + steps+ ",goalsteps="+goalsteps+",finish=" + todayrate);
        return todayrate;
    }

    /***
     * 数据回调结果
     */
    private void ResolveData() {

        ResolveData resolveData = new ResolveData();

        // Only the PedoMeter overload does anything. It stores the reading and posts MSG_GETDATA,
        // so refreshData runs on the thread that owns uiHandler instead of the callback thread.
        resolveData.setOnChangeDataListener(new ResolveData.OnChangeDataListener() {
            @Override
            public void onChangeData(byte[] data) {
            }

            @Override
            public void onChangeData(PedoMeter mPedoMeters) {
                Log.e("SDKTAG", " 有数据返回========================");
                mPedoMeter = mPedoMeters;
                uiHandler.sendEmptyMessage(MSG_GETDATA);
            }
        });

    }

    /**
     * 初始化蓝牙监听接口变化的控制(地址)
     */
    public void setBleEvent() {

        Intent bindIntent = new Intent(this, YHService.class);

        // The service is both started and bound through the application context. The bind alone
        // does not keep it alive, and onDestroy undoes all three steps (start, bind, receiver) on
        // the same context.
        getApplicationContext().startService(bindIntent);
        getApplicationContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        deviceStateListener = new YHBroadcastReceiver();
        getApplicationContext().registerReceiver(deviceStateListener, filter);

        // The Bluetooth icon toggles on the shared YHApplication.bind flag rather than on
        // connected. A link set up elsewhere therefore makes this click disconnect.
        bluetoothflag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!YHApplication.bind) {
                    connect();
                } else {
                    disconnect();
                }
            }
        });
    }

    protected void disconnect() {
        try {
            System.out.println(YHApplication.bind + "YHApplication.bind11");
            // If hservice is still null, or any step throws, the remaining steps are skipped and
            // the exception is only printed. In that case bind stays true and the status text is
            // not changed.
            hservice.mBleController.disconnect(YHApplication.mDevice);
            YHApplication.bind = false;
            YHApplication.isTost = false;
            Toast.makeText(this, getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
            // The status shows mLeDevice, the device last picked in the list, not
            // YHApplication.mDevice.
            String stateString = getString(R.string.device_bind_history)+"\r\n"+mLeDevice.getName() + "\r\n"
                    + mLeDevice.getAddress();
            setItemText(R.id.tv_state, stateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String blemac = null;// 绑定了的手环mac

    /**
     * Fallback goal used when no value is stored. It is replaced in initData by the per-user
     * stored value.
     */
    private int goalsteps = 10000;

    private void initData() {
        getApp().getSharedPreferencesValues("HEALTH_STEP", "0");// 步数
        String gaolSteps = getApp().getSharedPreferencesValues(getApp().getCid() + "gaolsteps", "10000");// 目标
        // The stored goal string must parse as an integer. It is read once here, and getTodayRate
        // divides by it.
        goalsteps = Integer.parseInt(gaolSteps);
        // The key is prefixed with getCid(), so each user keeps a separate remembered address.
        // connect writes the same key.
        blemac = getApp().getSharedPreferencesValues(getApp().getCid() + "blemac", "");// 绑定了的手环mac
        // Marks that no scan has filled mLeDevices yet, so the first btn_synchis press starts a
        // scan.
        isScan = false;
    }

    /**
     * 初始化蓝牙模块
     */
    private void initBle() {
        // 本地蓝牙
        bluetoothflag = (ImageView) findViewById(R.id.bluetoothflag);
        // 查看手机是否有蓝牙
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // hasBluetooth gates the rest of onCreate. The toast is the only feedback on such devices.
        if (mBtAdapter == null) {
            hasBluetooth = false;
            Toast.makeText(this, getString(R.string.no_server_bluetooth), Toast.LENGTH_LONG).show();
        }
        // 初始化
        if (mLeDevices == null) {
            mLeDevices = new ArrayList<BluetoothDevice>();
        }
        // 手机蓝牙打开
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            Log.i("MyHealthActivity", "onClick - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 2 asks the system to turn Bluetooth on. Setup continues without waiting
            // for the user's answer.
            startActivityForResult(enableIntent, 2);
        }
    }

    /**
     * 点击跳转运动排行榜
     */
    private void setRankEvent() {
        // 运动排行榜事件
        Button rank = (Button) findViewById(R.id.Rank);
        rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MyXStyleActivity.this, SportActivity.class);
                startActivity(intent);
            }
        });
    }

    private boolean isScan;

    private void initView() {
        btnStart = (Button) findViewById(R.id.btn_start);
        btnBind = (Button) findViewById(R.id.btn_synchis);

        btnStart.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // btn_start connects when nothing is bound and sends the command when bound and connected.
        // When bound but not connected it does nothing.
        switch (v.getId()) {
            case R.id.btn_start:
                if (!YHApplication.bind) {
                    connect();
                } else if (connected) {
                    sendCMD();
                }
                break;

            case R.id.btn_synchis:
                scan();
                break;
            default:
                break;
        }
    }

    /***
     * 扫描手机的android 蓝牙
     */
    private void scan() {
        // 本地蓝牙是否打开
        if (!mBtAdapter.isEnabled()) {
            if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 2);
            }
        }

        // A list left from an earlier scan is shown at once. Otherwise a new scan starts, and each
        // device it finds reopens the dialog through mLeScanCallback.
        if (isScan && mLeDevices != null && mLeDevices.size() > 0) {
            initList2();
        } else {
            Util.toast(getString(R.string.search_bracelet));
            try {
                scanLeDevice(true);
            } catch (Exception ex) {
                Util.toast(getString(R.string.fail_search_device));
                LogUtil.d("myhealth", ex);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice(final boolean enable) {
        // 是否扫描
        if (enable) {
            // The scan is stopped after 12 seconds by a runnable on a Handler created here on the
            // main thread. isScan is cleared only then or on an explicit stop.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mBtAdapter.stopLeScan(mLeScanCallback);
                    isScan = false;
                }
            }, 12000);
            mBtAdapter.startLeScan(mLeScanCallback);
            isScan = true;
        } else {
            mBtAdapter.stopLeScan(mLeScanCallback);
            isScan = false;
        }
    }

    /**
     * 绑定蓝牙列表
     */
    private void initList2() {
        // Each call cancels the previous dialog and builds a new one over the same mLeDevices
        // list, so the dialog is rebuilt for every newly found device.
        View view = getLayoutInflater().inflate(R.layout.myhealth_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_health);
        view.setTag(listView);

        if (alertDialog != null) {
            alertDialog.cancel();
        }
        alertDialog = new AlertDialogUtil(this);
        alertDialog.setDialogTitle(getString(R.string.bluetooth_got));
        alertDialog.setContextVisibility(View.GONE);
        alertDialog.setView(view);
        alertDialog.setNoCancel();
        alertDialog.setConfirmClickListener(getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        final BlacknumberListAdapter adapter = new BlacknumberListAdapter(this, mLeDevices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted only when the reported id is below position. This adapter's
                // getItemId returns the position, so here i equals position.
                int i = position > id ? position - 1 : position;
                mLeDevice = mLeDevices.get(i);
                alertDialog.cancel();
                // The activity's own LE scan is stopped before connect starts the service's scan.
                if (isScan) {
                    mBtAdapter.stopLeScan(mLeScanCallback);
                    isScan = false;
                }
                connect();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The link is dropped only when the service is bound and a device has been published. The
        // unbind and stopService that follow run either way.
        if (hservice != null && YHApplication.mDevice != null) {
            hservice.mBleController.disconnect(YHApplication.mDevice);
        }
        getApplicationContext().unbindService(mServiceConnection);
        System.out.println("onDestroy");
        try {
            // Any exception from unregistering is ignored, as can happen when setBleEvent never
            // ran and deviceStateListener is null.
            getApplicationContext().unregisterReceiver(deviceStateListener);
        } catch (Exception e) {
        }

        getApplicationContext().stopService(new Intent(this, YHService.class));
        super.onDestroy();
    }

    /**
     * Device picked from the list dialog. connect does nothing but show a toast while it is null.
     */
    private BluetoothDevice mLeDevice = null;

    private void connect() {
        if (mLeDevice == null) {
            Util.toast(getString(R.string.please_bind_bracelet));
        } else {
            // The status text is set before the connection attempt. A later failure leaves it
            // showing the device as bound.
            String stateString = getString(R.string.has_bind) + "\r\n" + mLeDevice.getName() + "\r\n" + mLeDevice.getAddress();
            setItemText(R.id.tv_state, stateString);
            Util.toast(getString(R.string.conneting, mLeDevice.getName()));

            // Order matters here. First stop any running service scan and drop the old link, then
            // publish the device, clear bind, store the colon-free code, and only then start a new
            // scan. The code must be set before connectPomtor so that mHandler1 can match the
            // results against it.
            try {
                if (YHApplication.getInstance() != null && YHApplication.getInstance().mService != null
                        && YHApplication.mDevice != null) {
                    YHApplication.getInstance().mService.mBleController.scan(false);
                    YHApplication.getInstance().mService.mBleController.disconnect(YHApplication.mDevice);
                }
                YHApplication.mDevice = mLeDevice;
                YHApplication.bind = false;
                // For a device at AA:BB:CC:DD:EE:FF the stored code is "AABBCCDDEEFF". mHandler1
                // compares found addresses against it ignoring case.
                YHApplication.code = mLeDevice.getAddress().replace(":", "");
                connectPomtor();
                if (mLeDevice != null) {
                    // The address is remembered under the per-user key read by initData.
                    getApp().setSharedPreferencesValues(getApp().getCid() + "blemac", mLeDevice.getAddress());
                }
                bluetoothflag.setImageResource(R.drawable.bluetooth_pressed);
                // Icon and flag are set optimistically. YHApplication.bind becomes true only
                // later, when mHandler1 sees the matching address.
                connected = true;
                Toast.makeText(this, mLeDevice.getName() + getString(R.string.connected_bracelet), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Failures, such as a null hservice inside connectPomtor, only show a toast.
                // Fields already assigned in the try block keep their new values.
                Util.toast(getString(R.string.fail_connet));
            }
        }
    }

    /**
     * 发送命令数据
     */
    private void sendCMD() {
        if (YHApplication.getInstance().mService != null) {
            // Writes the value 0 to the YH_USERC_UUID characteristic of the YH_SERVICE service
            // when the service is available. The three toasts are shown whether or not the write
            // happened.
            YHApplication.getInstance().mService.mBleController.writeDataToPedometer(
                    YHService.YH_SERVICE,YHService.YH_USERC_UUID, 0);
        }
        Util.toast(getString(R.string.synchronizing_time));
        Util.toast(getString(R.string.get_target_value));
        Util.toast(getString(R.string.start_synchronize));
        connected = true;
    }

    // 本地蓝牙
    private ImageView bluetoothflag;

    /***
     * 连接 计步手环
     */
    private void connectPomtor() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Truncating milliseconds to int is fine because mHandler1 truncates the same way. The
        // difference stays correct for gaps below about 24 days.
        YHApplication.currentTime = (int) System.currentTimeMillis();
        // Uses the static hservice, so the service must already be bound. The matching happens in
        // mHandler1.
        hservice.mBleController.scan(true);

        // 超时仍未绑定则停止扫描
        new Handler().postDelayed(new Runnable() {

            public void run() {
                Log.e("YHApplication.bind", YHApplication.bind + "==========");
                // After 8 seconds the service scan is stopped unless mHandler1 has set bind in the
                // meantime.
                if (!YHApplication.bind) {
                    hservice.mBleController.scan(false);
                    YHApplication.bind = false;
                }
            }
        }, 8000);

    }

    /**
     * 界面刷新
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GETDATA:
                    refreshData(mPedoMeter);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 列表适配器
     */
    private final class BlacknumberListAdapter extends BaseAdapter {

        /**
         * Holds the activity's mLeDevices itself, not a copy. Devices added by the scan callback
         * therefore appear on the next redraw.
         */
        private List<BluetoothDevice> mDevices;
        private Context mContext;

        public BlacknumberListAdapter(Context context, List<BluetoothDevice> mDevices) {
            this.mDevices = mDevices;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDevices.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The id is the position. The item click handler in initList2 relies on this.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Recycled rows reuse the TextView stored in the tag instead of looking it up again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate( R.layout.bluetoothitem,
                        parent, false);
                holder = new ViewHolder();

                holder.devicename = (TextView) convertView.findViewById(R.id.devicename);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String nameString = mDevices.get(position).getName();
            String macString = mDevices.get(position).getAddress();
            // Each row shows the device name and then its address on a second line.
            holder.devicename.setText(nameString + "\r\n" + macString);
            return convertView;
        }

        private class ViewHolder {

            public TextView devicename;
        }

    }

    // 断开后重连
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder rawBinder) {

            // Publishes the service both in the static hservice and on YHApplication. connect and
            // sendCMD read it from YHApplication.
            hservice = ((YHService.LocalBinder) rawBinder).getService();
            YHApplication.getInstance().mService = hservice;
            // mHandler receives the service's activity messages. mHandler1 receives
            // device-sighting messages and drives the address matching.
            hservice.setActivityHandler(mHandler);

            hservice.setDeviceListHandler(mHandler1);
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Only the static field is cleared. YHApplication keeps its reference to the service.
            hservice = null;
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mHandler1 = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message 5 carries a sighted device in its bundle. The check runs on the UI
                // thread because it touches the shared YHApplication state.
                case 5: {

                    Bundle bundle = msg.getData();
                    final BluetoothDevice device = (BluetoothDevice) bundle.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    bundle.getInt("RSSI");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The address is normalised by removing colons and lower-casing.
                            // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", which equals the stored
                            // code ignoring case.
                            String name = device.getAddress().replaceAll(":", "").trim().toLowerCase();
                            if (name.equalsIgnoreCase(YHApplication.code)) {
                                hservice.mBleController.scan(false);
                                YHApplication.getInstance().mService.mBleController.connect(device, false);
                                YHApplication.mDevice = device;
                                // A match stops the scan, starts the link, and publishes the
                                // device with bind set to true. That bind flag is what
                                // connectPomtor's 8-second check and the click handlers test.
                                YHApplication.mState = 10;
                                YHApplication.bind = true;
                            }
                            int currentTime = (int) System.currentTimeMillis();
                            // This check runs after the match check, even in the same message.
                            // More than 6000 ms after connectPomtor set currentTime, the scan
                            // stops and bind is cleared, including for a match made in this same
                            // run.
                            if (currentTime - YHApplication.currentTime > 6000) {
                                hservice.mBleController.scan(false);
                                YHApplication.bind = false;
                            }
                        }
                    });
                }
                break;
                // Message 30 stops the service scan and clears bind, with no other effect.
                case 30: {
                    hservice.mBleController.scan(false);
                    YHApplication.bind = false;
                }
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * 扫描的回调状态
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // BluetoothDevice equality compares addresses, so repeated advertisements from
                    // one device add it only once. The list change and dialog run on the UI
                    // thread, where the adapter reads the list.
                    if (!mLeDevices.contains(device)) {
                        mLeDevices.add(device);
                        if (mLeDevices.size() > 0) {
                            initList2();
                        }
                    }

                }
            });
        }
    };

}
