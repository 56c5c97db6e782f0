/*
 * Finds nearby Bluetooth wristbands, connects the one the user picks, writes clock and body
 * profile to it, reads today's step records and shows steps, goal rate, calories and distance. The
 * flow runs btn_synchis, then startScan, then DiscoveryReceiver filling mDevicesList and showing
 * the chooser dialog, then onItemClick and ScanAsyncTask, which sets objectMac. Only after that
 * does btn_start run SyncAsyncTask, which sums today's steps into stepCounts and hands off to
 * setWristbandData on the UI thread. Height, weight and step goal are kept per account in shared
 * preferences and edited through HealthySettingDialog's onSaveCallBack.
 */
package cc.leme.jf.client.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.adapter.WristBandAdapter;

import com.selmemex.band.main.NoConnectException;
import com.selmemex.band.main.WristbandSDK;
import com.jf.component.HealthySettingDialog;
import com.norneren.client.R;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHealthActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, HealthySettingDialog.CallBack {

    private static String TAG = NewHealthActivity.class.getSimpleName();
    private Button startUploadData, bindDevices, rank;
    private BluetoothAdapter mBlueAdapter;
    private AlertDialogUtil alertDialog;
    private DiscoveryReceiver discoveryReceiver;
    /**
     * Found devices shared by the receiver, the list adapter and onItemClick. It is cleared at the
     * start of each scan. A device reported twice by discovery is added twice.
     */
    private ArrayList<BluetoothDevice> mDevicesList = new ArrayList<BluetoothDevice>();
    private WristBandAdapter mWristBandAdapter;
    private ListView listView;
    private ImageView back;
    /**
     * These defaults equal the preference defaults and are overwritten by initDeviceFromPreference
     * before the settings dialog is built.
     */
    private int myGoalsteps = 10000;
    private double myHeight = 170;
    private double myWeight = 60;
    private WristbandSDK wristbandSDK;
    private SyncAsyncTask task;
    private ScanAsyncTask scanAsyncTask;
    private TextView tv_state;
    /**
     * Result of scanDevice. Non-null means a band is connected, and it is the only gate for
     * starting a sync.
     */
    private JSONObject objectMac;
    /**
     * Address picked in onItemClick. ScanAsyncTask scans this field, and onDestroy uses it to
     * decide whether to show the disconnect toast.
     */
    private String blemac;
    private TextView nowsteps, todayrate, caroe, distance;
    /**
     * Today's step total. It is reset at each sync start, built on the background thread and read
     * on the UI thread in onPostExecute.
     */
    private int stepCounts;
    private HealthySettingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_new_helth);
        // initData must run before setListenerToView, because initDialog creates listView and
        // initView finds the buttons it needs.
        initData();
        initView();
        setListenerToView();
    }

    private void initData() {
        initBle();
        // The stored profile is read first: the settings dialog shows it.
        initDeviceFromPreference();
        initDialog();
        wristbandSDK = new WristbandSDK(this);
        initReceiver();
    }

    private void initDeviceFromPreference() {
        // Keys are prefixed with the account cid, so each account keeps its own profile. A stored
        // value that is not numeric makes Double.valueOf or Integer.valueOf throw here.
        String height = LemiApp.getInstance().getSharedPreferencesValues(LemiApp.getInstance().getCid() + "height", "170");
        String weight = LemiApp.getInstance().getSharedPreferencesValues(LemiApp.getInstance().getCid() + "weight", "60");
        String step = LemiApp.getInstance().getSharedPreferencesValues(LemiApp.getInstance().getCid() + "goalsteps", "10000");

        myHeight = Double.valueOf(height);
        myWeight = Double.valueOf(weight);
        myGoalsteps = Integer.valueOf(step);
    }

    private void initReceiver() {
        discoveryReceiver = new DiscoveryReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver stays registered for the whole life of the activity and is unregistered in
        // onDestroy.
        registerReceiver(discoveryReceiver, filter);
    }

    private void initDialog() {
        mWristBandAdapter = new WristBandAdapter(this, mDevicesList, R.layout.bluetoothitem);

        // The list lives inside the chooser dialog rather than in the activity layout, so its
        // clicks arrive through onItemClick.
        View view = this.getLayoutInflater().inflate(R.layout.myhealth_list_layout, null);
        listView = (ListView) view.findViewById(R.id.lv_health);
        view.setTag(listView);

        alertDialog = new AlertDialogUtil(this);
        // The dialog is dismissed right away so that the first ACTION_FOUND broadcast sees
        // isShowing false and opens it.
        alertDialog.dismiss();
        alertDialog.setDialogTitle(getString(R.string.bluetooth_got));
        alertDialog.setContextVisibility(View.GONE);
        alertDialog.setView(view);
        // With cancelling turned off, the only way out is the button below, and it calls closeAll
        // so discovery stops too.
        alertDialog.setNoCancel();
        alertDialog.setConfirmClickListener(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });

        // The profile is passed as strings built from the fields, so the doubles show as "170.0"
        // and "60.0" and the goal as "10000".
        mDialog = new HealthySettingDialog("" + myHeight, "" + myWeight, "" + myGoalsteps);
        mDialog.setCallBack(this);
    }

    private void initBle() {
        mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
        // When the device has no Bluetooth adapter, mBlueAdapter stays null and startScan does
        // nothing.
        if (mBlueAdapter == null) {
            Util.toast(getString(R.string.no_server_bluetooth));
            return;
        }


        if (!mBlueAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This only asks the user to turn Bluetooth on and does not wait for the answer.
            startActivityForResult(enableIntent, 2);
        }
    }

    private void initView() {

        startUploadData = (Button) findViewById(R.id.btn_start);
        bindDevices = (Button) findViewById(R.id.btn_synchis);
        rank = (Button) findViewById(R.id.btn_rank);
        back = (ImageView) findViewById(R.id.back);
        tv_state = (TextView) findViewById(R.id.tv_state);
        nowsteps = (TextView) findViewById(R.id.nowsteps);
        todayrate = (TextView) findViewById(R.id.todayrate);
        caroe = (TextView) findViewById(R.id.caroe);
        distance = (TextView) findViewById(R.id.distance);


    }

    private void setListenerToView() {
        startUploadData.setOnClickListener(this);
        bindDevices.setOnClickListener(this);
        rank.setOnClickListener(this);
        back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.btn_rank:
                mDialog.show(getSupportFragmentManager(), "HealthySettingDialog");
                break;
            case R.id.btn_start:
                //若objectMac=null，没有连接设备。
                if (objectMac != null) {

                    startBindDevice();

                } else
                    Util.toast(getString(R.string.please_bind_bracelet));
                break;
            case R.id.btn_synchis:
                bindDevices();
                break;
        }

    }

    private void bindDevices() {
        // initBle runs again so that if Bluetooth was turned off since onCreate, the user is asked
        // to enable it before scanning.
        initBle();
        startScan();
    }

    private void startScan() {

        // Scanning is skipped while a discovery is running, so repeated presses do not clear the
        // list in the middle of a scan.
        if (mBlueAdapter != null && !mBlueAdapter.isDiscovering()) {
            Util.showProgress(this, getString(R.string.search_bracelet), false);
            mDevicesList.clear();
            // startDiscovery returns false on an immediate failure, for example when Bluetooth is
            // off. No broadcast will then arrive to hide the progress, so it is hidden here.
            if (!mBlueAdapter.startDiscovery())
                Util.hideProgress();
        }

    }

    private void closeAll() {
        // mBlueAdapter is used without a null check. This path is reached only from the chooser
        // dialog, which opens only after a discovery on a non-null adapter.
        if (mBlueAdapter.isDiscovering())
            mBlueAdapter.cancelDiscovery();
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Discovery is stopped and the chooser closed before connecting, so the scan does not keep
        // running during the connection.
        closeAll();
        BluetoothDevice device = mWristBandAdapter.getItem(position);
        // The address stored here is the one that ScanAsyncTask.doInBackground passes to
        // scanDevice.
        blemac = device.getAddress();
        LogUtil.d(TAG, "连接的地址为===" + device.getAddress());

        startScanTask(device.getName(), device.getAddress());
    }

    private void startScanTask(String name, String blemac) {
        // A finished AsyncTask cannot run again, so a new one is made whenever no scan is marked
        // running.
        if (scanAsyncTask == null || !scanAsyncTask.getRunning()) {
            scanAsyncTask = new ScanAsyncTask(name, blemac);
            scanAsyncTask.execute(null, null);
        }
    }

    private void startBindDevice() {
        // Same single-instance rule as startScanTask. getRunning becomes true only once
        // doInBackground has started.
        if (this.task == null || !this.task.getRunning()) {
            this.task = new SyncAsyncTask();
            this.task.execute(null, null);
        }
    }

    /**
     * 设置身高、体重,进度
     *
     * @param height 身高
     * @param weight 体重
     */
    @Override
    public void onSaveCallBack(String height, String weight, String step) {
        // Empty fields keep the current value. A value that is not numeric throws from valueOf
        // before anything is saved.
        if (!TextUtils.isEmpty(height)) {
            myHeight = Double.valueOf(height);
        }

        if (!TextUtils.isEmpty(weight)) {
            myWeight = Double.valueOf(weight);
        }

        if (!TextUtils.isEmpty(step)) {
            myGoalsteps = Integer.valueOf(step);
        }

        Util.toast(getString(R.string.save_information_successfully));
        // The values are saved as strings from the fields, so a height entered as "175" is stored
        // as "175.0". initDeviceFromPreference reads that back through Double.valueOf.
        LemiApp.getInstance().setSharedPreferencesValues(LemiApp.getInstance().getCid() + "height", myHeight + "");
        LemiApp.getInstance().setSharedPreferencesValues(LemiApp.getInstance().getCid() + "weight", myWeight + "");
        LemiApp.getInstance().setSharedPreferencesValues(LemiApp.getInstance().getCid() + "goalsteps", myGoalsteps + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (discoveryReceiver != null)
            unregisterReceiver(discoveryReceiver);
        if (task != null) {
            // Clearing running makes both parser methods skip any records still to be handled if
            // the sync is still in the background.
            task.setRunning(false);
        }
        // The band is disconnected when the screen closes, so a new visit must scan and connect
        // again.
        wristbandSDK.disconnectDevice(true);
        // The toast appears only when a device was picked on this screen.
        if (!TextUtils.isEmpty(blemac))
            Util.toast(getString(R.string.disconnected_bracelet));

    }

    /**
     * Receives discovery broadcasts for the registered filter, appends each found device to
     * mDevicesList and opens the chooser dialog on the first find.
     */
    public class DiscoveryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress shown by startScan is hidden on the first broadcast received; a finished
            // discovery hides it only when nothing was found (later progress dialogs stay).
            if (!BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction()) || mDevicesList.isEmpty())
                Util.hideProgress();
            LogUtil.d(TAG, "搜索到设备了！");
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.d(TAG, "设备名称==" + device.getName() + "----设备地址==" + device.getAddress());
                mDevicesList.add(device);
                mWristBandAdapter.bindData(mDevicesList);
                // The adapter is attached again after each bind so the list shows the device just
                // added.
                listView.setAdapter(mWristBandAdapter);
                if (alertDialog != null && !alertDialog.isShowing())
                    alertDialog.showDialog();
            }
        }
    }

    /**
     * Connects to the chosen band off the UI thread by calling scanDevice, stores the result in
     * objectMac and reports success or failure once done. name and address are used only for the
     * progress and status text.
     */
    public class ScanAsyncTask extends AsyncTask<Object, Object, Object> {

        private boolean running = false;
        private String name;
        private String address;

        public ScanAsyncTask(String name, String adrress) {
            this.name = name;
            this.address = adrress;
        }

        public boolean getRunning() {
            return this.running;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Devices without a name show their address in the progress text instead.
            if (TextUtils.isEmpty(name))
                Util.showProgress(NewHealthActivity.this, getString(R.string.conneting, address), false);
            else
                Util.showProgress(NewHealthActivity.this, getString(R.string.conneting, name), false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            running = true;
            // scanDevice is a blocking call, so it runs here. Its result is the shared field that
            // btn_start checks.
            objectMac = wristbandSDK.scanDevice(blemac);

            LogUtil.d(TAG, "mac = " + objectMac);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            running = false;
            Util.hideProgress();
            if (objectMac != null) {
                // On success the state line shows the address alone when there is no name, or a
                // label, the name and the address on separate lines.
                if (TextUtils.isEmpty(name))
                    tv_state.setText(address);
                else
                    tv_state.setText(getString(R.string.has_bind) + "\r\n" + name + "\r\n" + address);
                Util.toast(getString(R.string.connected_bracelet));
            } else {
                Util.toast(getString(R.string.fail_bind_bluetooth));
            }
        }
    }

    /**
     * Writes clock, target, day mode and profile to the band, then reads three activity record
     * sets and adds today's steps to stepCounts. The total is shown when the task finishes, unless
     * the band is not connected.
     */
    public class SyncAsyncTask extends AsyncTask<Object, Object, Object> {

        private boolean running = false;
        private boolean connectFailed = false;

        public boolean getRunning() {
            return this.running;
        }

        public void setRunning(boolean run) {
            this.running = run;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Util.showProgress(NewHealthActivity.this, "正在同步数据...", false);
        }

        @Override
        protected Object doInBackground(Object... params) {

            try {

                running = true;

                // The total is reset so each sync counts from zero rather than adding to the last
                // run.
                stepCounts = 0;
                // A 30 ms pause comes before and after each setting command, so every command is
                // sent separately.
                delay_ms(30);
                wristbandSDK.setDateTime(Calendar.getInstance());
                delay_ms(30);
                // A fixed target of 10000 is sent here. myGoalsteps is used only for the rate
                // shown on screen.
                wristbandSDK.setTarget(10000);
                delay_ms(30);
                wristbandSDK.setDayMode(9, 21);
                delay_ms(30);
                wristbandSDK.setProfile(myHeight, myWeight, 1);
                delay_ms(30);
                LogUtil.d(TAG, "连接完成");
                // The returned object carries the record count and an sn value, and both are read
                // with getInt.
                JSONObject objectCount = wristbandSDK.getActivityCount();
                if (objectCount != null) {
                    int count = objectCount.getInt("count");
                    int sn = objectCount.getInt("sn");

                    LogUtil.d(TAG, "count = " + count + ", sn = " + sn);
                    LogUtil.d(TAG, "count = " + count + ", sn = " + sn);
                    // With no records the task returns early. onPostExecute still runs and shows
                    // zero steps, 0.0% and zero distance and calories.
                    if (count == 0)
                        return null;

                    // For a non-negative sn this index equals sn % count, for example sn 5 and
                    // count 3 gives 2. The same index is requested with 9, 15 and 21. The first
                    // two results can add up to six entries each, the last one only its first
                    // entry.
                    JSONObject objectActivity_9 = wristbandSDK.getActivityBySn((sn + count) % count, 9);
                    parserActivityValue(objectActivity_9);

                    JSONObject objectActivity_15 = wristbandSDK.getActivityBySn((sn + count) % count, 15);
                    parserActivityValue(objectActivity_15);

                    JSONObject objectActivity_21 = wristbandSDK.getActivityBySn((sn + count) % count, 21);
                    parserActivityValue2(objectActivity_21);

                }

                LogUtil.i("objectCount=" + objectCount);
            } catch (NoConnectException e) {
                connectFailed = true;
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            LogUtil.i("onPostExecute=");
            // Clearing running also stops the parser methods from working if one is still running.
            running = false;
            Util.hideProgress();
            if (connectFailed) {
                Util.toast(getString(R.string.disconnected_bracelet));
                return;
            }
            setWristbandData();
        }

        /**
         * Blocks the background thread. An interrupt only cuts the pause short and is logged.
         */
        private void delay_ms(int ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads only the first entry of ActivityData and adds its value to stepCounts when the
         * entry is dated today. Nothing is done when the sync has been stopped or the object is
         * null.
         */
        private void parserActivityValue2(JSONObject object) {
            if (running && object != null) {
                try {
                    JSONArray jsonArray = object.getJSONArray("ActivityData");
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(0);

                    String hour = jsonObject.getString("year") + "-" + jsonObject.getString("month") + "-" + jsonObject.getString("day") + " " + jsonObject.getString("hour");
                    // Calendar months start at 0, so 1 is added. The parts are compared as plain
                    // strings, so month 3 matches "3" but not "03".
                    final String month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
                    final String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
                    final String year = Calendar.getInstance().get(Calendar.YEAR) + "";

                    final String month2 = jsonObject.getString("month");
                    final String day2 = jsonObject.getString("day");
                    final String year2 = jsonObject.getString("year");

                    LogUtil.d(TAG, "今天的日期==" + year + "年" + month + "月" + day + "号");
                    LogUtil.d(TAG, "手环的日期==" + year2 + "年" + month2 + "月" + day2 + "号");

                    if (year.equals(year2)) {
                        if (month.equals(month2)) {
                            if (day.equals(day2)) {
                                LogUtil.d(TAG, "匹配到今天的日期了==" + year + "年" + month + "月" + day + "号");
                                int stepTemp = Integer.valueOf(jsonObject.getString("value"));
                                stepCounts += stepTemp;
                                Log.d(TAG, "今天的步数为==" + stepCounts);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Walks at most six entries of ActivityData and adds each value dated today. It stops at
         * the first entry from another day, so only a leading run of today's entries counts.
         */
        private void parserActivityValue(JSONObject object) {

            if (running && object != null) {

                try {
                    JSONArray jsonArray = object.getJSONArray("ActivityData");
                    for (int i = 0; i < 6; i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                        String hour = jsonObject.getString("year") + "-" + jsonObject.getString("month") + "-" + jsonObject.getString("day") + " " + jsonObject.getString("hour");
                        final String month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";
                        final String day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
                        final String year = Calendar.getInstance().get(Calendar.YEAR) + "";

                        final String month2 = jsonObject.getString("month");
                        final String day2 = jsonObject.getString("day");
                        final String year2 = jsonObject.getString("year");

                        LogUtil.d(TAG, "今天的日期==" + year + "年" + month + "月" + day + "号");
                        LogUtil.d(TAG, "手环的日期==" + year2 + "年" + month2 + "月" + day2 + "号");

                        if (year.equals(year2)) {
                            if (month.equals(month2)) {
                                if (day.equals(day2)) {
                                    LogUtil.d(TAG, "匹配到今天的日期了==" + year + "年" + month + "月" + day + "号");
                                    // value holds a string that is parsed as an int, so
                                    // non-numeric text throws NumberFormatException and ends the
                                    // sync.
                                    int stepTemp = Integer.valueOf(jsonObject.getString("value"));
                                    stepCounts += stepTemp;
                                    Log.d(TAG, "今天的步数为==" + stepCounts);
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Called from onPostExecute on the UI thread once stepCounts is final for this sync.
     */
    private void setWristbandData() {
        nowsteps.setText(String.valueOf(stepCounts));
        todayrate.setText(getTodayRate(stepCounts) + "%");
        caroe.setText(getBurn());
        distance.setText(getDistance());
    }

    /**
     * 当日运动目标率
     *
     * @param steps 实际达到的步数
     * @return 运动目标率
     */
    private String getTodayRate(int steps) {
        // For example, 7500 steps against a goal of 10000 gives "75.0". A goal of 0 is shown as
        // "0.0", since the division would yield "Infinity" or "NaN", which new BigDecimal rejects.
        if (myGoalsteps == 0)
            return "0.0";
        String rate = "" + (double) steps / (double) myGoalsteps * 100;
        BigDecimal bd = new BigDecimal(rate);
        // Building the BigDecimal from the string keeps the printed digits. Half-up rounding to
        // one place turns 1234 steps against 10000 into 12.34 and then "12.3".
        return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toString();

    }

    /**
     * 计算当日运动距离
     */
    private String getDistance() {
        // The stride is taken as 0.45 times the height in cm, and dividing by 100000 turns cm into
        // km. For example, 170 cm and 10000 steps gives 0.45*170*10000/100000 = 7.65.
        String distance = "" + 0.45D * myHeight * (double) stepCounts / 100000D;

        BigDecimal bd = new BigDecimal(distance);
        // ROUND_DOWN truncates, so 7.659 shows as "7.65".
        return bd.setScale(2, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 计算当日运动产生的热量
     */
    private String getBurn() {
        String burn = "0";
        // 20 steps or fewer always count as zero calories.
        if (stepCounts <= 20) {
            burn = "0";
        } else if ((myHeight * 0.53D + myWeight * 0.58D + (double) stepCounts * 0.04D - 135D <= 0)) {
            burn = "0";
        } else {
            // For 170 cm, 60 kg and 10000 steps this gives 90.1 + 34.8 + 400 - 135 = 389.9, which
            // is truncated to "389".
            burn = "" + (myHeight * 0.53D + myWeight * 0.58D + (double) stepCounts * 0.04D - 135D);
            BigDecimal bd = new BigDecimal(burn);
            burn = bd.setScale(0, BigDecimal.ROUND_DOWN).toString();
        }
        return burn;

    }
}
