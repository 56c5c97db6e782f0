/*
 * Runs the app's reactions to numbered messages from the Bluetooth side, switching on msg.what to
 * update YHApplication's shared state, refresh views and show toasts. Most data cases copy the
 * bundle contents into final locals and post a Runnable to this same handler, so the view work
 * runs as a later message on the handler's thread. Views are reached through static layouts:
 * YHApplication.dataLayout for the home figures, and the two static layouts here for the goal and
 * user screens, which must be assigned before the matching messages arrive. Case 7 stores the step
 * goal that case 4 divides by.
 */
package com.solmeLia.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeLia.lib.bluetooth.TransmitData;
import com.xfsdk.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class YHHandler extends Handler {
    private Context context;
    private final static String TAG = "YHHandler";
    
    /**
     * Set from outside; case 8 looks up its edit fields and sex buttons here without a null check,
     * while case 7 skips mGoaldLinearLayout when it is null.
     */
    public static LinearLayout mUserInfoLinearLayout;
    public static LinearLayout mGoaldLinearLayout;

    public YHHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            /*设备断开连接后*/
            case 2: {   
            	// Disconnect: marks the link down, closes any loading overlay and drops the
            	// device, so a later scan result starts afresh.
            	Log.d(TAG, "mHandler.HRP_DISCONNECT_MSG");            
                YHApplication.mState = YHApplication.HRP_PROFILE_DISCONNECTED;
                YHApplication.closeLoadingProgress();
                
                YHApplication.mDevice=null;
            }

            break;
            	
            case 4:
            	Log.v(TAG, "mHandler.HRP_VALUE_MSG");
            	// Entries are strings: index 0 holds steps, 1 calories scaled by 100, 2 distance,
            	// and 3 a duration that is split by 60.
            	final ArrayList<String> homeDatas = msg.getData().getStringArrayList("HOME_TIMES");
            	post(new Runnable(){
					@Override
					public void run() {

						TextView stepText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView2);
						TextView caloriText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView4);
						TextView distanceText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView6);
						TextView timeText = (TextView) YHApplication.dataLayout.findViewById(R.id.textView8);
						
						// Only three entries are required, so with exactly three, get(3) throws
						// inside its try; the error is logged and the time view keeps its old
						// text.
						if(homeDatas != null && homeDatas.size()>=3){
							/** STEP--0 */
							try {
								if (homeDatas.get(0) != null) {
									stepText.setText(homeDatas.get(0));
								}
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}

							/** CALORIES--1 */
							try {
								if (homeDatas.get(1) != null) {
									// Divides by 100 and keeps at most one decimal, so "1234"
									// shows as "12.3" and "1200" as "12".
									DecimalFormat df = new DecimalFormat("#.#");
									caloriText.setText(String.valueOf(df
											.format(Float.valueOf(homeDatas
													.get(1)) / 100)));

								}
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}

							/** DISTANCE--2 */
							try {
								if (homeDatas.get(2) != null) {
									// Rounds the value to a whole number and divides by 100.0, so
									// "1234" shows as "12.34".
									distanceText.setText(String
											.valueOf(
													(Math.round(Float.valueOf(homeDatas.get(2))/1000.0f*1000) / 100.0))
													.trim());
								}
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}

							/** STEPTIME--3 */
							try {
								if (homeDatas.get(3) != null) {
									// Whole sixties and remainder, each padded when one digit long
									// (the int 0 joined to a string becomes "0"): "125" gives
									// "02:05".
									String n1 = String.valueOf(Integer.valueOf(homeDatas
											.get(3)) / 60);
									String n2 = String.valueOf(Integer.valueOf(homeDatas
											.get(3)) % 60);
									if (n1.length() == 1) {
										n1 = 0 + n1;
									}
									if (n2.length() == 1) {
										n2 = 0 + n2;
									}
									timeText.setText(n1 + ":" + n2);
								}
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
							
							// The step count is parsed here outside any try, so entry 0 must be
							// numeric for the goal update to run.
							int dex = Integer.valueOf(homeDatas.get(0));

							// A goal of 0 is replaced by 10000 before dividing; 2500 steps against
							// 10000 gives goaldData 25, a whole percent rounded down.
							if(TransmitData.setDataGoald == 0){
								TransmitData.setDataGoald = 10000;
							}
							YHApplication.goaldData = dex*100/TransmitData.setDataGoald;

							///****************目标值走一步*********************////
							if(dex > YHApplication.cursorSteps + 10){
								
								// cursorSteps only advances when the count exceeds it by more than
								// 10: from 100, a count of 111 moves it to 111, while 110 leaves
								// it at 100.
								YHApplication.cursorSteps = dex;
								if (YHApplication.goaldData != 0 && YHApplication.goaldData <= 100) {

									if(YHApplication.firstRound){
									}
								} 
							}
						}
					}
            	});
				
                break;
                 //搜索设备消息
            case 5: { 

                Bundle data = msg.getData();
                final BluetoothDevice device = (BluetoothDevice) data.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                // getInt returns 0 when the key is absent, and the posted code treats 0 as no
                // device found.
                final int foundDevice = data.getInt("NO_FOUND");

                
                // Every found-device message stops scanning and connects to that address at once,
                // before the list is updated; mService must already be set on the application.
                YHApplication.yhDevice = device.getAddress();
                YHApplication.getInstance().mService.mBleController.scan(false);

                // 连接设备
                YHApplication.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
                YHApplication.getInstance().mService.mBleController.connect(
                        YHApplication.mDevice, false);


                post(new Runnable() {
                    public void run() {
                        boolean deviceFound = false;

                        // Adds the device only if no listed device has the same address, so
                        // repeated scan results do not duplicate entries.
                        for (BluetoothDevice listDev : YHApplication.deviceList) {
                            if (listDev.getAddress().equals(device.getAddress())) {
                                deviceFound = true;
                                break;
                            }
                        }
                        if (!deviceFound) {
                            YHApplication.deviceList.add(device);
                        }
                        if (foundDevice == 0) {
                            Toast.makeText(YHApplication.getInstance(),context.getResources().getString(R.string.no_ble_devices), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } break;
            
            /*获取当日目标*/
            case 6: {
            	Bundle gb = msg.getData();
            	// Values from 101 to 199 close the overlay, values above 200 toast the date held
            	// in the shared PedoMeter, and 100 or less or exactly 200 change nothing.
            	final int goaldDatas =  gb.getInt("HOME_GOALD",0);
            	
            	post(new Runnable() {
					@Override
					public void run() {
						try{

							if(goaldDatas > 100 && goaldDatas < 200){
								YHApplication.closeLoadingProgress();

            				}else if(goaldDatas > 200){
            					Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)
				            			+ ":"	+ YHApplication.getInstance().mPedoMeter.year
				            			+ "." +  YHApplication.getInstance().mPedoMeter.month +"."
				            			+ context.getResources().getString(R.string.month)
				            			+ YHApplication.getInstance().mPedoMeter.day + context.getResources().getString(R.string.day), Toast.LENGTH_SHORT).show();
            				} 
            			}catch(Exception e){
            				Log.e(TAG, e.toString());
            			}
					}
            	});
            }
                break;
            case 7:{
            	final ArrayList<String> dataGoaldArray = msg.getData().getStringArrayList("SETTING_GOALD");
            	
            	post(new Runnable() {
					@Override
					public void run() {
						if(dataGoaldArray != null){
            				
            				if(dataGoaldArray.get(0) != null){
            					// The first entry becomes the step goal used by case 4's
            					// percentage, and it is echoed into the goal field when that
            					// layout is set.
            					TransmitData.setDataGoald =  Integer.valueOf(dataGoaldArray.get(0));
            					if(mGoaldLinearLayout != null){
            						EditText et = (EditText) mGoaldLinearLayout.findViewById(R.id.goald_textView);
            						et.setText(dataGoaldArray.get(0));
            					}
            				}
            			}
					}
            	});
            	break;
            }
            case 8:
            	final String[] dataUserInfoArray = msg.getData().getStringArray("GET_USER_INFO");
            	post(new Runnable(){
					@Override
					public void run() {
						
						// Needs at least six entries; the indices read are 0 sex, 1 age, 2 height,
						// 3 weight and 4 length.
						if(dataUserInfoArray != null && dataUserInfoArray.length>5){
							
							EditText he = (EditText)mUserInfoLinearLayout.findViewById(R.id.height_editText);
							EditText we = (EditText)mUserInfoLinearLayout.findViewById(R.id.weight_editText);
							EditText le = (EditText)mUserInfoLinearLayout.findViewById(R.id.length_editText);
							EditText ag = (EditText)mUserInfoLinearLayout.findViewById(R.id.age_editText);
							Button maleBt = (Button)mUserInfoLinearLayout.findViewById(R.id.setting_male_bt);
							Button femaleBt = (Button)mUserInfoLinearLayout.findViewById(R.id.setting_female_bt);
							
							try{
            					if(dataUserInfoArray[2] != null){
            						he.setText(dataUserInfoArray[2]);
            					}
            				}catch(Exception e){
            					Log.e(TAG, e.toString());
            				}
            				
            				try{
            					if(dataUserInfoArray[3] != null){
            						we.setText(dataUserInfoArray[3]);
            					}
            				}catch(Exception e){
            					Log.e(TAG, e.toString());
            				}
            				
            				try{
            					if(dataUserInfoArray[4] != null){
            						le.setText(dataUserInfoArray[4]);
            					}
            				}catch(Exception e){
            					Log.e(TAG, e.toString());
            				}
            				
            				try{
            					if(dataUserInfoArray[1] != null){
            						ag.setText(dataUserInfoArray[1]);
            					}
            				}catch(Exception e){
            					Log.e(TAG, e.toString());
            				}
            				
            				// Sex 0 gives the setting_male and female_pressed backgrounds; any
            				// other number gives male_pressed and setting_female.
            				if(Integer.valueOf(dataUserInfoArray[0])==0){
					        	maleBt.setBackgroundResource(R.drawable.setting_male);
					        	femaleBt.setBackgroundResource(R.drawable.female_pressed);
            				}else{
            					maleBt.setBackgroundResource(R.drawable.male_pressed);
				            	femaleBt.setBackgroundResource(R.drawable.setting_female);
            				}
						}else{
							return;
						}
					}
            	});
            	break;
            
            case 11:
            	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_nameSuccess), Toast.LENGTH_SHORT).show();
            	break;
            
            case 12:
            	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_stepSuccess), Toast.LENGTH_SHORT).show();
            	break;
            
            case 13:
            	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_remindSuccess), Toast.LENGTH_SHORT).show();
            	break;
            
            case 14:
            	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.set_clockSuccess), Toast.LENGTH_SHORT).show();
            	break;
            
            // These codes are consumed with no action, so they never reach the default branch.
            case 25:
            case 26:
            case 250:
            case 260:
            	break;
            
            case 27:
            	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.save_informationSuccess), Toast.LENGTH_SHORT).show();
                break;
            
            /*保存数据丢包*/
            case 31:
            	// Cases 31 and 32 both close the loading overlay; 31 also toasts a failure
            	// message.
            	YHApplication.closeLoadingProgress();
            	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().getResources().getString(R.string.TBFail), Toast.LENGTH_SHORT).show();
            	break;
            case 32:
            	YHApplication.closeLoadingProgress();
	        	break;
            default:
            	super.handleMessage(msg);
            	break;
        }
    }
   
   
    /**
     * Toasts the shared PedoMeter date as year-month-day followed by a string resource.
     */
    public void showTime() {
    	Toast.makeText(YHApplication.getInstance(), YHApplication.getInstance().
    							mPedoMeter.year + "-" + YHApplication.getInstance().
    							mPedoMeter.month + "-" + YHApplication.getInstance().
    							mPedoMeter.day + YHApplication.getInstance().getResources().getString(R.string.bluetooth_updateDataYC), Toast.LENGTH_SHORT).show();
    }
}
