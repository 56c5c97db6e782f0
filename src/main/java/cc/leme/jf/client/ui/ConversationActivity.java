/*
 * Shows a two-tab screen: a RongIM conversation list and a contacts list, switched by a radio
 * group. On creation it posts a query to the server. The reply's groups go to the local group
 * table and the app's room list. Its friends are either shown in the contacts list or only stored
 * locally. Shown rows are filtered by the search keyword and sorted by letter, then handed to the
 * UI thread through the handler, which sets the adapter. While no conversation fragment exists,
 * each list update starts a group sync, and that sync chooses the opening tab and adds the
 * fragment once it succeeds.
 */
package cc.leme.jf.client.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.view.CharacterParser;
import cc.leme.jf.client.view.MyLetterView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.adapter.MyContactsListAdapter;
import com.norneren.client.home.bean.InfoBean;
import com.norneren.client.im.AttentMyContantActivity;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.RoomBean;
import com.norneren.client.ui.GroupNewActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.RoomsActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.app.database.UserInfos;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Used both as the log tag and as the request tag passed to MyRequest.requestPost.
     */
    private final static String TAG = ConversationActivity.class.getSimpleName();
    /**
     * A broadcast with this action makes updateReceiver rebuild the conversation fragment; the
     * receiver is registered in onCreate and unregistered in onDestroy.
     */
    public static final String UPDATE_CONVERSATION_DATA_ACTION = "com.norneren.client.update_conversation_data_action";
    private ImageView back;
    /**
     * 连续按两次返回键就退出
     */
    private long mExitTime = 0;
    private TextView titleTextView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Filled in onCreate from LemiApp; saved as the owner of every friend and group row written
     * here, and used to query this user's conversation groups.
     */
    private String myUserId = "";
    private PopupWindow popupWindow;
    private PullToRefreshListView listView;
    private MyContactsListAdapter adapter;
    private View detailHeader;
    /**
     * Unfiltered friend rows from the last successful reply, only those with grouptype "0"; null
     * until the first reply. Each map holds the keys id, friendtype, friendname, letter and
     * photourl.
     */
    private List<HashMap<String, String>> rows;
    /**
     * Phone and SIM contacts, filled once by the background thread in getContacts while the list
     * is empty, and passed whole as an extra to AttentMyContantActivity.
     */
    ArrayList<InfoBean> contantList = new ArrayList<InfoBean>();
    /**
     * True while a pull refresh is running; fetchData then skips the progress view, and
     * setListView and the handler reset it.
     */
    protected boolean isFresh = false;
    protected boolean isDownFresh = false;// 是否是下拉刷新
    protected boolean isUpFresh = false;// 是否是上拉拉刷新
    /**
     * Overlay that shows the letter being touched on the index bar; it is added to the window
     * manager in initView and removed in onDestroy.
     */
    private TextView mDialogText;
    private MyLetterView right_letter;
    private WindowManager mWindowManager;
    /**
     * Stays null until setConversationFragment adds a list; setListView treats null as "groups not
     * yet synced".
     */
    private ConversationListFragment mConversationFragment = null;
    private boolean addFragment = false;
    /**
     * Message codes for handler. Background threads and library callbacks post these so that all
     * view changes run on the main thread.
     */
    private final int WHAT_SET_CONVERSATION_FRAGMENT = 1;
    private final int WHAT_SET_MY_CONTANTS=4;
    private final int WHAT_GET_DATA_SUCCESS = 2;
    private final int WHAT_GET_DATA_FALED = 3;
    private final int WHAT_SYNC_GROUP_DATA=5;
    private EditText msgText;
    private String keyWord="";
    private CharacterParser characterParser;

    private RadioGroup radioGroup;
    private RadioButton rbConversation,rbMyContants;
    private RelativeLayout rlConversation,rlMyContants;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SET_CONVERSATION_FRAGMENT: //设置会话内容
                    LogUtil.d(TAG, "设置会话内容 WHAT_SET_CONVERSATION_FRAGMENT");
                    setConversationFragment();
                    break;
                case WHAT_GET_DATA_SUCCESS: //获取数据成功
                    LogUtil.d(TAG, "获取数据成功 WHAT_GET_DATA_SUCCESS");
                    Util.hideProgressView();
                    // Ends the pull header or footer animation, whether the request succeeded or
                    // failed.
                    listView.onRefreshComplete();
                    isFresh = false;
                    isDownFresh = false;
                    isUpFresh = false;
                    break;
                case WHAT_GET_DATA_FALED://获取数据失败
                    LogUtil.d(TAG, "获取数据失败 WHAT_GET_DATA_FALED");
                    Util.hideProgressView();
                    listView.onRefreshComplete();
                    isFresh = false;
                    isDownFresh = false;
                    isUpFresh = false;
                    break;
                case WHAT_SET_MY_CONTANTS://设置通讯录内容
                    LogUtil.d(TAG, "设置通讯录内容 WHAT_SET_MY_CONTANTS");
                    // obj carries the filtered, sorted rows built by initListData.
                    if (msg.obj != null) {
                        List<HashMap<String, String>> contantList = (List<HashMap<String, String>>) msg.obj;
                        setListView(contantList);
                    }
                    break;
                case WHAT_SYNC_GROUP_DATA://导入群组会话数据
                    LogUtil.d(TAG, "导入群组会话数据 WHAT_SET_MY_CONTANTS");
                    syncGroupData();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Each edit re-filters the stored rows by the trimmed keyword and reposts the list.
     */
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            keyWord=msgText.getText().toString().trim();

            // The header with the menu entries is hidden while a keyword is typed.
            if(!keyWord.equals("")){
                listView.getRefreshableView().removeHeaderView(detailHeader);
            }else {
                // Removing before adding keeps a single header, e.g. when the text goes from "ab"
                // to "" or from "" to " ".
                listView.getRefreshableView().removeHeaderView(detailHeader);
                listView.getRefreshableView().addHeaderView(detailHeader);
            }
            // initListData ends by posting WHAT_SET_MY_CONTANTS, so the adapter is updated through
            // the handler.
            new Thread(new Runnable() {
                public void run() {
                    initListData();
                }
            }).run();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_fragment);
        myUserId=LemiApp.getInstance().getMyUserid();
        init();
        initView();
        setShowRoomsEvent();
        // Being offline only shows a toast; the fetch still runs, and its error path hides the
        // progress view.
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
        }
        fetchData();

        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(UPDATE_CONVERSATION_DATA_ACTION);
        registerReceiver(updateReceiver, updateFilter);
    }
    //获取手机联系人
    private void getContacts() {
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing.
        int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        LogUtil.d(TAG, "VERSION " + Build.VERSION.SDK);
        if (sdkVersion >= 23) {
            // Code 123 identifies this request in the permission result callback.
            final int REQUEST_CODE_ASK_PERMISSIONS = 123;
            String[] mPermission = {
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS

            };
            //检查是否有这个权限
            if (ActivityCompat.checkSelfPermission(this, mPermission[0]) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, mPermission[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, mPermission, REQUEST_CODE_ASK_PERMISSIONS);
                LogUtil.d(TAG, "request permissions WRITE_CONTACTS and READ_CONTACTS");
                return;
            }
        }
        // Loads only while the list is empty, so repeated refreshes do not add duplicates; phone
        // entries come first, then SIM entries.
        new Thread(new Runnable() {
            public void run() {
                if (contantList.size() == 0) {
                    contantList.addAll(Util.getPhoneContacts(ConversationActivity.this));
                    contantList.addAll(Util.getSIMContacts(ConversationActivity.this));
                }
            }
        }).start();
    }

    /**
     * Wires the search field, the letter index with its overlay, and the tab radio group.
     */
    private void initView() {
        msgText = (EditText) findViewById(R.id.et_keywords);
        msgText.addTextChangedListener(textWatcher);

        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        characterParser = CharacterParser.getInstance();
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_list_position, null);

        right_letter.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // Jumps the list to the first row whose section matches the touched letter; -1
                    // means no row has that letter.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.getRefreshableView().setSelection(position);
                    }
                }
            }
        });
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay window is neither focusable nor touchable, so touches pass through to the
        // activity beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        right_letter.setTextView(mDialogText);

        rlConversation=(RelativeLayout)findViewById(R.id.conversation_rl_conversaton);
        rlMyContants=(RelativeLayout)findViewById(R.id.conversation_rl_my_contacts);
        radioGroup=(RadioGroup)findViewById(R.id.conversation_radioGroup);
        rbConversation=(RadioButton)findViewById(R.id.radioGroup_conversation);//会话内容
        rbMyContants=(RadioButton)findViewById(R.id.radioGroup_mycontacts);//通讯录
        // Tab changes are handled in onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

    }

    // 设置融云会话列表
    private void setConversationFragment() {
        // The guard keeps a second list from being added; updateReceiver clears the flag before
        // calling here again.
        if (!addFragment) {

            ConversationListFragment listFragment = ConversationListFragment.getInstance();

            /**
             * 设置 Uri，各类会话均不聚合显示
             */
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(),
                            "false") //设置私聊会话是否聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(),
                            "false")//群组
                    .appendQueryParameter(
                            Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(),
                            "false")//系统
                    .appendQueryParameter(
                            Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务
                    .appendQueryParameter(
                            Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//订阅号
                    .build();
            LogUtil.d(TAG, uri.toString());
            listFragment.setUri(uri);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the add go through even after state was saved, e.g.
            // when the sync callback arrives while the activity is paused.
            transaction.add(R.id.conver_list, listFragment);
            transaction.commitAllowingStateLoss();
            mConversationFragment = listFragment;
            // The commit runs later, so isAdded() is still false here; the list counts as added.
            addFragment = true;
        }
    }

    //获取通讯录数据
    private void fetchData() {
        // The progress view shows only for non-refresh loads; a pull refresh shows its own
        // indicator.
        if (!isFresh) {
            Util.showProgressView(ConversationActivity.this, null);
        }
        new Thread(new Runnable() {
            public void run() {
                JsonRequest jsonRequest = doQuery();
                // The request body comes from doQuery; the reply is handled inside the Volley
                // callbacks.
                JSONObject jo = jsonRequest.getJsonObject();
                LogUtil.d(TAG, jo.toString());
                MyRequest.requestPost("http://www.app.example/jsonclient", jo, TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        LogUtil.d(TAG, result.toString());
                        // doResult posts the list message before this success message, so the
                        // handler sets the list first and then stops the indicators.
                        doResult(result);
                        handler.sendEmptyMessage(WHAT_GET_DATA_SUCCESS);
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        LogUtil.d(TAG, error);
                        // On failure the stored rows stay as they were; only the indicators are
                        // stopped.
                        handler.sendEmptyMessage(WHAT_GET_DATA_FALED);
                    }
                });
            }
        }).run();
        // Runs on every fetch; the load itself is skipped once contacts are present.
        getContacts();
    }

    /**
     * Sets up the contacts list: keyboard hiding on touch, pull labels, refresh and item
     * listeners, and the header.
     */
    private void init() {
        listView = (PullToRefreshListView) findViewById(R.id.listview);//联系人列表
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the list for scrolling and clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                }
                return false;
            }
        });

        initIndicator();
        initRefreshListener();

        listView.setOnItemClickListener(this);

        //设置通讯录表头
        detailHeader = LayoutInflater.from(this).inflate(
                R.layout.im_mycontactsheader, null);
        detailHeader.findViewById(R.id.newfriends).setOnClickListener(this);
        detailHeader.findViewById(R.id.groupchat).setOnClickListener(this);
        detailHeader.findViewById(R.id.ll_class_contants).setOnClickListener(this);
        detailHeader.findViewById(R.id.attent_my_contacts).setOnClickListener(this);
        detailHeader.findViewById(R.id.ll_mixin_service).setOnClickListener(this);
        listView.getRefreshableView().addHeaderView(detailHeader);
    }

    public void initIndicator() {
        // getLoadingLayoutProxy(true, false) sets the pull-down header labels; (false, true) below
        // sets the pull-up footer labels.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(
                true, false);
        startLabels.setTextTypeface(Typeface.DEFAULT);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新...");
        startLabels.setReleaseLabel("释放立即刷新");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(
                false, true);
        endLabels.setTextTypeface(Typeface.DEFAULT);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("释放立即加载");
    }

    public void initRefreshListener() {
        // Both directions refetch the whole contact list; the direction flags only decide where
        // setListView scrolls afterwards.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Builds the "last updated" label from the current date and time in abbreviated
                // form.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新刷新时间

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                isFresh = true;
                isDownFresh = true;
                fetchData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isFresh = true;
                isUpFresh = true;
                fetchData();
            }

        });

    }

    //获取通讯录数据
    private JsonRequest doQuery() {
        // Builds the query body: cmd "108", action "1", the app's cid, and tid "0".
        JsonRequest req = new JsonRequest();
        req.put("cmd", "108");
        req.put("action", "1");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", "0");
        return req;
    }

    @SuppressLint("DefaultLocale")
    private void doResult(JSONObject jo) {
        try {
            if ("0".equals(jo.getString("code"))) {
                // Groups are parsed before friends.
                if (jo.has("group")){
                    JSONArray ja = jo.getJSONArray("group");
                    parseGroup(ja);
                }

                if (jo.has("friend")) {
                    JSONArray ja = jo.getJSONArray("friend");

                    List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();

                    FriendInfoDao dao = new FriendInfoDao(this);
                    LogUtil.d(TAG, ja.length() + "");
                    for (int i = 0; ja != null && i < ja.length(); i++) {
                        // Each friend has its own try block, so a bad entry skips only that
                        // friend.
                        try {

                            JSONObject json = ja.getJSONObject(i);
                            HashMap<String, String> hash = new HashMap<String, String>();
                            String name = json.optString("friendname");
                            String tomobile = json.optString("tomobile");// 好友userid
                            String photourl = json.optString("photourl");
                            hash.put("id", tomobile);
                            // Without friendname the id stands in as the name: a 12-character id
                            // keeps its last 11 characters, e.g. "A12345678901" becomes
                            // "12345678901"; ids of any other length are used whole.
                            if (!json.has("friendname")) {
                                if (tomobile.length() == 12) {
                                    name = tomobile.substring(1, 12);
                                } else {
                                    name = tomobile;
                                }
                                LogUtil.d(TAG, "not found name," + tomobile);
                            }
                            hash.put("friendtype", json.optString("friendtype"));
                            hash.put("friendname", name);
                            // getSelling gives the pinyin of the name; its first character,
                            // upper-cased, decides the index letter.
                            String pinyin = characterParser
                                    .getSelling(name);
                            String sortString = "";
                            if (!pinyin.isEmpty()) {
                                sortString = pinyin.substring(0, 1).toUpperCase();
                            }
                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                hash.put("letter", sortString.toUpperCase());
                            } else {
                                hash.put("letter", "#");
                            }
                            hash.put("photourl", photourl);
                            String grouptype = json.optString("grouptype");
                            Uri uri = Uri.parse(photourl);
                            UserInfo userInfo = new UserInfo(tomobile, name, uri);
                            // Refreshes the RongIM user cache for every friend, shown or not, so
                            // conversations show the current name and portrait.
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            // Friends with grouptype "0" go to the list and are saved later by
                            // saveNormalFriends with status "1". All others are stored here with
                            // status "0" and are not shown.
                            if ("0".equals(grouptype)) {
                                listvalue.add(hash);
                            } else {
                                UserInfos user = new UserInfos();
                                user.setUserid(tomobile);
                                user.setUsername(name);
                                user.setPortrait(photourl);
                                user.setMyUserid(myUserId);
                                user.setTime(Util.getCurrentTime());
                                user.setStatus("0");
                                boolean succ = dao.insertOrReplace(user);
                                LogUtil.d(TAG, succ + ":" + name + "," + user.getStatus());
                            }
                        } catch (Exception ex) {
                            LogUtil.d(TAG, "classcontact", ex);
                        }
                    }
                    dao.close();
                    // rows is replaced wholesale; initListData then applies the current keyword
                    // and posts the result.
                    rows = listvalue;
                    initListData();

                    // 保存常用联系人
                    saveNormalFriends(listvalue);
                }
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, e);
        }
    }

    /**
     * A null or empty array returns early and leaves the app's room list as it was. Otherwise each
     * group goes into both the room list and the local group table under myUserId, and bad entries
     * are skipped.
     */
    private void parseGroup(JSONArray ja) {
        if (ja == null || ja.length() == 0) return;
        List<RoomBean> rooms = new ArrayList<RoomBean>();
        GroupDao dao = new GroupDao(ConversationActivity.this);
        for (int i = 0; i < ja.length(); i++) {
            try {
                JSONObject json = ja.getJSONObject(i);
                String id = json.optString("groupid");
                String name = json.optString("groupname");
                String url = json.optString("photourl");
                String type = json.optString("type");

                RoomBean rb = new RoomBean();
                rb.setId(id);
                rb.setName(name);
                rb.setPhotourl(url);
                rb.setGrouptype(type);
                rooms.add(rb);

                GroupInfos groupInfos = new GroupInfos(id, name, type, url, myUserId);
                dao.insertOrReplace(groupInfos);
            }catch (Exception ex){
                LogUtil.d(TAG,ex);
            }
        }
        // Replaces the app-wide room list with the groups from this reply.
        LemiApp.getInstance().getMc().setRooms(rooms);
        dao.close();
    }

    // 同步群组会话数据并加入各群组
    private void syncGroupData() {
        GroupDao dao = new GroupDao(ConversationActivity.this);
        final List<Group> myConversationGroupData = dao.queryConversationGroupData(myUserId);
        dao.close();
        LogUtil.d(TAG, "myConversationGroupData size "+myConversationGroupData.size());
        if (myConversationGroupData.size() > 0) {
            try {
                //调用融云API，同步群组
                RongIMClient.getInstance().syncGroup(myConversationGroupData, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(TAG, "syncGroup：导入群组会话数据成功！");
                        // Join results are only logged; the fragment message is posted after the
                        // joins are started, not after they finish.
                        for (final Group group : myConversationGroupData) {
                            RongIMClient.getInstance().joinGroup(group.getId(), group.getName(), new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    LogUtil.d(TAG, "join group success,groupname=" + group.getName());
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    LogUtil.d(TAG, "join group failed,groupname=" + group.getName());
                                }
                            });
                        }
                        // Posted through the handler so the fragment transaction runs on the main
                        // thread.
                        handler.sendEmptyMessage(WHAT_SET_CONVERSATION_FRAGMENT);//设置会话内容
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtil.d(TAG, "syngroup failed, errorcode=" + errorCode);
                    }
                });
            }catch (Exception ex){
                LogUtil.d(TAG,ex);
            }
            rbConversation.setChecked(true);//切换到会话页
        }else{
            rbMyContants.setChecked(true);//切换到通讯录页
        }
    }

    //初始化联系人数据
    private void initListData() {
        List<HashMap<String, String>> listvalue = searchList();
        if (listvalue == null) {
            return;
        }
        if (!listvalue.isEmpty()) {
            Collections.sort(listvalue,
                    new Comparator<HashMap<String, String>>() {
                        // Order is "@" first, "#" last, others alphabetical, e.g. letters B, #, A
                        // sort as A, B, #. Rows without a letter compare equal to everything.
                        public int compare(HashMap<String, String> object1,
                                           HashMap<String, String> object2) {
                            String letter1 = object1.get("letter");
                            String letter2 = object2.get("letter");
                            if (letter1 == null || letter2 == null) {
                                return 0;
                            }
                            if (letter1.equals("@")
                                    || letter2.equals("#")) {
                                return -1;
                            } else if (letter1.equals("#")
                                    || letter2.equals("@")) {
                                return 1;
                            } else {
                                return letter1.compareTo(letter2);
                            }
                        }
                    });
        }

        LogUtil.d(TAG, "My Contants size " + listvalue.size());
        // Hands the list to the main thread, where setListView applies it.
        Message message = new Message();
        message.obj = listvalue;
        message.what = WHAT_SET_MY_CONTANTS;
        handler.sendMessage(message);
    }

    // 设置通讯录列表内容
    private void setListView(List<HashMap<String, String>> listvalue) {

        if (adapter == null) {
            adapter = new MyContactsListAdapter(ConversationActivity.this, listvalue);
        } else {
            adapter.setData(listvalue);
        }
        listView.setAdapter(adapter);
        if (isFresh) {

            // A pull-down jumps to the top; a pull-up positions at the row index equal to the list
            // size, 40 pixels from the top.
            if (isDownFresh) {

                listView.getRefreshableView().setSelection(0);
                isDownFresh = false;
            }
            if (isUpFresh) {
                listView.getRefreshableView().setSelectionFromTop(listvalue.size(), 40);
                isUpFresh = false;
            }
            isFresh = false;
            listView.onRefreshComplete();
        }
        // Until a conversation fragment exists, each list update posts a group sync.
        if (mConversationFragment == null) {//如果聊天界面如果未加载
            handler.sendEmptyMessage(WHAT_SYNC_GROUP_DATA);//导入群组会话数据
        }
    }

    /**
     * Stores the shown friends in the friend table with status "1" and the current time; returns
     * early for an empty or null list.
     */
    private void saveNormalFriends(
            List<HashMap<String, String>> listvalue) {
        if (listvalue == null || listvalue.size() == 0) return;

        FriendInfoDao dao = new FriendInfoDao(this);
        for (HashMap<String, String> item : listvalue) {
            String userid = item.get("id");
            String name = item.get("friendname");
            String photourl = item.get("photourl");

            UserInfos user = new UserInfos();
            user.setUserid(userid);
            user.setUsername(name);
            user.setPortrait(photourl);
            user.setMyUserid(myUserId);
            user.setTime(Util.getCurrentTime());
            user.setStatus("1");
            boolean succ = dao.insertOrReplace(user);
            LogUtil.d(TAG, succ + ":" + name + "," + user.getStatus());
        }

        dao.close();
    }

    //筛选联系人列表数据
    private List<HashMap<String, String>> searchList() {
        List<HashMap<String, String>> listvalue;
        if (keyWord == null || keyWord.length() < 1) {
            listvalue = rows;
        } else {
            listvalue = new ArrayList<HashMap<String, String>>();
            if (rows != null && !rows.isEmpty()) {
                for (HashMap<String, String> hm : rows) {
                    if (hm.get("friendname").indexOf(keyWord) != -1) {
                        listvalue.add(hm);
                    }
                }
            }
        }
        return listvalue;
    }

    //显示添加菜单
    private void setShowRoomsEvent() {
        View add = findViewById(R.id.friends_add);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mExitTime > 2000) {
                Util.toast("亲~ 再按一次退出系统");
                mExitTime = currentTime;
                return true;
            } else {
                MobclickAgent.onProfileSignOff();// 友盟退出登录回调方法
                finish();

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在添加按钮下方显示菜单弹窗
     */
    public void showPopupWindow() {
        View layout = LayoutInflater.from(this).inflate(
                R.layout.conversation_menu, null);
        layout.findViewById(R.id.tv_addfriend).setOnClickListener(this);
        layout.findViewById(R.id.tv_joingroup).setOnClickListener(this);
        layout.findViewById(R.id.tv_createfriend).setOnClickListener(this);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取屏幕的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(findViewById(R.id.friends_add));
    }

    @Override
    public void onClick(View view) {
        Class<?> cls = null;

        switch (view.getId()) {
            case R.id.tv_addfriend:
                cls = SearchFriendActivity.class;
                break;
            case R.id.tv_joingroup:
                cls = SearchGroupActivity.class;
                break;
            case R.id.tv_createfriend:
                cls = GroupNewActivity.class;
                break;
            case R.id.newfriends:
                cls = SearchFriendActivity.class;
                break;
            case R.id.groupchat:
                cls = RoomsActivity.class;
                break;
            case R.id.ll_class_contants:
                cls = ClassContactActivity.class;
                break;
            case R.id.attent_my_contacts:
                LogUtil.d(TAG, "Contacts Size " + contantList.size());
                if (contantList.size() > 0) {
                    Intent intent2 = new Intent(ConversationActivity.this, AttentMyContantActivity.class);
                    intent2.putExtra("contantList", contantList);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                } else {
                    Util.showToast(ConversationActivity.this, "联系人数据为空。");
                }
                break;
            default:
                break;
        }

        if (cls != null) {
            // The popup is closed before leaving so it is not left over the next screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            Intent i = new Intent(this, cls);
            startActivityForResult(i, 300);
            overridePendingTransition(R.anim.enter_righttoleft,
                    R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "requestCode" + requestCode);
        if (resultCode == 200) {
            Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
                    .appendPath("conversation")
                    .appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                    .appendQueryParameter("targetId", data.getStringExtra("groupid"))
                    .appendQueryParameter("title", data.getStringExtra("groupname")).build();

            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mx_converation); //统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mx_converation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mx_converation); //统计页面
        MobclickAgent.onPause(this);
        // Hides any progress view so it does not stay up while the activity is in the background.
        Util.hideProgressView();
    }

    @Override
    protected void onDestroy() {
        if (mDialogText != null) {
            mWindowManager.removeView(mDialogText);
        }
        if (mConversationFragment != null) {
            mConversationFragment.onDestroy();
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (pos > id) {
            int index = pos - 1;
        }

        // Toggles the row's item_menu_group section between visible and gone on each tap.
        LinearLayout grouplayout = (LinearLayout) view.findViewById(R.id.item_menu_group);
        if (grouplayout.getVisibility() == View.GONE) {
            grouplayout.setVisibility(View.VISIBLE);
        } else {
            grouplayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.radioGroup_mycontacts:
                rlMyContants.setVisibility(View.VISIBLE);
                rlConversation.setVisibility(View.GONE);
                break;
            case R.id.radioGroup_conversation:
                rlMyContants.setVisibility(View.GONE);
                rlConversation.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * On the update action, if a fragment is present, it removes it, clears addFragment so the
     * guard in setConversationFragment passes, and adds a fresh list. When no fragment exists yet,
     * the broadcast does nothing.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_CONVERSATION_DATA_ACTION)) {
                LogUtil.d(TAG, "收到广播，我要更新会话列表界面啦~~~");
                if (mConversationFragment != null && addFragment) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(mConversationFragment).commitAllowingStateLoss();
                    mConversationFragment = null;
                    LogUtil.d(TAG, "remove mConversationFragment");
                    addFragment = false;
                    setConversationFragment();
                }
            }
        }
    };
}
