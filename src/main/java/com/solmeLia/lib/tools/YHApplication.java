/*
 * Holds process-wide state for a Bluetooth pedometer app as static fields. The Bluetooth broadcast
 * receiver and the message handler read and write these fields directly, so any component can
 * reach the current device, connection state, step figures and home-screen views without passing
 * references. onCreate must run first: it records the instance returned by getInstance, creates
 * the shared PedoMeter, caches screen density, loads the stored device address and makes sure a
 * user profile exists. The progress helpers toggle a loading overlay and the three buttons
 * together, and timeConversion formats an hour and minute pair.
 */
package com.solmeLia.lib.tools;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solmeLia.lib.bluetooth.YHService;
import com.solmeLia.lib.classes.PedoMeter;
import com.solmeLia.lib.classes.UserBase;

import java.util.List;

public class YHApplication extends Application {
	private static final String TAG = "HomePageActivity";

	public static boolean vcode = false;

	public static String code;
	/** isEnunit判定 */
	public static boolean isEnunit=false;

	/**
	 * The three buttons, like the layouts below, are assigned from outside; the progress helpers
	 * do nothing until all three and homeProgressLayout are set.
	 */
	public static Button bt1;

	public static Button bt2;

	public static Button bt3;

	public static Button connectBt;
	
	public static String deviceAddrass;//手机本地存储设备地址

	public static boolean IsSetUSER = false;

	public static boolean isYearBtn=false;
	
	public static boolean isYearBtn_add=false;

	public static boolean isFristLogin = true;

	/**
	 * Device being connected or connected; the handler sets it on a scan result, and it is reset
	 * to null on disconnect, when its bond is removed and when the adapter turns off.
	 */
	public static BluetoothDevice mDevice = null;
	public static String yhDevice; // 保存设备蓝牙地址

	public static String time;

	public static String ParameterClock;// 时间
	public static String unit = "1";
	public static int distance = 0;
	public static int caloli = 0;

	public static final int GOUND_INITE = 0;
	public static final int GOUND_ING = 1;

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static YHApplication mInstance = null;

	private String action = "com.yhpedometer.ui.activity.yhservice";

	/**
	 * Scan results collected by the handler with no duplicate addresses; it is dereferenced
	 * without a null check, so it must be assigned before scanning starts.
	 */
	public static List<BluetoothDevice> deviceList;

	public YHService mService = null;

	public boolean isBind = false;

	public static boolean isSave = false;// 判断是否保存数据

	public static final int STATE_READY = 10;
	public static final int STATE_OFF = 10;
	/**
	 * mState starts at HRP_PROFILE_DISCONNECTED and is set back to it by the handler on disconnect
	 * and by the receiver when Bluetooth turns off.
	 */
	public static final int HRP_PROFILE_DISCONNECTED = 21;
	public static final int HRP_PROFILE_CONNECTED = 20;

	/** 当前连接的设备的状态 */
	public static int mState = HRP_PROFILE_DISCONNECTED;
	   
    public static boolean isBluetoothConnection = false;

    /** 总睡眠时间*/
	public static int sleepTotalTime = 0;    
	
	public static int getTime = 0;  
	
	/** 获取当日最新数据 */
	public static int step = 0; 
	
	public  static UserBase myUser=null;
	
	public static int Time=0;
	/**当前时间*/
	public static int currentTime=0;
	/**目标值的百分比*/
	public static int goaldData = 0;
	/**心跳值的*/
	public static int heartRate;
	/**目标值*/
	public static double goal = 0;
	
	/**没走1步,游标和线条走一步*/
	public static int cursorSteps=0;
	
	/**权限设置判断是否首次加载*/
	public static boolean isFirst=true;
	
	public static LinearLayout dataLayout;
	public static RelativeLayout homeProgressLayout;
	
	/**hide的布局*/
	public static RelativeLayout dataGoaldLayout;
	
	public static int saveDataTimes;
	
	/**绑定成功为true*/
	public static boolean bind = false;
	
	/**扫描超时后是否停止扫描*/
	public static boolean isTost = true;
	
	public static int isToday = 0;
	
	public static int stopRound = 0;
	
	/**提醒按钮的开关*/
	public static byte[] fatigueRemind;
	
	public static int time1 = 0;
	public static int time2 = 0;
	
	public static boolean startJB = false;
	
	public static boolean daygoal = false;
	
	public static boolean base = false;
	
	/**设置的目标步数*/
	public static String setDaygoal;
	
	/**判定是否第一次画圆*/
	public static boolean firstRound = true;
	
	public static int application_Hours;
	public static int application_Minutes;
	
	public static PedoMeter mPedoMeter;

    
    private float mDensity;
    
     
     public YHHandler mHandler;
     
     public static synchronized YHApplication getInstance() {  
         return mInstance;  
     }  
     
     public float getDensity(){
    	 return mDensity;
     }
     
     /**
      * Width in pixels of the default display, looked up on each call rather than cached like the
      * density.
      */
     public int getScreenWidth(){
    	 WindowManager windowManager = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			return display.getWidth();
     }
     
     @Override  
     public void onCreate() {
 		Log.v("HomePageActivity", "Application oncreated...!");
     	super.onCreate();  
         
         // The instance is published before anything else so the static accessor works as soon as
         // other components run.
         mInstance = this; 
         mPedoMeter = new PedoMeter();
         DisplayMetrics metrics = new DisplayMetrics();
         mDensity = getResources().getDisplayMetrics().density;
         deviceAddrass = SaveDataBase.getSaveDate(this,
 				"deviceAddrass","addrass");
         
         
 		// When nothing is stored under the user key, a default profile is used: height 175, weight
 		// 60, stride 65, sex "1", unit "0", all held as strings.
 		myUser =(UserBase) SystemData.getObjectValueByKey(SystemData.KEY_MY_USER_INFO);
 		if (myUser == null) {
			myUser = new UserBase();
			myUser.height = "175";
			myUser.weight = "60";
			myUser.strideLength = "65";
			myUser.sex = "1";
			myUser.unit = "0";
		}
     }  
 	
 	/** 时分转换为 hh:mm 格式*/
 	public static String timeConversion(int hour, int minth) {
 		// Each part starts as "0" and gets a single-digit value appended, so hour 7 and minute 5
 		// give "07:05", while 12 and 30 are used as they stand to give "12:30".
 		String hours = "0";
 		String minths = "0";
 		if(hour < 10){
 			hours = hours + hour;
 		}else{
 			hours = String.valueOf(hour);
 		}
 		
 		if(minth < 10){
 			minths = minths + minth;
 		}else{
 			minths = String.valueOf(minth);
 		}
 		
 		return hours+":"+minths;
 	}
 	
 	/** 添加动画进度条  */
 	public static void showLoadingProgress(){
 		// Shows the overlay, sets stopRound to 0 and disables the three buttons;
 		// closeLoadingProgress undoes each step and sets stopRound to 1.
 		if(homeProgressLayout != null && bt1!=null && bt2!=null && bt3!=null){
 			stopRound = 0;
 			homeProgressLayout.setVisibility(View.VISIBLE);
 			bt1.setClickable(false);
 			bt2.setClickable(false);
 			bt3.setClickable(false);
 		}
 	}
 	
 	/** 去除动画进度条 */
 	public static void closeLoadingProgress(){
 		if(homeProgressLayout != null && bt1!=null && bt2!=null && bt3!=null){
 			homeProgressLayout.setVisibility(View.INVISIBLE);
 			stopRound = 1;
 			bt1.setClickable(true);
 			bt2.setClickable(true);
 			bt3.setClickable(true);
 		}
 	}
}
