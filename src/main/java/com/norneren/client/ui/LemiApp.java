/*
 * Application subclass that starts process-wide services and holds the signed-in parent's session
 * for the rest of the app. onCreate sets up the database helper, a Volley request queue, Baidu map
 * and location clients, and Universal Image Loader, and starts the RongIM chat SDK only in the
 * main and push processes. Session state (cid, MyBean, the child list and the current child) comes
 * from a JSON login response through refreshLoginData or requestLoginData. getCid, getMy and
 * getCurChild reload that state from LoginCache when the in-memory copy is null. Other code
 * reaches the one instance through static getInstance once onCreate has run.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import cc.leme.jf.client.model.HomeWork;
import cc.leme.jf.client.model.NoticeSchool;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.hanbang.netsdk.HBNetCtrl;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.solmeLia.lib.tools.YHApplication;
import com.norneren.client.db.DBHelper;
import com.norneren.client.im.handle.LoginCache;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.ChildDetailBean;
import com.norneren.client.service.MyBean;
import com.norneren.client.service.chat.MixinChat;
import com.norneren.client.util.CrashHandler;
import com.norneren.client.util.HBGKDeviceManager;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import dalvik.system.DexClassLoader;

import io.rong.app.DemoContext;
import io.rong.app.RongCloudEvent;
import io.rong.app.message.DeAgreedFriendRequestMessage;
import io.rong.app.message.DeContactNotificationMessageProvider;
import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LemiApp extends YHApplication {
    /**
     * Default Volley tag for both addToRequestQueue overloads, so cancelPendingRequest(TAG)
     * cancels every request queued without its own tag.
     */
    private String TAG = LemiApp.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file read and written by getSharedPreferencesValues
     * and setSharedPreferencesValues.
     */
    private final String APP_NAME = "mxparent";

    public List<HashMap<String, String>> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<HashMap<String, String>> typeList) {
        this.typeList = typeList;
    }

    private List<HashMap<String,String>> typeList;



    /**
     * Static queue created in onCreate; getRequestQueue returns null before then, and both
     * addToRequestQueue overloads depend on it.
     */
    private static RequestQueue requestQueue;
    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {

        // A null or empty tag falls back to TAG, so such requests can still be cancelled as a
        // group.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Volley backoff: 10 s first timeout, up to 3 retries, multiplier 2; each retry adds twice
        // the current timeout, so the attempts wait 10 s, 30 s, 90 s and 270 s.
        req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 2));
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {

        req.setTag(TAG);
        req.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 3, 2));
        getRequestQueue().add(req);
    }

    /**
     * Cancels queued and in-flight requests whose tag equals the given object; does nothing if the
     * queue is not yet created.
     */
    public void cancelPendingRequest(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public List<NoticeSchool> getNoticeSchools() {
        return noticeSchools;
    }

    public void setNoticeSchools(List<NoticeSchool> noticeSchools) {
        this.noticeSchools = noticeSchools;
    }

    public List<HomeWork> getHomeWorks() {
        return homeWorks;
    }

    public void setHomeWorks(List<HomeWork> homeWorks) {
        this.homeWorks = homeWorks;
    }

    public static boolean isUpdateFinish = true;
    public static boolean isShowUpdate = false;

    // 是否单聊
    public static boolean isSingleChat = false;
    private static LemiApp mInstance = null;
    public static boolean isLogin = false;
    public static boolean isStatusFinish = true;
    public static boolean isAsyncLoginFinish = true;

    private String cid;

    /**
     * Reads the cid from LoginCache only while the field is null; if the cache also returns null,
     * the field stays null and the next call tries the cache again.
     */
    public String getCid() {
        // 从缓存中取cid
        if (cid==null){
            LoginCache lc= new LoginCache();
            cid = lc.loadLastLoginCid();
        }
        return cid;
    }

    /**
     * Adds a "p" prefix unless the cid already contains "p" anywhere, e.g. "1234" becomes "p1234"
     * while "p1234" is returned unchanged.
     */
    public String getMyUserid() {
        String myUserid = getCid();
        if (!myUserid.contains("p")) {
            myUserid = "p" + myUserid;
        }
        return myUserid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    private String password;
    private MyBean my;

    private ChildBean curChild;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQquesrid() {
        return qquesrid;
    }

    public void setQquesrid(String qquesrid) {
        this.qquesrid = qquesrid;
    }

    public String getWeixinuserid() {
        return weixinuserid;
    }

    public void setWeixinuserid(String weixinuserid) {
        this.weixinuserid = weixinuserid;
    }

    private String qquesrid;

    private String weixinuserid;


    /**
     * When no current child is set, rebuilds the session from the cached login JSON through
     * requestLoginData, whose setChildren call picks the first child. The result can still be null
     * if the cache is empty or has no children.
     */
    public ChildBean getCurChild() {
        // 缓存中读儿童信息
        if(curChild==null && getCid()!=null){
            LoginCache lc = new LoginCache();
            String content = lc.loadLastLogin(cid);
            requestLoginData(content);
        }
        return curChild;
    }

    /**
     * Linear search by tid. With no match it falls back to curChild, which may be null. tid must
     * be non-null because equals is called on it.
     */
    public ChildBean getChildById(String tid) {
        for (ChildBean bean : children) {
            if (tid.equals(bean.getTid()))
                return bean;
        }
        return curChild;
    }

    public void setCurChild(ChildBean curChild) {
        this.curChild = curChild;
    }

    private List<ChildBean> children = new ArrayList<ChildBean>();

    public List<ChildBean> getChildren() {
        return children;
    }

    /**
     * Replaces a child with the same tid. The new entry always goes to the end, so updating B in
     * [A, B, C] gives [A, C, B'].
     */
    public void updateChild(ChildBean child) {
        // 找到旧孩子信息
        // 若存在，先删除一遍，再添加
        ChildBean oldChild = null;
        for (ChildBean cb : children) {
            if (cb.getTid().equals(child.getTid())) {
                oldChild = cb;
                break;
            }
        }
        if (oldChild != null) {
            if (children != null && children.contains(oldChild))
                children.remove(oldChild);
        }
        children.add(child);
    }

    /**
     * Keeps the given list object itself. curChild is only filled when it is null, so a child
     * chosen earlier stays current even if the new list lacks it.
     */
    public void setChildren(List<ChildBean> children) {
        this.children = children;
        // 当前的child为空 设置为第一个
        if (!children.isEmpty()&&curChild==null) {
            setCurChild(children.get(0));
        }
    }

    private List<ChildDetailBean> childDetails = new ArrayList<ChildDetailBean>();

    public List<ChildDetailBean> getChildDetails() {
        return childDetails;
    }

    public void setChildDetails(List<ChildDetailBean> childDetails) {
        this.childDetails = childDetails;
    }

    /**
     * Parses the cached login JSON into MyBean only while my is null; on a JSONException my stays
     * null and the next call tries again.
     */
    public MyBean getMy() {
        LoginCache lc = new LoginCache();
        if (cid == null)
            cid = getCid();
        if (my == null && cid != null) {
            String content = lc.loadLastLogin(cid);
            try {
                JSONObject jo = new JSONObject(content);
                my = new MyBean(jo);
            } catch (JSONException e) {
                LogUtil.d("mx", e);
            }
        }
        return my;
    }

    public void setMy(MyBean my) {
        this.my = my;
    }

    /**
     * 相片保存路径
     */
    private String PHOTO_PATH;
    /**
     * 当前绑定全路径
     */
    private String cphotourl;
    /**
     * 主页的当前定位地址
     */
    private String address;



    /**
     * Returns the in-memory path when it has at least two characters; otherwise returns the
     * persisted value, or "" when nothing was saved.
     */
    public String getPHOTO_PATH() {
        if (PHOTO_PATH != null && PHOTO_PATH.length() > 1)
            return PHOTO_PATH;
        return getSharedPreferencesValues("PHOTO_PATH", "");
    }

    public String getCphotourl() {
        return cphotourl;
    }

    public void setCphotourl(String cphotourl) {
        this.cphotourl = cphotourl;
    }

    /**
     * Only values of two or more characters are persisted. A null or one-character path is kept in
     * memory, but getPHOTO_PATH then falls back to the older persisted value.
     */
    public void setPHOTO_PATH(String pHOTO_PATH) {
        PHOTO_PATH = pHOTO_PATH;
        if (pHOTO_PATH != null && pHOTO_PATH.length() > 1)
            setSharedPreferencesValues("PHOTO_PATH", pHOTO_PATH);
    }

    public BMapManager mBMapManager = null;

    public String getSharedPreferencesValues(String key, String defaultValues) {
        SharedPreferences sp = getSharedPreferences(APP_NAME, MODE_PRIVATE);
        String value = sp.getString(key, defaultValues);
        return value;
    }

    public void setSharedPreferencesValues(String key, String value) {
        SharedPreferences sp = getSharedPreferences(APP_NAME, MODE_PRIVATE);
       // commit writes synchronously on the calling thread; its boolean result is ignored.
       sp.edit().putString(key, value).commit();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();
        // Set first because initEngineManager and the login helpers call getInstance() rather than
        // using this.
        mInstance = this;
        Util.setContext(this);
        DBHelper.initDB(this);
        // Created before any SDK setup so addToRequestQueue works as soon as onCreate returns.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        SDKInitializer.initialize(this);
        initEngineManager(this);
        // Location updates start at launch; each fix goes to MyLocationListenner, which keeps the
        // latest one in mMyLocation until onTerminate stops the client.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new MyLocationListenner());
        mLocClient.start();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .discCacheSize(50 * 1024 * 1024).writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
        // The chat SDK starts only when the current process is the main one or the push one. Other
        // processes skip it, and a null process name fails both checks.
        if ("com.norneren.client".equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {

            RongIM.init(this);
            DemoContext.init(getApplicationContext());

            // Event handling, the chat-aware uncaught-exception handler and the custom message
            // type and template are registered in the main process only.
            if ("com.norneren.client".equals(getCurProcessName(getApplicationContext()))) {
                LogUtil.d(TAG, "io.rong.app process inited");
                RongCloudEvent.init(this);
                Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
                try {
                    RongIM.registerMessageType(DeAgreedFriendRequestMessage.class);
                    RongIM.registerMessageTemplate(new DeContactNotificationMessageProvider());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //异常捕获机制
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // Runs only when DEVELOPER_MODE is true. Thread policy violations then show a dialog, and
        // VM policy violations end the process.
        if (DEVELOPER_MODE && android.os.Build.VERSION.SDK_INT >= 8) {
            // Enabling strict mode
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyDialog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyDeath()
                    .build());
        }
        initImageLoader(getApplicationContext());
    }

    /**
     * Reuses an existing manager. A false result from init shows a long toast, while the key check
     * result arrives later in MyGeneralListener.
     */
    public void initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        if (!mBMapManager.init(new MyGeneralListener())) {
            Toast.makeText(getInstance().getApplicationContext(),
                    "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matches this process's pid against the running processes of the app. Returns null when no
     * entry matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }

    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "imageloader/Cache");
        // 2 MB frequency-limited memory cache holding one size per image; unlimited disk cache in
        // imageloader/Cache named by MD5; 3 threads; LIFO, so the newest requests load first; 5 s
        // connect and 30 s read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .memoryCacheExtraOptions(240, 400)
                .diskCacheExtraOptions(240, 400, null).threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100) // 缓存的文件数量
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)限制
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public BitmapDescriptor mCurrentMarker;

    // 获取当前类的单例
    public static LemiApp getInstance() {
        // Null until onCreate has run, so callers during or before Application creation get null.
        return mInstance;
    }

    private static BitmapUtils bitmapUtils;
    private static BitmapDisplayConfig bitmapConfig;

    /**
     * Shared lazily created BitmapUtils. getConfig below follows the same pattern for its display
     * config.
     */
    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils();
        }
        return bitmapUtils;
    }

    public static BitmapDisplayConfig getConfig() {
        if (bitmapConfig == null) {
            bitmapConfig = new BitmapDisplayConfig();
        }
        return bitmapConfig;
    }

    public LocationClient mLocClient;
    public BDLocation mMyLocation;


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees decoded images held by the image loader, then asks the VM to collect garbage.
        ImageLoader.getInstance().clearMemoryCache();
        // 在有可回收的对象熟悉，回收
        System.gc();
        LogUtil.d("lemiapp", "memory low");

    }

    /**
     * this is generally for emulators
     */
    @Override
    public void onTerminate() {
        LogUtil.d("lemiApp", "onTerminate()");
        // Stops the location updates started in onCreate.
        mLocClient.stop();
        super.onTerminate();
    }

    /**
     * Receives fixes from the LocationClient started in onCreate.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored, so mMyLocation keeps the last known position.
            if (location != null) {
                LogUtil.d(
                        "lemiapp",
                        "我的位置查询："
                                + location.getLatitude() + ","
                                + location.getLongitude()
                       );
                mMyLocation = location;
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }


    /**
     * Activities stored by string key, shared through the application so any screen can reach them
     * via getHistory.
     */
    private Map<String, Activity> history = new HashMap<String, Activity>();

    public Map<String, Activity> getHistory() {
        return history;
    }

    public void setHistory(Map<String, Activity> history) {
        this.history = history;
    }





    private int maxMemory = (int) Runtime.getRuntime().maxMemory();
    private int cacheSize = maxMemory / 8;

    private Handler handler = new Handler();

    /**
     * Handlers stored by string key, exposed so one screen can post to another through the
     * application.
     */
    private Map<String, Handler> handlers = new HashMap<String, Handler>();

    public Map<String, Handler> getHandlers() {
        return handlers;
    }

    public void setHandlers(Map<String, Handler> handlers) {
        this.handlers = handlers;
    }

    private List<NoticeSchool> noticeSchools = new ArrayList<NoticeSchool>();
    private List<HomeWork> homeWorks = new ArrayList<HomeWork>();

    public String getWalletid() {
        return walletid;
    }

    public void setWalletid(String walletid) {
        this.walletid = walletid;
    }




    private String walletid;

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getHaveInvite() {
        return haveInvite;
    }

    public void setHaveInvite(String haveInvite) {
        this.haveInvite = haveInvite;
    }

    private String inviteCode;
    private String haveInvite;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private MixinChat mc = new MixinChat();
    /**
     * Recreates the chat helper if the field has been set to null.
     */
    public MixinChat getMc() {
        if (mc == null) {
            mc = new MixinChat();
        }
        return mc;
    }


    /**
     * Applies a login response and returns true only when it carries a "body" array that parses
     * fully. Codes 0 and 1006 are accepted, and a success code without "body" still updates my,
     * cphotourl and address but returns false. Any exception, including a missing "code", is
     * logged and gives false, and fields set before the failure are kept.
     */
    public boolean refreshLoginData(String content){
        boolean success=false;
        List<ChildBean> listChild = new ArrayList<ChildBean>();
        String username = getInstance().getCid();
        LogUtil.d("lemiapp", "refreshmember:" + username);
        if (content == null) {
            LogUtil.d("refreshLoginData", "content null");
        } else {
            LogUtil.d("refreshLoginData", "set login data");
            try {
                JSONObject resp = new JSONObject(content);

                // Any other code leaves the session unchanged and the method returns false.
                if (resp.getInt("code") == 0 || resp.getInt("code") == 1006) {
                    MyBean my = new MyBean(resp);
                    getInstance().setMy(my);
                    if (resp.has("cphotourl"))
                        getInstance().setCphotourl(resp.getString("cphotourl"));
                    if (resp.has("address"))
                        getInstance().setAddress(resp.getString("address"));
                    if (resp.has("body")) {
                        JSONArray children = resp.getJSONArray("body");
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject o = children.getJSONObject(i);
                            ChildBean child = new ChildBean(o);
                            listChild.add(child);
                        }
                        // setChildren replaces the list but keeps an existing curChild; it picks
                        // the first child only when none is set.
                        getInstance().setChildren(listChild);
                        success=true;
                    }
                }

            } catch (Exception e) {
                LogUtil.d("mx", e);
            }
        }
        return success;
    }
    /**
     * 根據緩存內容重新設置登錄信息
     */
    public void requestLoginData(String content){
        List<ChildBean> listChild = new ArrayList<ChildBean>();
        String username = getInstance().getCid();
        LogUtil.d(TAG, "requestLoginData:" + username);
        String password = getInstance().getPassword();
        // Blank or null content is only logged, so the session stays as it was.
        if (Util.isBlank(content)) {
            LogUtil.d(TAG, "content null"+content);
        } else {
            LogUtil.d(TAG, "set login data");
            try {
                JSONObject resp = new JSONObject(content);
                if (resp.getInt("code") == 0 || resp.getInt("code") == 1006) {
                    // Writes back the cid read above, which getCid may just have loaded from
                    // LoginCache.
                    getInstance().setCid(username);
                    LogUtil.d("lemiapp", "requsetLoginData_setcid:" + username);
                    getInstance().setPassword(password);
                    MyBean my = new MyBean(resp);
                    getInstance().setMy(my);
                    if (resp.has("cphotourl"))
                        getInstance().setCphotourl(resp.getString("cphotourl"));
                    if (resp.has("body")) {
                        JSONArray children = resp.getJSONArray("body");
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject o = children.getJSONObject(i);
                            ChildBean child = new ChildBean(o);
                            listChild.add(child);
                            LogUtil.d(TAG, child.toString());
                        }
                        // Through setChildren, the first child becomes current if none was set,
                        // which is what getCurChild relies on.
                        getInstance().setChildren(listChild);
                    }
                }

            } catch (Exception e) {
                LogUtil.d("requestLoginData()", e);
            }
        }
    }
    @SuppressLint("NewApi")
    private void dexTool() {
        File dexDir = new File(getFilesDir(), "dlibs");
        dexDir.mkdir();
        File dexFile = new File(dexDir, "libs.apk");
        File dexOpt = getCacheDir();
        try {
            InputStream ins = getAssets().open("libs.apk");
            if (dexFile.length() != ins.available()) {
                FileOutputStream fos = new FileOutputStream(dexFile);
                byte[] buf = new byte[4096];
                for (int l = -1; (l = ins.read(buf)) != -1;)
                    fos.write(buf, 0, l);
                fos.close();
            }
            ins.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ClassLoader cl = getClassLoader();
        ApplicationInfo ai = getApplicationInfo();
        String nativeLibraryDir;
        if (Build.VERSION.SDK_INT > 8)
            nativeLibraryDir = ai.nativeLibraryDir;
        else
            nativeLibraryDir = "/data/data/" + ai.packageName + "/lib/";

        // Insert the loader for the bundled libs.apk as the parent of the app class loader
        DexClassLoader dcl = new DexClassLoader(dexFile.getAbsolutePath(),
                dexOpt.getAbsolutePath(), nativeLibraryDir, cl.getParent());
        try {
            Field f = ClassLoader.class.getDeclaredField("parent");
            f.setAccessible(true);
            f.set(cl, dcl);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // general listener
    public static class MyGeneralListener implements MKGeneralListener {
        private String TAG = MyGeneralListener.class.getSimpleName();

        @Override
        public void onGetPermissionState(int iError) {
            // A zero error code means the key was accepted; any other value is logged together
            // with the code.
            if (iError != 0) {
                LogUtil.d(TAG,
                        "请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError);
            } else {
                LogUtil.d(TAG, "key认证成功");
            }
        }
    }
    /**
     * Per-application instances shared by every screen that uses them.
     */
    public HBNetCtrl mHbNetCtrl = new HBNetCtrl();
    public HBGKDeviceManager hbgkDeviceManager = new HBGKDeviceManager();

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private String channelId = null;
    private String pushUserId = null;

    public String getPushUserId() {
        return pushUserId;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public String getPushRequestId() {
        return pushRequestId;
    }

    public void setPushRequestId(String pushRequestId) {
        this.pushRequestId = pushRequestId;
    }

    public String getPushAppid() {
        return pushAppid;
    }

    public void setPushAppid(String pushAppid) {
        this.pushAppid = pushAppid;
    }

    private String pushAppid = null;
    private String pushRequestId = null;
    /**
     * Class id list shared through the application; starts empty and is replaced as a whole by
     * setClassids.
     */
    private List<String> classids = new ArrayList<String>();

    public List<String> getClassids() {
        return classids;
    }

    public void setClassids(List<String> classids) {
        this.classids = classids;
    }


    /**
     * Absolute path of the app's internal cache directory.
     */
    public String getCacheDirPath(){
        return getCacheDir().getAbsolutePath();
    }

    /**
     * Gates the StrictMode setup in onCreate; field initializers run at construction, before
     * onCreate reads it.
     */
    private boolean DEVELOPER_MODE = false;
}
