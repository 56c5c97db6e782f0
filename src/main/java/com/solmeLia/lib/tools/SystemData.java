/*
 * Stores app settings in the private SharedPreferences file named by DESCRIPTOR_USER: boolean
 * reminder and per-week alarm flags, and whole Serializable objects written as Base64 strings.
 * Each reminder's public save and get pair funnels into the private boolean helpers, so these
 * flags share one key space with stored objects. Missing boolean keys read as false; missing or
 * unreadable objects read as null.
 */
package com.solmeLia.lib.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SystemData {
	
	/**
	 * Week keys passed to saveClock and getClock; they share the file with the reminder keys.
	 */
	public static final String KEY_WEEK_ONE = "ONE";
	public static final String KEY_WEEK_TWO = "TWO";
	public static final String KEY_WEEK_THREE = "THREE";
	public static final String KEY_WEEK_FOUR = "FOUR";
	public static final String KEY_WEEK_FIVE = "FIVE";
	public static final String KEY_SPORT_TIME = "SPORT_TIME"; 
	public static final String DESCRIPTOR_USER = "DATA_TIME";
	private static String KEY_INCOMING_TELEGRAM = "incomingTelegram";
	private static String KEY_INCOMING_MESSAGE = "incomingMessage";
	private static String KEY_ELECTRICITY_ALARM = "electricityAlarm";
	public static String KEY_MY_USER_INFO = "user_info";
	  
	
	/**
     * 保存来电提醒信息
     * @param state true 表示提醒,false 表示不提醒
     */
    public static void saveIncomingTelegram(boolean state){
        saveData(DESCRIPTOR_USER,KEY_INCOMING_TELEGRAM,state);
    }
    
    /**
     * 保存信息提醒信息
     * @param state true 表示提醒,false 表示不提醒
     */
    public static void saveIncomingMessage(boolean state){
    	saveData(DESCRIPTOR_USER,KEY_INCOMING_MESSAGE,state);
    }
    
    /**
     * 保存电量不足提醒信息
     * @param state true 表示提醒,false 表示不提醒
     */
    public static void saveElectricityAlarm(boolean state){
    	saveData(DESCRIPTOR_USER,KEY_ELECTRICITY_ALARM,state);
    }
    
    /**
     * 保存闹钟状态
     * @param week 星期
     * @param b 开关
     */
    public static void saveClock(String week,boolean b)
    {
    	// Any string works as week, so a value equal to another key overwrites that setting.
    	saveData(DESCRIPTOR_USER,week,b);
    }
    
    public static boolean getClock(String week)
    {
    	return getBooleanByKey(DESCRIPTOR_USER,week);
    }
    
    /**
     * 获取来电提醒信息
     * @return  true 表示提醒,false 表示不提醒
     */
    public static boolean getIncomingTelegram(){
    	return getBooleanByKey(DESCRIPTOR_USER,KEY_INCOMING_TELEGRAM);
    }
    
    /**
     * 获取信息提醒信息
     * @return  true 表示提醒,false 表示不提醒
     */
    public static boolean getIncomingMessage(){
    	return getBooleanByKey(DESCRIPTOR_USER,KEY_INCOMING_MESSAGE);
    }
    
    /**
     * 获取电量不足提醒信息
     * @return  true 表示提醒,false 表示不提醒
     */
    public static boolean getElectricityAlarm(){
    	return getBooleanByKey(DESCRIPTOR_USER,KEY_ELECTRICITY_ALARM);
    }
    
    /**
     * 将对象序列化后以Base64保存到SharedPreferences
     */
    public static void saveData(String key,Object person){
    	 // The object file is always DESCRIPTOR_USER, whatever key is given.
    	 SharedPreferences  mSharedPreferences = YHApplication.getInstance().getSharedPreferences(DESCRIPTOR_USER, Context.MODE_PRIVATE);
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// An object that is not Serializable throws here; the catch prints the trace and
			// nothing is saved.
			oos.writeObject(person);
			String personBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, personBase64);
			// commit writes synchronously before returning.
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			}
		}

	/**
	 * 从SharedPreferences读取并反序列化对象
	 */
    public static Object getObjectValueByKey(String key){
    	SharedPreferences  mSharedPreferences = YHApplication.getInstance().getSharedPreferences(DESCRIPTOR_USER, Context.MODE_PRIVATE);
		Object person = null;
		try {
			String personBase64 = mSharedPreferences.getString(key, "");
			// An absent key reads back as the empty string, which is reported as null without
			// decoding.
			if (personBase64.equals("")) {
				return null;
			} else {
				byte[] base64Bytes = Base64.decode(personBase64, Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// A Base64 or deserialization failure, such as a changed class, lands in the catch
				// and leaves person null.
				person = ois.readObject();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return person;
    }
    
	/**
     * 保存布尔设置
     * @param descriptorName
     * @param key
     * @param stype
     */
    private static void saveData(String descriptorName,String key,Boolean stype){
        // Unlike the object methods, the file name here comes from the caller.
        SharedPreferences sp = YHApplication.getInstance().getSharedPreferences(descriptorName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, stype);
        editor.commit();
    }
    
    private static boolean getBooleanByKey(String descriptorName,String key){
        SharedPreferences sp = YHApplication.getInstance().getSharedPreferences(descriptorName, Context.MODE_PRIVATE);
        if(sp!=null){
            // An unset key defaults to false.
            return sp.getBoolean(key, false);
        }
        return false;
    }
    
    
}
