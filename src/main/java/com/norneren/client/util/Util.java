/*
 * Static helpers for an Android client, covering device identity, connectivity, preferences,
 * external-storage media folders, gzip compression, media download and upload, JSON posting,
 * progress overlays, toasts, date formatting, contact reading and image-URL rewriting. Several
 * methods rely on shared static state. context must be set through setContext before the telephony
 * getters run. pd, dailogView and toast are each reused by the next show call. The screen fields
 * are only filled by setContextScreenVaules. A message's ex1 value holds either a remote URL or
 * "remoteUrl#localPath": dealWithMutilMedia writes that pair after a download succeeds, and getUrl
 * reads it. Network and file work runs on the calling thread.
 */
package com.norneren.client.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.model.TaskBean;
import cc.leme.jf.client.ui.ImagePagerActivity;

import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.home.bean.InfoBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.ui.LemiApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Util {

    /**
     * Intent action and extra keys used in broadcasts; senders and receivers must use the same
     * literal values, so changing a value breaks the pairing.
     */
    public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";

    public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";

    public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";

    protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";

    public static final String RESPONSE_METHOD = "method";

    public static final String RESPONSE_CONTENT = "content";

    public static final String RESPONSE_ERRCODE = "errcode";

    protected static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static final String EXTRA_MESSAGE = "message";

    public static final String KEY_NO_PREMT_IMEI = "KEY_NO_PREMT_IMEI";


    /**
     * Evaluated once when the class loads, so a storage change after startup is not reflected
     * here.
     */
    public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory() + "/mxlog";

    /**
     * Holds the context given to setContext. getPhoneNum, getIMEI and getIMSI dereference it
     * directly, so calling them before setContext throws NullPointerException. toast(String) only
     * checks that it is non-null and uses the application context instead.
     */
    private static Context context;

    /**
     * The single progress dialog shared by showProgress and hideProgress; showProgress cancels the
     * previous one before replacing it.
     */
    private static ProgressDialog pd;

    /**
     * The most recent overlay added by showProgressView; hideProgressView only sets it to GONE and
     * never removes it from the window.
     */
    private static View dailogView;

    /**
     * Reused by toast(Context, String), so rapid calls update one toast's text instead of queuing
     * several.
     */
    private static Toast toast;

    public static final String TAG = "PushDemoActivity";

    /**
     * The column order here defines the PHONES_*_INDEX constants below, so the array and the
     * constants must change together.
     */
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };

    /** 联系人显示名称 **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /** 电话号码 **/
    private static final int PHONES_NUMBER_INDEX = 1;

    /** 头像ID **/
    private static final int PHONES_PHOTO_ID_INDEX = 2;

    /** 联系人的ID **/
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    public static String logStringCache = "";

    private ArrayList<String> mContactsName = new ArrayList<String>();

    //设定字体图像灰化
    static float[] BT_SELECTED1 = new float[]{
        0.338f,0.339f,0.332f,0,0,
        0.338f,0.339f,0.332f,0,0,
        0.338f,0.339f,0.332f,0,0,
        0,0,0,1.0f,0
      };

    public static Context getContext() {
		return context;
	}

	/**
	 * Must run before the telephony getters, which read this field without a null check.
	 */
	public static void setContext(Context context) {
		Util.context = context;
	}
	/**
	 * getLine1Number returns null when the SIM or carrier does not expose the number; that case is
	 * normalized to "" so callers can concatenate without null checks.
	 */
	public static String getPhoneNum(){
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum=tm.getLine1Number();
		if(phoneNum==null){
			return "";
		}
		return phoneNum; 
	}
	
	/**
	 * Same null-to-empty normalization as getPhoneNum, applied to the device identifier.
	 */
	public static String getIMEI(){
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum=tm.getDeviceId();
		if(phoneNum==null){
			return "";
		}
		return phoneNum;
	}
	/**
	 * 获取手机的IMSI号
	 * @return
	 */
	public static String getIMSI(){
		// getSubscriberId yields null when no SIM is present; the caller receives "" instead.
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum=tm.getSubscriberId();   
		if(phoneNum==null){
			return "";
		}
		return phoneNum; 
	}
	
	/**
	 * 判断网络是否连接
	 * @param context
	 * @return
	 */
	   public static boolean isNetWorkAvailable(Context context) {
	       // Returns true only when an active network exists and reports connected; a network that
	       // is still connecting counts as unavailable.
	       boolean result = false;
	       ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	       if (manager != null) {
	           NetworkInfo info = manager.getActiveNetworkInfo(); //获取当前激活的网路连接
	           if (info != null && info.isConnected()) result = true;
	       }
	       return result;
	   }
	
	/**
	 * 显示Toast
	 * @param resId
	 */
	public static void toast(int resId) {
		// Builds the toast from the application context, so no activity reference is held;
		// LemiApp's instance must already exist, and like any Toast it needs a thread with a
		// Looper.
		Toast t = Toast.makeText(LemiApp.getInstance().getApplicationContext(), resId, Toast.LENGTH_SHORT);		
		t.show();
	}
	
	/**
	 * 显示Toast
	 * @param text
	 */
	public static void toast(String text) {
        // The static context serves only as a gate here: if setContext was never called, nothing
        // is shown even though the toast itself uses the application context.
        if (context != null && text != null) {
            Toast t = Toast.makeText(LemiApp.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
            t.show();
        }
	}
	
	/**
	 * 保存应用程序全局属性值
	 * @param key
	 * @param o
	 */
	public static void saveProperty(String key, Object o)
	{	
		// Picks the editor call from the runtime type of o. Types other than String, Long,
		// Boolean, Float and Integer (for example Double, or null) fall through every branch and
		// nothing is stored. Mode 0 is MODE_PRIVATE, and commit writes synchronously.
		SharedPreferences sp = LemiApp.getInstance().getApplicationContext().getSharedPreferences("com.norneren.client.globalproperty", 0);
		if(o instanceof String)
		{
			Editor editor = sp.edit();
			editor.putString(key, (String)o);
			editor.commit();
		}
		else if(o instanceof Long)
		{
			Editor editor = sp.edit();
			editor.putLong(key, (Long)o);
			editor.commit();
		}
		else if(o instanceof Boolean)
		{
			Editor editor = sp.edit();
			editor.putBoolean(key, (Boolean)o);
			editor.commit();
		}
		else if(o instanceof Float)
		{
			Editor editor = sp.edit();
			editor.putFloat(key, (Float)o);
			editor.commit();
		}
		else if(o instanceof Integer)
		{
			Editor editor = sp.edit();
			editor.putInt(key, (Integer)o);
			editor.commit();
		}
	}
	
	/**
	 * Reads only string values from the same preferences file that saveProperty writes; a key
	 * stored there as a Long or Boolean makes getString throw ClassCastException.
	 */
	public static String getProperty(String key, String def)
	{
		SharedPreferences sp = LemiApp.getInstance().getApplicationContext().getSharedPreferences("com.norneren.client.globalproperty", 0);
		return sp.getString(key, def);
	}
	
	/**
	 * 获取当前应用程序的本地目录 /jf-mixin
	 */
	public static File getHomeDir(){
		// Returns null when external storage is not mounted. The result of mkdir is ignored, so
		// the returned directory may not exist if creation failed.
		File dir = null;
        String status = Environment.getExternalStorageState();
        if(status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
            dir = new File(Environment.getExternalStorageDirectory(), "jf-mixin");
            if(!dir.exists()){
                dir.mkdir();
            }
        }
        return dir;
	}
	
	/**
	 * 获取当前应用程序的本地音频目录 /jf-mixin/audio
	 */
	public static File getAudioDir(){
		// Returns null whenever getHomeDir does; otherwise it returns home/audio, creating it
		// once. The picture, video and download variants below follow the same pattern.
		File home = getHomeDir();
		if (home != null){
			File dir = new File(home, "audio");
			if (!dir.exists())
				dir.mkdir();
			home = dir;
		}
		
		return home;
	}
	
	/**
	 * 获取当前应用程序的本地照片目录 /jf-mixin/picture
	 */
	public static File getPictureDir(){
		File home = getHomeDir();
		if (home != null){
			File dir = new File(home, "picture");
			if (!dir.exists())
				dir.mkdir();
			home = dir;
		}
		
		return home;
	}
	
	/**
	 * 获取当前应用程序的本地视频目录 /jf-mixin/video
	 */
	public static File getVideoDir(){
		File home = getHomeDir();
		if (home != null){
			File dir = new File(home, "video");
			if (!dir.exists())
				dir.mkdir();
			home = dir;
		}
		
		return home;
	}

    /**
     * 获取当前应用程序的下载目录 /jf-mixin/download
     */
    public static File getDownloadDir(){
        File home = getHomeDir();
        if (home != null){
            File dir = new File(home, "download");
            if (!dir.exists()) {
                dir.mkdir();
            }
            home = dir;
        }
        return home;
    }

    /**
     * 检查字符串是否为空...
     * @param str
     * @return boolean true - 空
     */
    public static boolean isBlank(String str){
        // Whitespace-only strings count as blank, because the trim happens before the length
        // check.
        return str == null || str.trim().length() == 0;
    }
    
    /**
     * 检查号码是否有效
     * @param mobile
     * @return
     */
    public static boolean checkMobile(String mobile){
    	// The whole string must be exactly 11 digits starting with 1. For example "13800000000"
    	// passes, while "+8613800000000" and "1380000000" fail. A null argument makes matcher
    	// throw NullPointerException.
    	Pattern p = Pattern.compile("^1\\d{10}$");
    	Matcher m = p.matcher(mobile);
    	
    	return m.matches();
    }
    
    /**
     * 发送短信
     * @param phonenumber
     * @param content
     */
    public static void sendMessage(Context context, String phonenumber, String content)
    {
    	// The empty-Intent broadcast serves as the sent callback and the delivery callback is
    	// null, so the caller cannot learn the outcome; the text goes out through a single
    	// sendTextMessage call.
    	SmsManager smsManager = SmsManager.getDefault();
    	PendingIntent pintent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);

    	smsManager.sendTextMessage(phonenumber,null,content,pintent,null);
    }
    
    /**
     * 获取订单号
     * @param mobile
     * @return
     */
    public static String getOrderId(String mobile){
		// Produces "mobile-epochMillis"; two calls with the same mobile in the same millisecond
		// give the same id.
		String orderId = mobile + "-" + System.currentTimeMillis();
		
		return orderId;
	}
    
    /**
     * 获取当前时间字符串表示形式
     * @return
     */
    public static String getNowStr(String patten){
		// Locale.CHINESE only matters for textual pattern letters such as month or weekday names;
		// purely numeric patterns format the same in any locale.
		SimpleDateFormat format = new SimpleDateFormat(patten, Locale.CHINESE);
		
		return format.format(new Date());
	}
    
    /**
	 * 调用拨打电话
	 * @param context
	 * @param mobile
	 */
	public static void call(Context context, String mobile){
		// Returns silently when CALL_PHONE is not granted; it neither requests the permission nor
		// tells the caller.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
		if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {                        //没有拨打电话权限
            return;
        }
		context.startActivity(intent);
	}
    
	/**
	 * 校验是否是数字
	 * @param value
	 * @param required
	 * @return
	 */
	public static boolean isNumber(String value, boolean required){
        // A blank value passes only when the field is optional (required false). Otherwise every
        // character must be an ASCII digit, so "007" passes and "-1" and "1.5" fail.
        boolean result = true;
        if(Util.isBlank(value)){
            return !required;
        }
        
        String rexp = "^[0-9]*$";
        Pattern pattern = Pattern.compile(rexp);
        Matcher matcher = pattern.matcher(value);
        
        result = matcher.matches();
        
		return result;
	}
    
	/**
	 * 设置空的list显示
	 */
	public static void setEmptyListItemVisible(Activity activity, String text){
		// The activity's layout must contain empty_list_item with an empty_text child. Blank text
		// leaves the view's visibility as it was; it does not hide the view.
		RelativeLayout empty = (RelativeLayout)activity.findViewById(R.id.empty_list_item);
		TextView t = (TextView)empty.findViewById(R.id.empty_text);
		if(!isBlank(text)){
			t.setText(text);
			empty.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Maps type codes 3, 4 and 5 to file extensions. Any other code returns null, and
     * compressFile's string concatenation then appends the literal "null" to the file name.
     */
    private static String getContentType(int type){
        String t = null;
        switch (type){
            case 3:
                t = ".jpg";
                break;
            case 4:
                t = ".3gp";
                break;
            case 5:
                t = ".avi";
                break;
            default:break;
        }
        return t;
    }

    /**
     * 将指定路径的文件压缩成gz
     * @param url 文件地址
     * @return 成功返回压缩后的文件地址，失败返回null。
     */
    public static String compressFile(String url, int type) {
        // Gzips the file at url into /jf-mixin/cache/ under a yyyyMMddHHmmss name, so two
        // compressions within one second target the same file. The uncompressed length serves as
        // the space requirement. The method returns null when storage is unmounted, space is
        // short, or an I/O error occurs.
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String parentDir = Environment.getExternalStorageDirectory().getPath() + "/jf-mixin/cache/";
            File file1 = new File(url);
            Long len = file1.length();
            if(getAvailableSpace() >= len){
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
                String fileName = df.format(new Date()) + getContentType(type);
                File file = new File(parentDir);
                if(!file.exists()){
                    file.mkdirs();
                }
                try {
                    FileInputStream is = new FileInputStream(new File(url));
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(parentDir + fileName)), 4 * 1024);
                    int hasRead = 0;
                    byte[] buff = new byte[4 * 1024];
                    GZIPOutputStream gzip = new GZIPOutputStream(bos);
                    while (-1 != (hasRead = is.read(buff))) {
                        gzip.write(buff, 0, hasRead);
                    }
                    bos.flush();
                    // Closing the GZIPOutputStream writes the gzip trailer and also closes bos
                    // beneath it; if bos were closed first, the trailer would never reach the
                    // file.
                    gzip.close();   //需要先把gzip关闭，不然会报错
                    bos.close();
                    is.close();

                    path = parentDir + fileName;
                } catch (FileNotFoundException e) {
                    LogUtil.d("mx", e);
                } catch (IOException e) {
                    LogUtil.d("mx", e);
                }
            }
        }

        return path;
    }

    /**
     * position is compared against each task's id, not used as a list index; only the first
     * matching task is removed.
     */
    public static void removeMMThread(ArrayList<TaskBean> list, int position){
        if(list != null){
            for(int i=0;i<list.size();i++){
                if(list.get(i).getTaskID() == position){
                    list.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * A mime of "audio" selects .3gp and "video" selects .avi; anything else, including null,
     * falls back to .jpg.
     */
    private static String getType(MessageInfo msg){
        String type = ".jpg";
        String temp = msg.getMime();
        if("audio".equals(temp)){
            type = ".3gp";
        }else if("video".equals(temp)){
            type = ".avi";
        }
        return type;
    }

    /**
     * Subfolder under the download root chosen by the same mime rules as getType.
     */
    private static String getPath(MessageInfo msg){
        String path = "picture/";
        String temp = msg.getMime();
        if("audio".equals(temp)){
            path = "audio/";
        }else if("video".equals(temp)){
            path = "video/";
        }
        return path;
    }

    /**
     * 处理多媒体(图片、视频、音频)文件,将下载结果保存到message中
     * @param listMsg
     * @param position
     * @return 多媒体文件的本地地址
     */
    public static String dealWithMutilMedia(Context context, ArrayList<MessageInfo> listMsg, int position) {
        // Resolves a message's media to a displayable path. For mtype "1", ex1 is either a bare
        // remote URL or "url#localPath". If the cached local file still exists, it is returned as
        // is. If it is missing, or the entry was never downloaded, the file is fetched, the list
        // entry is updated in place, and its database row is rewritten. A failed download falls
        // back to the remote URL. For other mtypes, ex1 must be a local path, and the method
        // returns null when that file is gone or storage is unmounted.
        String mediaPath = null;
        MessageInfo msg = listMsg.get(position);
        if("1".equals(msg.getMtype())){
            String parentDir = Environment.getExternalStorageDirectory().getPath() + "/jf-mixin/download/";
            DBManager db = new DBManager(context);
            String[] temp = msg.getEx1().split("#");
            if(temp.length == 2){   //曾经下载过,并且url没有变
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    mediaPath = temp[1];
                    boolean isExist = new File(mediaPath).exists();     //判断本地缓存文件是否存在
                    if(!isExist){
                        // When body equals mime, the server copy is treated as uncompressed;
                        // otherwise it is taken to be gzip and is decompressed while saving.
                        if(msg.getBody().equals(msg.getMime())){
                            mediaPath = downLoadNormalFile(parentDir + getPath(msg), getType(msg), temp[0]);
                        }else{
                            mediaPath = downLoadCompressFile(parentDir + getPath(msg), getType(msg), temp[0]);
                        }
                        if(mediaPath == null){  //没有下载成功
                            mediaPath = temp[0];
                        }else{  //下载成功后数据库更新
                            listMsg.get(position).setEx1(temp[0] + "#" + mediaPath);
                            db.modefyOneMessage(listMsg.get(position));
                        }
                    }
                }else{  //没有SDcard
                    mediaPath = temp[0];    //用服务器的地址
                }
            }else{  //没有下载过
                if(msg.getBody().equals(msg.getMime())){
                    mediaPath = downLoadNormalFile(parentDir + getPath(msg), getType(msg), temp[0]);
                }else{
                    mediaPath = downLoadCompressFile(parentDir + getPath(msg), getType(msg), temp[0]);
                }
                if(mediaPath == null){      //没有下载成功
                    mediaPath = temp[0];
                }else{      //下载成功后数据库更新
                    listMsg.get(position).setEx1(temp[0] + "#" + mediaPath);
                    db.modefyOneMessage(listMsg.get(position));
                }
            }
            // The database helper is opened only on this branch and closed here, once both
            // download paths are done.
            db.closeDB();
        }else{      //不用下载的
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mediaPath = msg.getEx1();
                boolean isExist = new File(mediaPath).exists();     //判断本地缓存文件是否存在
                if(!isExist){
                    mediaPath = null;
                    LogUtil.d("dealWithMutilMedia", "该多媒体文件丢失!");
                }
            }else{
                mediaPath =null;
                LogUtil.d("dealWithMutilMedia", "没有检测到内存卡!");
            }
        }
        return mediaPath;
    }

    /**
     * 下载压缩过的图片文件
     * @param url 文件网路地址
     * @return 成功返回本地文件地址，失败返回null。
     */
    private static String downLoadCompressFile(String path, String type, String url) {
        // Downloads a gzip stream and stores it decompressed. An unknown Content-Length (-1)
        // aborts with null. The space check divides by 0.68 to estimate the decompressed size; for
        // example, a 680,000-byte download needs at least 1,000,000 free bytes. The method returns
        // the new local path, or null on any failure.
        String str = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                URL fileUrl = new URL(url);
                HttpURLConnection urlcon = (HttpURLConnection)fileUrl.openConnection();
                int size = urlcon.getContentLength();
                if(size < 0){
                    return str;
                }
                if(getAvailableSpace() >= (size/0.68)){
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
                    String fileName = df.format(new Date()) + type;
                    File file = new File(path);
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(path + fileName)), 4 * 1024);
                    int hasRead = 0;
                    byte[] buff = new byte[4 * 1024];
                    InputStream is = urlcon.getInputStream();
                    GZIPInputStream gunzip = new GZIPInputStream(is);
                    while (-1 != (hasRead = gunzip.read(buff))) {
                        bos.write(buff, 0, hasRead);
                    }
                    bos.flush();
                    bos.close();
                    gunzip.close();
                    is.close();
                    str = path + fileName;
                }
            } catch (MalformedURLException e) {
                LogUtil.d("mx", e);
            } catch (IOException e) {
                LogUtil.d("mx", e);
            }
        }
        return str;
    }

    /**
     * 下载非压缩过的多媒体(音频、视频)文件
     * @param url 文件网路地址
     * @return 成功返回本地文件地址，失败返回null。
     */
    private static String downLoadNormalFile(String path,String type, String url) {
        // Same flow as downLoadCompressFile without decompression, so the required free space
        // equals the reported Content-Length exactly.
        String str = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                URL fileUrl = new URL(url);
                HttpURLConnection urlcon = (HttpURLConnection)fileUrl.openConnection();
                int size = urlcon.getContentLength();
                if(size < 0){
                    return str;
                }
                if(getAvailableSpace() >= size){
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
                    String fileName = df.format(new Date()) + type;
                    File file = new File(path);
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(path + fileName)), 4 * 1024);
                    int hasRead = 0;
                    byte[] buff = new byte[4 * 1024];
                    InputStream is = urlcon.getInputStream();
                    while (-1 != (hasRead = is.read(buff))) {
                        bos.write(buff, 0, hasRead);
                    }
                    bos.flush();
                    bos.close();
                    is.close();
                    str = path + fileName;
                }
            } catch (MalformedURLException e) {
                LogUtil.d("mx", e);
            } catch (IOException e) {
                LogUtil.d("mx", e);
            }
        }
        return str;
    }

    /**
     * 获取SD卡剩余空间
     * @return 剩余空间，单位：byte
     */
    private static Long getAvailableSpace(){
        // Multiplies in long arithmetic because the product can exceed int range; for example,
        // 4096-byte blocks times 1,000,000 available blocks gives 4,096,000,000 bytes.
        File path = Environment.getExternalStorageDirectory();
        StatFs statfs = new StatFs(path.getPath());
        //获取block的SIZE
        long blocSize = statfs.getBlockSize();
        //获取BLOCK数量
        long availaBlock = statfs.getAvailableBlocks();
        return (availaBlock * blocSize);
    }
	
	/**
	 * The type letter ("t", "m" or "c", case-insensitive) picks the upload endpoint. Only "t"
	 * forwards tid; the other two send tid 0. Any other letter leaves serviceUrl empty but still
	 * attempts the post. The method returns "" for blank arguments, a missing file or any
	 * exception, and otherwise returns whatever SocketHttpRequester.post returns.
	 */
	public static String uploadFile(String path, String type, String cid, String tid){
		Log.d("lemi", String.format("%s,%s", path, type));
		
		String url = "";
		if(Util.isBlank(path) || Util.isBlank(type)){
			Log.d("lemi", "path null or type null");
			
			return url;
		}
		
		File f=new File(path);
		if(!f.exists()){
			LogUtil.d("upload", path + " not found");
		}else {
			String serviceUrl = "";
			if(type.equalsIgnoreCase("t")){
				// cid and tid are concatenated into the query string without URL-encoding, so they
				// must already be query-safe.
				serviceUrl = "http://www.service.example/app/servlet/FileUpload?mtype=t&cid=" + cid + "&tid=" + tid;
			}else if(type.equalsIgnoreCase("m")){
				serviceUrl = "http://www.service.example/app/servlet/FileUpload?mtype=m&cid=" + cid + "&tid=0";
			}else if(type.equalsIgnoreCase("c")){
				serviceUrl = "http://www.service.example/app/servlet/FileUpload?mtype=c&cid=" + cid + "&tid=0";
			}
			
			url = "";
			LogUtil.d("upload", "upload start");
			try {
				FormFile formfile = new FormFile(f.getName(), f, "image", "application/octet-stream");
				
				SocketHttpRequester sh = new SocketHttpRequester();
				url = sh.post(serviceUrl, formfile);
				LogUtil.d("upload", "upload success,url=" + url);
			} catch (Exception e) {
				LogUtil.d("upload", "upload error");
				LogUtil.d("mx", e);
			}
			LogUtil.d("upload", "upload end");
		}
		
		return url;
	}
	
	/******************加载存储在手机上的头像*************************/
	public static void showNetImage(ImageView imageView, String id,LemiApp lemiApp){
    	

		// Loads PHOTO_PATH/id.jpg at full resolution on the calling thread, and falls back to the
		// placeholder resource when the file is absent.
		String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
		File file = new File(filename);
		if (!file.exists()){
			imageView.setImageResource(R.drawable.ic_locate_photo);
		}else{
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				imageView.setImageBitmap(bitmap);
				inputStream.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}	
		}
    }	
	/**
	 * An empty id becomes "1" before the lookup. The state "online" shows the image normally and
	 * "offline" shows it grayscaled; any other state sets no image at all. mutate() keeps a color
	 * filter from spreading to other views that share the same drawable's state.
	 */
	public static void showNetImage(Context mycontext ,ImageView  imageView, String id,LemiApp lemiApp,String state) {
		if (id.equals("")) {
			id=id+"1";
		}
		    String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
	        File file = new File(filename);
	        if (!file.exists()) {
	        	if (state.equals("online")) {
	        	   Drawable myImage = mycontext.getResources().getDrawable(R.drawable.ic_locate_photo);
	   			   myImage.mutate();
	   			   myImage.clearColorFilter();
	   	           imageView.setImageDrawable(myImage);
	        	} else if(state.equals("offline")) {
	        		Drawable myImage = mycontext.getResources().getDrawable(R.drawable.ic_locate_photo);
		   			myImage.mutate();
		   			myImage.clearColorFilter();
		   	        imageView.setImageDrawable(myImage);
		   	         // Applies BT_SELECTED1 as a color matrix: each of R, G and B becomes about
		   	         // 0.338R + 0.339G + 0.332B, and alpha is unchanged. Pure red (255,0,0)
		   	         // therefore renders near (86,86,86).
		   	         imageView.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED1));
		   	        
	        	}
	        } else {
	            InputStream inputStream;
	            try {

	                inputStream = new FileInputStream(file);

					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                BitmapDrawable	draw = new BitmapDrawable(bitmap);
	    			if (state.equals("online")) {
	    				draw.mutate();
	        			draw.clearColorFilter(); 
	       	            imageView.setImageDrawable(draw);
	        		   
	        	  } else if(state.equals("offline")) {
	        		
	        		  draw.mutate();
	        		  draw.clearColorFilter();
	        		  imageView.setImageDrawable(draw);
	        		  imageView.getDrawable().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED1));
	        		  
	        	  }
	    			
	                inputStream.close();

	            } catch (Exception e) {
					LogUtil.d("mx", e);
	            }
	        }
	    }

    /**
     * Downloads and decodes on the calling thread. With isScale false, the bitmap is scaled to the
     * view's current size; that size is 0 before layout, in which case the bitmap is not scaled.
     * With isScale true, it is "scaled" to its own dimensions, which keeps it unchanged.
     */
    public static void showNetImage(String url, ImageView imageView, boolean isScale) {
        if (!isBlank(url)) {
            try {
                Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
                if (bmp != null) {
                    int width = imageView.getWidth();
                    int height = imageView.getHeight();
                    if (isScale) {
                        width = bmp.getWidth();
                        height = bmp.getHeight();
                    }
                    if (width != 0 && height != 0)
                        bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                    if (bmp != null)
                        imageView.setImageBitmap(bmp);
                }
            } catch (MalformedURLException e) {
                LogUtil.d("mx", e);
            } catch (IOException e) {
                LogUtil.d("mx", e);
            }
        }
    }

    /**
     * POSTs req.toString() as UTF-8 with 10-second connect and read timeouts. The method returns
     * "" when offline or when any exception occurs (logged, not rethrown despite the throws
     * clause). The Connection: close header and the finally-block shutdown ensure no pooled
     * connection outlives the call.
     */
    public static String sendRequestToServer(Context context, JsonRequest req) throws Exception{
        String resp = "";
        if (!isNetWorkAvailable(context)) {
            LogUtil.d("sendRequestToServer", "sendRequestToServer fail,disconnect..");
            return resp;
        }
        {
            LogUtil.d("mx", "send request," + req.toString());
        }
        DefaultHttpClient httpClient = null;
        try{
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            httpClient = new DefaultHttpClient(httpParams);
            StringEntity se = new StringEntity(req.toString(), "utf-8");
            HttpPost request = new HttpPost("http://www.service.example/jsonclient");
            request.setHeader("Connection", "close");
            request.setEntity(se);
            HttpResponse httpResponse = httpClient.execute(request);
            resp = EntityUtils.toString(httpResponse.getEntity());
            LogUtil.d("msg", "resp is"+resp.toString());

        }catch(Exception e){
            LogUtil.d("lemi", "send request to server", e);
        }finally{
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return resp;
    }

    /**
     * Climbs to the top-level parent activity so the dialog attaches to a window that owns a
     * token. A null message gets a default text. cancel only controls dismissal on outside touch;
     * the back key is unaffected.
     */
    public static void showProgress(Activity activity, String message, boolean cancel) {        
		while(activity.getParent() != null){
			activity = activity.getParent();
		}
		
		hideProgress();
		pd = new ProgressDialog(activity);
		if(message == null){
			message = "正在努力为您加载，请稍候~";
		}
		pd.setMessage(message);
        pd.setCanceledOnTouchOutside(cancel);
		pd.show();
	}
	
	/**
	 * cancel() fires any cancel listener; the dialog object stays referenced in pd.
	 */
	public static void hideProgress() {
		if (pd != null && pd.isShowing()) {
			pd.cancel();
		}		
	}
	
	/**
	 * Every call inflates and adds another full-screen overlay to the top-level window. Only the
	 * newest one is stored in dailogView, so hideProgressView affects only that one. Blank
	 * messages keep the layout's default text.
	 */
	public static void showProgressView(Activity activity, String message) {
		while(activity.getParent() != null){
			activity = activity.getParent();
		}
		
		Window window = activity.getWindow();
		dailogView = window.getLayoutInflater().inflate(R.layout.common_loading2,null);
		LayoutParams params = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.addContentView(dailogView, params);
		TextView textView = (TextView) dailogView.findViewById(R.id.pb_loading_message);
		if(message != null && !message.trim().isEmpty()){
			textView.setText(message);
		}		
	}
	
	public static void hideProgressView() {
		if (dailogView != null && dailogView.getVisibility() == View.VISIBLE) {
			dailogView.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Reads the whole file into an array sized from file.length() with a single read; anything
	 * short of a full read yields null rather than partial data.
	 */
	private static byte[] getFileBytes(File file) {    
        BufferedInputStream bis = null;    
          
        try {    
            bis = new BufferedInputStream(new FileInputStream(file));    
            int bytes = (int)file.length();    
            byte[] buffer = new byte[bytes];
            int readBytes = bis.read(buffer);
            if(readBytes != buffer.length){
            	throw new IOException("Entire file not read");
            }
            return buffer;
        } catch (Exception e) {    
			LogUtil.d("mx", e);
			return null;
        }finally{    
            if(bis != null){    
                try {    
                    bis.close();    
                } catch (IOException e) {
        			LogUtil.d("mx", e);
                }    
            }    
        }    
    } 
	
	
	/**
	 * Writes a quality-100 JPEG; the parent directory must already exist, and I/O errors propagate
	 * to the caller.
	 */
	public static void saveFile(Bitmap bm,String   fileName) throws IOException {
		LogUtil.d("saveFile", "save photoimage,fileName=" + fileName);
			  File file=new File(fileName);
			  BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
			  bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			  bos.flush();
			  bos.close();
		
		LogUtil.d("saveFile", "saveFile,fileName=" + fileName);
	}
	
	/**
	 * For "user@host/res" this returns "user"; a string without "@" comes back unchanged, and null
	 * maps to null.
	 */
	public static String getIdByJid(String jid){
		if(jid == null)
			return null;
		if(jid.contains("@"))
			return jid.substring(0,jid.indexOf("@"));
		return jid;
	}
	/**
	 * For "user@host/res" this returns "user@host", dropping everything from the first "/".
	 */
	public static String getUserByJid(String jid){
		if(jid == null)
			return null;
		if(jid.contains("/"))
			return jid.substring(0,jid.indexOf("/"));
		return jid;
	}
		
	/**
	 * Requires at least three characters, all ASCII digits: "12" fails and "123" passes. This rule
	 * differs from isNumber(String, boolean).
	 */
	public static boolean isNumber(String str){
		if (str == null || str.length() < 3)
			return false;
		String source="0123456789";
		for(int i = 0; i < str.length(); i++){
			if(source.indexOf(str.charAt(i)) < 0){
				return false;
			}
		}
		return true; 
	}
	
	/**
	 * Each ":-face" token is taken as 8 characters, and the 6 after ":-" become a drawable field
	 * name found by reflection. For example, "hi:-face01" matches at 2, looks up
	 * R.drawable.face01, and spans characters 2 to 10 with that image. Unknown names are logged
	 * and stay as text. A token with fewer than two characters after it ends the scan. After each
	 * match, the loop's start++ resumes the search one character later.
	 */
	public static SpannableString txt2Img(Context context, String content){
		 SpannableString ss = new SpannableString(content);  
		 for(int start = 0; 0 <= content.indexOf(":-face", start);start++){
			 start = content.indexOf(":-face", start);
			 int end = start + 8;
			 if (end > content.length()){
				 break;
			 }
			 String phrase = content.substring(start + 2, end);
			 try {
				 Field f = R.drawable.class.getDeclaredField(phrase);
				 int i = f.getInt(R.drawable.class);
				 Drawable drawable = context.getResources().getDrawable(i);
				 if (drawable != null) {
					 drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					 ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE); 
					 ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 }
			 } catch (SecurityException e) {
				 LogUtil.d("mx", e);
			 } catch (NoSuchFieldException e) {
				 LogUtil.d("mx", e);
			 } catch (IllegalArgumentException e) {
				 LogUtil.d("mx", e);
			 } catch (IllegalAccessException e) {
				 LogUtil.d("mx", e);
			 }
		 }
			 
		 return ss;	 
	}
	
	public static String getCurrentTime(String pattern){
		Date sentDate = new Date();		
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINESE);
		
		return sdf.format(sentDate);
	}
	
	/**
	 * Appends six independent digits from SecureRandom as characters, so leading zeros survive
	 * (for example "042917").
	 */
	public static String getAuthCode(){
		StringBuilder string = new StringBuilder();
	    SecureRandom random = new SecureRandom();

	    for (int i = 0; i < 6; i++) {
	        string.append(random.nextInt(10));
	    }
	    
	    return string.toString();
	}
	
	/**
	 * Returns the integer text of the first State element, stopping at its end tag. The result is
	 * 0 when no State element exists or parsing fails. Non-numeric or empty State text makes
	 * parseInt throw NumberFormatException to the caller.
	 */
	public static int getStateFromNetInterface(InputStream inputStream){

	    XmlPullParser xmlPull = Xml.newPullParser();
	    int state = 0;
	    try {
	    	int eventType;
	    	if(xmlPull != null){
	    		xmlPull.setInput(inputStream, "utf-8");

	            eventType = xmlPull.getEventType();

	            while (eventType != XmlPullParser.END_DOCUMENT){

	                switch (eventType){

	                case XmlPullParser.START_DOCUMENT:						

	                      break;

	                case XmlPullParser.START_TAG:

	                        if (xmlPull.getName().equals("State")){

	                        	// Advances from the start tag to its text event so that getText
	                        	// returns the element's content.
	                        	xmlPull.next();
	                        	state = Integer.parseInt(xmlPull.getText());
	                            break;
	                        }

	                     break;

	                case XmlPullParser.END_TAG:

	                        if (xmlPull.getName().equals("State")){
	                            
		                    	return state;
	                        }
						
						break;

	              }

	              eventType = xmlPull.next();

	            }
	      }

	    } catch (XmlPullParserException e) {
			LogUtil.d("mx", e);
	    } catch (IOException e) {
			LogUtil.d("mx", e);
	    }
	    
	    return state;
	}
	
	/**
	 * Plain GET with the client's default timeouts; returns null on protocol or I/O errors,
	 * otherwise the entity body as a string.
	 */
	public static String getStringFromNetInterface(String url){
		URI uri = URI.create(url);
		HttpGet httpGet = new HttpGet(uri);
		String response = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			
			response = EntityUtils.toString(httpResponse.getEntity());
			
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			LogUtil.d("mx", e);
		} catch (IOException e) {
			LogUtil.d("mx", e);
		}
		
		return response;
	}
	
	public static String getUrl(String oldUrl){
		String[] temp = oldUrl.split("#");
        if(temp.length == 2){
            oldUrl = "file://" + temp[1];
        }else if(!oldUrl.startsWith("http")){
            oldUrl = "file://" + oldUrl;
        }
        return oldUrl;
	}
	
	/**
	 * A fixed name, so each update download overwrites the previous file.
	 */
	public static String getTempFileName(){
		return LemiApp.getInstance().getPHOTO_PATH() + "/lemiupdate.apk";
	}
	
	/**
	 * Returns null when the photo file is absent or decoding throws; BitmapFactory's own null
	 * result for unreadable data also passes through.
	 */
	public static Bitmap getChildPhotoImage(String id,LemiApp lemiApp){		
        Bitmap bitmap = null;
		String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
		File file = new File(filename);
		if (file.exists()){
			InputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				
				Bitmap decoded = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				bitmap = decoded;
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}	
		}
		
		return bitmap;
	}
	/** 
     * 将时间字符串转换为星期几
     *  
     * @param dateStr 
     * @param formatStr 
     * @return 
     */
    public static String strToWeekday(String dateStr,String formatStr) {
    	// Strings shorter than 12 characters are rejected before parsing. DAY_OF_WEEK runs from 1
    	// (Sunday) to 7, so subtracting 1 indexes weekDaysName from Sunday at 0. A parse failure
    	// returns "".
    	if(dateStr == null || dateStr.length() < 12){
    		return "";
    	}
    	
    	DateFormat dd = new SimpleDateFormat(formatStr);
    	Date date = null;
		try {
			date = dd.parse(dateStr);
		} catch (ParseException e) {
			LogUtil.d("strtodate", e);
			return "";
		}  
		
		String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" }; 
		String[] weekDaysCode = { "0", "1", "2", "3", "4", "5", "6" }; 
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(date);  
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1; 
		
		return weekDaysName[intWeek];
    }
    
    /** 
     * 获取Manifest中application meta-data 对应key的值
     * @param context 上下文环境 
     * @param metaKey 键值
     * @return 
     */  
    public static String getMetaValue(Context context, String metaKey) {  
        // Returns null for null arguments, for a missing meta-data block or key, and for a
        // package-lookup failure. Bundle.getString also returns null when the value stored under
        // the key is not a String.
        Bundle metaData = null;  
        String apiKey = null;  
        if (context == null || metaKey == null) {  
            return null;  
        }  

        try {  
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(  
                    context.getPackageName(), PackageManager.GET_META_DATA);  
            if (null != ai) {  
                metaData = ai.metaData;  
            }  
            if (null != metaData) {  
                apiKey = metaData.getString(metaKey);  
            }  
        } catch (NameNotFoundException e) {  

        }  
  
        return apiKey;  
    } 
	
    /**
     * Stored in the default preferences file, separate from saveProperty's file; only "ok"
     * (case-insensitive) counts as bound, and a missing key counts as unbound.
     */
    public static boolean hasBind(Context context) {
        String flag = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
        return "ok".equalsIgnoreCase(flag) ;
    }

    /**
     * Writes "ok" or "not" rather than a boolean, matching the string comparison in hasBind.
     */
    public static void setBind(Context context , boolean flag) {
            String flagStr = "not";
            if (flag) {
            	flagStr = "ok";
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        	Editor editor = sp.edit();
            editor.putString("bind_flag", flagStr);
            editor.commit();

    }

    /**
     * Splits on every comma and keeps empty pieces and surrounding spaces: "a,,b" gives [a, "", b]
     * and "a," gives [a, ""]. Null or empty input returns null, not an empty list.
     */
    public static List<String> getTagsList(String originalText) {

        if (originalText == null || originalText.equals("")) {
            return null;
        }
        List<String> tags = new ArrayList<String>();
        int indexOfComma = originalText.indexOf(',');
        String tag;
        while (indexOfComma != -1) {
            tag = originalText.substring(0, indexOfComma);
            tags.add(tag);

            originalText = originalText.substring(indexOfComma + 1);
            indexOfComma = originalText.indexOf(',');
        }

        tags.add(originalText);
        return tags;
    }

    public static String getLogText(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("log_text", "");
    }

    public static void setLogText(Context context , String text) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        editor.putString("log_text", text);
        editor.commit();

    }

    /**
     * An empty format defaults to "yyyy-MM-dd HH:mm". The result is true only when time parses and
     * lies before the current instant; empty or unparseable times give false.
     */
    public static boolean isPast(String time, String formatStr) {

        boolean flag = false;

        try {
            if(TextUtils.isEmpty(formatStr)) {
                formatStr = "yyyy-MM-dd HH:mm";
            }
            if(TextUtils.isEmpty(time)) {
                flag = false;
            } else {
                DateFormat dd = new SimpleDateFormat(formatStr);
                if(dd.parse(time).getTime() < new Date().getTime()){
                    flag = true;
                } else {
                    flag = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * Detects the pattern by shape only: digit counts and separators, not value ranges. Each regex
     * must match the whole string, so the checks are mutually exclusive and their order does not
     * matter. For example, "12:30" gives "HH:mm", while unrecognized input gives "".
     */
    public static String getDateFormat(String time) {
        String dateFormat = "";
        if (!TextUtils.isEmpty(time)) {
            if (time.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
                dateFormat = "yyyy-MM-dd HH:mm:ss";
            } else if (time.matches("[0-9]{4}/[0-9]{2}/[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
                dateFormat = "yyyy/MM/dd HH:mm:ss";
            } else if (time.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
                dateFormat = "yyyy-MM-dd";
            } else if (time.matches("[0-9]{4}/[0-9]{2}/[0-9]{2}")) {
                dateFormat = "yyyy/MM/dd";
            } else if (time.matches("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}")) {
                dateFormat = "yyyy-MM-dd HH:mm";
            }else if (time.matches("[0-9]{2}-[0-9]{2}")) {
                dateFormat = "MM-dd";
            }else if (time.matches("[0-9]{2}/[0-9]{2}")) {
                dateFormat = "MM/dd";
            }else if (time.matches("[0-9]{4}/[0-9]{2}/[0-9]{2} [0-9]{2}:[0-9]{2}")) {
                dateFormat = "yyyy/MM/dd HH:mm";
            } else if (time.matches("[0-9]{2}:[0-9]{2}")) {
                dateFormat = "HH:mm";
            }else if (time.matches("[0-9]{2}:[0-9]{2}:[0-9]{2}")) {
                dateFormat = "HH:mm:ss";
            }else if (time.matches("[0-9]{4}-[0-9]{2}")) {
                dateFormat = "yyyy-MM";
            }else if (time.matches("[0-9]{4}/[0-9]{2}")) {
                dateFormat = "yyyy/MM";
            }
        }
        return dateFormat;
    }

	@SuppressLint("SimpleDateFormat")
	public static String strToDate(int showFormat, String dateStr,String formatStr) {
		if(TextUtils.isEmpty(dateStr)){
			return "";
		}
		if(dateStr.length() >= 15){
			DateFormat dd = new SimpleDateFormat(formatStr);
			String result = "";
			try {
				long time = dd.parse(dateStr).getTime();
				SimpleDateFormat sdf   =   new SimpleDateFormat("yyyy-MM-dd");//定义格式，不显示时分秒     
				Date today   =   new Date(System.currentTimeMillis());              //获取今天的日期     
				Date otherDay   =   new Date(time);                          //把要比较的时间转成date类型     
				String[] toDayString = sdf.format(today).split("-");              //把今天的日期字符转成字符串数组  ,用"-"切开。
				String[] otherDayString = sdf.format(otherDay).split("-");      //把要比较的字符转成字符串数组    
				if(toDayString[0].equals(otherDayString[0]) && toDayString[1].equals(otherDayString[1] )){  //同年同月 
					int temp = Integer.parseInt(toDayString[2]) - Integer.parseInt(otherDayString[2]);  //天的时间差
	                switch(temp){
	                   case 0:    //今天  
	                	   if (showFormat==0) {
	                		result = showTodayTime(time);
						  } else {
							  result = "今天";
						  }      
	                  break;
	                  case 1:
	                	  if (showFormat==0) {
	                		 result = "昨天 "+ showTodayTime(time);
						  } else {
							  result = "昨天";
						  }    
	                   break;
	                  case 2: 
	                	  if (showFormat==0) {
	                		  result = "前天 "+showTodayTime(time);
	                		  
						  } else {
							  result = "前天";
						  }
	                  break;
	                  default:                  //同月多天以前
	                	  result = getTime(time,showFormat);
	                  break;
	                }    
	           } else {       //不同年或不同月
	        	   result = getTime(time,showFormat);
	           }
			} catch (ParseException e) {
				LogUtil.d("strtodate", e);
			}  
			return result;
		}
		return dateStr;
	}
	
	/**
	 * Differences use whole minutes (integer division). More than 5 minutes gives a period-of-day
	 * prefix plus getHourAndMin; 2 to 5 minutes gives "N分钟前"; anything smaller, including future
	 * times, gives "刚刚". For example, 150,000 ms gives 2, hence "2分钟前", and 119,999 ms gives 1,
	 * hence "刚刚".
	 */
	public static String showTodayTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		long currTime = System.currentTimeMillis();
		long diffTime = (currTime-time);		
		String result = null;
		if (diffTime/(60*1000)>5) {
			if (hours < 6) {
				result = "凌晨" + getHourAndMin(time);
			} else if (hours < 12) {
				result = "早上" + getHourAndMin(time);
			} else if (hours < 18) {
				result = "下午" + getHourAndMin(time);
			} else if (hours < 24) {
				result = "晚上" + getHourAndMin(time);
			}
		} else if (diffTime/(60*1000)>1) {
			result = (diffTime/(60*1000))+"分钟前";
		} else{
			result = "刚刚";
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getBeforeTime(String dateStr,String formatStr) {
		DateFormat dd = new SimpleDateFormat(formatStr);
		Date date = null;
		try {
			date = dd.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		long time = date.getTime();
		
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        long currTime = System.currentTimeMillis();
        long diffTime = (currTime-time);
        
        if (diffTime/(60*60*1000)>24) {
        	return "TimeOut";
		}        
        String result;        
        if (diffTime/(60*1000)>60) {/////////多于60分钟的显示小时
			result = (diffTime/(60*60*1000))+"小时";
		} else if(diffTime/(60*1000)>1 && diffTime/(60*1000)<=60){
			result = (diffTime/(60*1000))+"分钟";
		} else{
			result = "刚刚";
		}
        return result;
	}
	 
	/**
	 * "hh" is the 12-hour clock, so 13:05 formats as "01:05"; showTodayTime's prefix supplies the
	 * period of day.
	 */
	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("hh:mm");
		return format.format(new Date(time));
	}
	
	/**
	 * showFormat 0 gives "MM-dd HH:mm"; 1 gives unpadded month, "月", day and two trailing spaces;
	 * any other value gives zero-padded "MM.dd", for example month 3, day 7 as "03.07".
	 */
	public static String getTime(long time,int showFormat) {
		String temp = "";
		if (showFormat==0) {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			temp = format.format(new Date(time));
		  } else if(showFormat==1){
			  Calendar calendar = Calendar.getInstance();
			  calendar.setTime(new Date(time));
			  int day = calendar.get(Calendar.DAY_OF_MONTH);
			  int month = calendar.get(Calendar.MONTH)+1;
			  temp = month+"月"+day+"  ";
		  } else {
			  Calendar calendar = Calendar.getInstance();
			  calendar.setTime(new Date(time));
			  int day = calendar.get(Calendar.DAY_OF_MONTH);
			  int month = calendar.get(Calendar.MONTH)+1;
			  temp = String.format("%1$02d.%2$02d", month ,day);
		  }
		return temp;
	}
	
	/**
	 * Applies only to all-digit strings. Values of 10000 and above become whole ten-thousands plus
	 * "万多", so "25300" becomes "2万多"; smaller values are re-rendered without leading zeros.
	 * Non-digit strings are returned as they are, and digit strings beyond int range throw
	 * NumberFormatException.
	 */
	public static String formatCount(String count) {
		String newCount = count;
		if (newCount!=null  && !"".equals(newCount.trim())) {
			if (newCount.matches("^[0-9]*$")) {
				int c = Integer.valueOf(newCount);
				if (c/10000>0) {
					newCount = c/10000 +"万多";
				} else {
					newCount = c+"";
				}
			}
		}
		return newCount;
	}
	
	/**
	 * Stay 0 until setContextScreenVaules runs; setImageViewWight does nothing while screenWidth
	 * is 0.
	 */
	public static int screenWidth = 0;
	public static int screenHight = 0;
	public static int screenDip = 0;
	public static void setContextScreenVaules(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenDip = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
	}
	//imageview宽度占屏幕比  widthpercent:与高度比  高度取宽度的widthpercent分之一
	public static void setImageViewWight(ImageView imageView , int columns , float widthpercent) {
		if (screenWidth > 0) {
			
			int newheight = (int) ((screenWidth/columns -(columns+1)*10)/widthpercent);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, newheight);
			imageView.setLayoutParams(params);
		}
	}
	
	/**
	 * Returns "" for a null map, a missing key or a null value, so callers never receive null.
	 */
	public static String getMapValue(Map<String, String> itemDataMap , String key) {
		if (itemDataMap !=null && itemDataMap.containsKey(key) && itemDataMap.get(key) != null) {
			return itemDataMap.get(key);
		}
		return "";
	}
	
	public static String getCurrentTime() {
		Date now = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(now);
	}
	
	/**
	 * Measures with UNSPECIFIED specs, which gives the view's desired height ignoring any parent
	 * limit and triggers a measure pass; views sized with match_parent may report a different
	 * value after real layout.
	 */
	public static int getHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height =view.getMeasuredHeight();
		
		return height;
	}
	public static int getWidth(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int width =view.getMeasuredWidth();
		
		return width;
	}
	
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px with the same rounding: 5px at density 1.5 gives 3.33 + 0.5, which
     * truncates to 3.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    
    /** 
     * 方法描述：getScreenHeight方法, 获取手机屏幕的高度 
     * @param activity
     * @return int
     */
    public static int getScreenHeight(Activity activity) {
        // Reports the pixel height of the default display in the current orientation, so rotating
        // swaps this with getScreenWidth.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        return height;
    }

    /** 
     * 方法描述：getScreenWidth方法, 获取手机屏幕的宽度
     * @param activity
     * @return int
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        return width;
    }
    /** 
     * 方法描述：hideSoftInputView方法, 隐藏键盘
     * @param context
     * @return void
     */
    public static void hideSoftInputView(Activity context){
    	// Hiding needs the focused view's window token; with no focused view, the call does
    	// nothing.
    	InputMethodManager imm = ((InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE));
    	if(imm!=null&&context.getCurrentFocus()!=null){
    		imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    	}
    }
    /**
     * Creates a new toast on every call, unlike toast(Context, String).
     */
    public static void showToast(Context context, String message) {
    	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    /***
     * 显示Toast
     * @param context
     * @param msg
     */
    public static void toast(Context context, String msg) {
    	// The first call's context is kept inside the static toast and reused afterwards; later
    	// calls only change the text and duration.
    	if(toast == null){
    		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    	}else{
    		toast.setDuration(Toast.LENGTH_SHORT);
    		toast.setText(msg);
    	}
    	toast.show();
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha; the same
     * placeholder covers loading, failure and an empty URI.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.my_default_photo2)
		.showImageOnFail(R.drawable.my_default_photo2)
		.showImageForEmptyUri(R.drawable.my_default_photo2)
		.build();
    	return options;
    }
    

    
    public static DisplayImageOptions getListviewDisplayImageOptions() {
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.img_loading_bg)
				.showImageOnFail(R.drawable.img_loading_bg)
				.showImageForEmptyUri(R.drawable.img_loading_bg)
				.build();
    	return options;
    }
    
	/**
	 * new Date(String) parses through the deprecated Date.parse rules and throws
	 * IllegalArgumentException for text it cannot read.
	 */
	public static String getFormatDateString(String time, String format){
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date(time));
	}
	/** 
     * 方法描述：图片浏览器
     * @param position
     * @param urls2
     * @return void
     */
    public static void imageBrower(Context context,int position, ArrayList<String> urls2) {
        // The extras keys "image_urls" and "image_index" must match what ImagePagerActivity reads.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
	}
    /**
     * Returns an empty list when LemiApp has no cid or the query yields no cursor. Each phone row
     * becomes one entry after removing spaces and dashes, so "138 0000 0000" becomes
     * "13800000000". Only 11-character results are kept, so "+86…" numbers are dropped, and
     * numbers contained anywhere in the cid string are skipped. Duplicates are not merged.
     */
    public static ArrayList<InfoBean> getPhoneContacts(Context mContext) {
        ArrayList<InfoBean> arrayList = new ArrayList<InfoBean>();

        String myPhoneString = LemiApp.getInstance().getCid();
        if (myPhoneString == null) {
            return arrayList;
        }
        // 得到ContentResolver对象
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver == null) {
            return arrayList;
        }
        // 取得电话本所有联系人的游标
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION,
                null, null, null);
        if (phoneCursor == null) {
            return arrayList;
        }

        // 请游标从初始位置开始
        while (phoneCursor.moveToNext()) {

            // 取得电话号码(可能存在多个号码)
            String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
            if(TextUtils.isEmpty(phoneNumber)) {
                continue;
            }
            // 取得联系人名字
            String phoneName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

            if(TextUtils.isEmpty(phoneName)) {
                continue;
            }

            if(phoneNumber.contains(" ")) {
                phoneNumber = phoneNumber.replace(" ", "");
            }

            if(phoneNumber.contains("-")) {
                phoneNumber = phoneNumber.replace("-", "");
            }
            if(phoneNumber.length()!=11){
            	continue;
            }
            
            if(myPhoneString.contains(phoneNumber)) {
            	continue;
            }

            InfoBean infoBean = new InfoBean();
            infoBean.phone = phoneNumber;
            infoBean.name = phoneName;
            arrayList.add(infoBean);
        }

        if(phoneCursor != null) {
            phoneCursor.close();
        }
        return arrayList;
    }
    /**
     * Reads the SIM's ADN table, but only when the SIM state is ready, and applies the same
     * filtering as getPhoneContacts. Any exception is printed and the entries gathered so far are
     * returned.
     */
    public static ArrayList<InfoBean> getSIMContacts(Context mContext) {
        ArrayList<InfoBean> arrayList = new ArrayList<InfoBean>();
        String myPhoneString = LemiApp.getInstance().getCid();
        if (myPhoneString == null) {
            return arrayList;
        }
        TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager.getSimState() != manager.SIM_STATE_READY) {
            return arrayList;//SIM卡未就绪
        }
        // 得到ContentResolver对象
        ContentResolver resolver = mContext.getContentResolver();
        if(resolver == null) {
            return arrayList;
        }

        Uri uri = Uri.parse("content://icc/adn");

        if(uri == null) {
            return arrayList;
        }
        try {
            // 取得sim卡联系人的游标
            Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION,
                    null, null, null);

            if(phoneCursor == null) {
                return arrayList;
            }

            // 请游标从初始位置开始
            while (phoneCursor.moveToNext()) {
                // 取得电话号码(可能存在多个号码)
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if(TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // 取得联系人名字
                String phoneName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                if(TextUtils.isEmpty(phoneName)) {
                    continue;
                }

                if(phoneNumber.contains(" ")) {
                    phoneNumber = phoneNumber.replace(" ", "");
                }

                if(phoneNumber.contains("-")) {
                    phoneNumber = phoneNumber.replace("-", "");
                }

                if(phoneNumber.length() != 11) {
                    continue;
                }

                if(myPhoneString.contains(phoneNumber)) {
                    continue;
                }

                InfoBean infoBean = new InfoBean();
                infoBean.phone = phoneNumber;
                infoBean.name = phoneName;
                arrayList.add(infoBean);
            }
            phoneCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayList;
    }
    
    /**
     * Returns null when either argument is null; otherwise the result depends only on userId.
     */
    public static String getInviteUrl(String userId, String platform) {
    	String shareUrl = null;
    	if (platform != null && userId != null) {
    		String picString = "http://www.service.example/invite?fromid="+ userId +"&t=1";
    		shareUrl = "http://www.service.example/share?method=invit&id="+ userId + "&oper=1";
		}
    	return shareUrl;
    }    
    
    /*****
     * 把时间转换为分钟
     * */
    public static String getMillisToMinute(long millis){
    	// Minutes are not padded or wrapped into hours, while seconds get two digits: 125,000 ms
    	// gives "2:05" and 3,725,000 ms gives "62:05".
    	String ssTime = "";
    	int mm=(int)(millis/1000/60);
    	int ss=(int)((millis/1000)%60);
    	ssTime = ss+"";
    	if(ss<10){
    		ssTime = "0"+ss;
    	}
    	String fff = mm+":"+ssTime;
    	return fff;
    }
    
    @SuppressLint("SimpleDateFormat")
	public static int[] getYearMonthDayString(String time) {
    	int []timeStr=null;
    	String format ="yyyy-MM-dd HH:mm:ss";
    	if(!TextUtils.isEmpty(time)){
	        SimpleDateFormat df = new SimpleDateFormat(format);
	        Date date;
	        Calendar calendar = Calendar.getInstance();
			try {
				date = df.parse(time);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
				return timeStr;
			}
	        int year = calendar.get(calendar.YEAR);
	        int month = calendar.get(calendar.MONTH)+1;
	        int day = calendar.get(calendar.DAY_OF_MONTH);
	        int hour = calendar.get(calendar.HOUR_OF_DAY);
	        int minute = calendar.get(calendar.MINUTE);
	        int second = calendar.get(calendar.SECOND);
	        timeStr = new int[] {year, month, day, hour, minute, second};
    	}
    	return timeStr;
    }
    
    
	public static void setNotification(String title, String content){
	}

	/**
	 * 根据uri生成真正的地址
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath( final Context context, final Uri uri ) {
	    if ( null == uri ) return null;
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	        data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	        data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	        Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
	        if ( null != cursor ) {
	            if ( cursor.moveToFirst() ) {
	                int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
	                if ( index > -1 ) {
	                    data = cursor.getString( index );
	                }
	            }
	            cursor.close();
	        }
	    }
	    return data;
	}
	
	/**
	 * 判断手机号码是否有效
	 * @param phone 手机号码   
	 * @return
	 */
	public static boolean isMobile(String phone){
		// matches() requires the whole string to fit the pattern, so leading or trailing spaces
		// make it fail.
		if (phone == null) {
			return false;
		}else {
			String regex = "1[3|5|7|8|][0-9]{9}";
	        return phone.matches(regex);
		}
	}
	
	/**
	 * 判断是否是中英文数字混合文本
	 * @return
	 */
	public static  boolean isText(String txt){
		// Allows only CJK unified ideographs, ASCII letters, digits and underscore; the empty
		// string fails because the pattern needs at least one character.
		if (txt == null) {
			return false;
		}else {
			String regex = "^[\u4e00-\u9fa5a-zA-Z0-9_]+$";
	        return txt.matches(regex);
		}
	}
	
    /**
     * Requires at least one ASCII digit and nothing else, so "" fails.
     */
    public static boolean isNumberString(String str) {
        if(str == null)
            return false;
        else {
        	String reg = "^[0-9]+$"; 
        	return str.matches(reg);
        }
    }
    
    /**
     * Checks only the character set, digits and dots, so "1.2.3" and "." pass while "-1" and "1e3"
     * fail.
     */
    public static boolean isDoubleOrFloatString(String str) {
        if(str == null)
            return false;
        else {
        	String reg = "^[0-9.]+$"; 
        	return str.matches(reg);
        }
    }
    
	/**
	 * Whitespace-only input returns true. Emoji outside the Basic Multilingual Plane are stored as
	 * surrogate pairs in the 0xD800–0xDFFF range, which isEmojiCharacter rejects, so the first
	 * such char returns true. A null source throws NullPointerException.
	 */
	public static  boolean containsEmojiOrIsEmpty(String source) {
		if (!source.trim().isEmpty()) {
			int len = source.trim().length();
			for (int i = 0; i < len; i++) {
				char codePoint = source.charAt(i);
				if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Despite the name, this returns true for allowed ordinary characters: tab, newline, carriage
	 * return, NUL, and the 0x20–0xD7FF and 0xE000–0xFFFD ranges. A char never exceeds 0xFFFF, so
	 * the last range cannot match.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
				(codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	/**
	 * Returns 250 when any argument is null. Otherwise it returns 1, -1 or 0 by parsed instant. A
	 * parse failure is printed and also returns 0, so it looks the same as equal times.
	 */
	public static int compareTime(String time, String anotherTime,
			String pattern) {
		if(null == pattern || null == time || null == anotherTime){
			return 250;
		}
		int val = 0;
		DateFormat df = new SimpleDateFormat(pattern);

		try {
			Date dt1 = df.parse(time);
			Date dt2 = df.parse(anotherTime);
			if (dt1.getTime() > dt2.getTime()) {
				val = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				val = -1;
			} else {
				val = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	

	/***
	 * 是否是WiFi上网
	 * @param context
	 * @return
	 */
    public static boolean isWiFi(Context context) {
    	// Checks only the type of the active network, not whether it is connected.
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
    
	/**
	 * 写入日志
	 * @param context
	 * @param text
	 */
	public static void writeLog(Context context,String text){
		
		if(TextUtils.isEmpty(text)){
			return;
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			File file = new File(Environment.getExternalStorageDirectory(), "mxparent_log.txt");
			try {
				if(!file.exists()){
					file.createNewFile();
				}
				FileWriter fileWriter = new FileWriter(file, true);
				fileWriter.write(text);
				
				fileWriter.close();
			} catch (Exception e) {

			}
			
		}else {
			File file = new File(context.getFilesDir(), "mxparent_log.txt");
			try {
				if(!file.exists()){
					file.createNewFile();
				}
				
				FilesUtil.writeFiles(context, "mxparent_log.txt", text, Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole external log into memory and decodes it with the platform default charset;
	 * without mounted storage it reads the internal copy through FilesUtil. Any failure leaves "".
	 */
	public static String readLog(Context context){
		String text = "";
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(), "mxparent_log.txt");
				if(file.exists()){
					
			            FileInputStream fileInputStream = new FileInputStream(file);
			            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			            //定义一个1024个byte数组缓存，每次读取1024个字节内容
			            byte[] buffer = new byte[1024];
			            int len;
			            //一直读到文件结尾
			            while ((len = fileInputStream.read(buffer)) != -1) {
			                //把buffer中的字节写到outputStream中缓存
			                outputStream.write(buffer, 0, len);
			            }
			            //关闭输入流
			            fileInputStream.close();

			            //把字节数组转化为字符串
			            byte[] data = outputStream.toByteArray();
			            text = new String(data);
				}
				
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			
		}else {
			try {
				text = FilesUtil.readFiles(context, "mxparent_log.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return text;
	}
	
	/**
	 * Deletes only the external-storage copy; the internal fallback file written by writeLog is
	 * left in place.
	 */
	public static void delLogFile(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(Environment.getExternalStorageDirectory(), "mxparent_log.txt");
				if(file.exists() && file.isFile()){
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Runs only on API 23 and later. It walks the caller's list backward so that removing granted
     * entries in place does not shift the indices still to be visited, then requests what remains
     * with code 123. Results arrive in the activity's onRequestPermissionsResult under that code.
     * The caller's list is modified.
     */
    public static void requestPermissions(Activity activity, List<String> mPermission) {
        if (Integer.valueOf(Build.VERSION.SDK) >= 23) {
            int REQUEST_CODE_ASK_PERMISSIONS = 123;
            if (activity != null && mPermission != null && mPermission.size() != 0) {
                int i;
                for (i = mPermission.size() - 1; i > 0; i--) {
                    if (ContextCompat.checkSelfPermission(activity,
                            mPermission.get(i)) == PackageManager.PERMISSION_GRANTED) {
                        mPermission.remove(i);
                    }
                }
                if (mPermission.size() != 0) {
                    String[] permission = new String[mPermission.size()];
                    for (i = 0; i < mPermission.size(); i++) {
                        permission[i] = mPermission.get(i);
                        LogUtil.d(TAG, "permission[" + i + "]=" + permission[i]);
                    }
                    if (permission != null && permission.length > 0) {
                        ActivityCompat.requestPermissions(activity, permission, REQUEST_CODE_ASK_PERMISSIONS);
                        LogUtil.d(TAG, "request permissions " + mPermission);
                    }
                }

            }
        }
    }

    /**
     * Splits a ';'-separated string; input of 5 characters or fewer gives an empty list, and
     * "null" entries are skipped. Entries on the image host are moved to the processing host with
     * a size suffix: a lone image gets onlyOneFormat (default 720×405), while each of several gets
     * format (default 250×250). Other entries pass through unchanged.
     */
    public static ArrayList<String> setImage(String imagePaths,String format ,String onlyOneFormat){
        String[] imagePathArray;
        ArrayList<String> imagePathsList = new ArrayList<String>();
        if(imagePaths != null && imagePaths.length()>5){
            imagePathArray = imagePaths.split(";");
            if(imagePathArray.length==1){
                for(String photoPath : imagePathArray){
                    if(!photoPath.equals("null")){
                        if(photoPath.contains("http://img.service.example/")) {
                            String photo = photoPath.replace("http://img.service.example/", "http://imgprocess.service.example/");
                            if(onlyOneFormat==null){
                                imagePathsList.add(photo+"@720w_405h_0e_100sh.jpg");
                            }else{
                                imagePathsList.add(photo+onlyOneFormat);
                            }
                        }else{
                            imagePathsList.add(photoPath);
                        }
                    }
                }
            }else{
                for(String photoPath : imagePathArray){
                    if(!photoPath.equals("null")){
                        if(photoPath.contains("http://img.service.example/")){
                            String photo = photoPath.replace("http://img.service.example/", "http://imgprocess.service.example/");
                            if(format==null){
                                imagePathsList.add(photo+"@250w_250h_0e_100sh.jpg");
                            }else{
                                imagePathsList.add(photo+format);
                            }
                        }else{
                            imagePathsList.add(photoPath);
                        }
                    }
                }
            }
        }
        return imagePathsList;
    }

    public static ArrayList<String> setImageOriginal(String imagePaths,String format){
        String[] imagePathArray;
        ArrayList<String> imagePathsList = new ArrayList<String>();
        if(imagePaths != null && imagePaths.length()>5){
            imagePathArray = imagePaths.split(";");

            for(String photoPath : imagePathArray){
                if(!photoPath.equals("null")){
                    if(photoPath.contains("http://img.service.example/")) {
                        String photo = photoPath.replace("http://img.service.example/", "http://imgprocess.service.example/");
                        if(format==null){
                            imagePathsList.add(photo+"@80q.png");
                        }else{
                            imagePathsList.add(photo+format);
                        }
                    }else{
                        imagePathsList.add(photoPath);
                    }
                }
            }

        }
        return imagePathsList;
    }

    /**
     * A single-path form of the setImage rewrite with a default 250×250 suffix; null or paths on
     * other hosts are returned unchanged.
     */
    public static String getSmallPath(String imagePaths,String format){
        String smallPath = imagePaths;
        if(imagePaths!=null && imagePaths.contains("http://img.service.example/")){
            String photo = imagePaths.replace("http://img.service.example/", "http://imgprocess.service.example/");
            if(format==null){
                smallPath=photo+"@250w_250h_0e_100sh.jpg";
            }else{
                smallPath=photo+format;
            }
        }
        return smallPath;
    }

}
